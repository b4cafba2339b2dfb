/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnetia.widget.toolkit.core;

public class test {
}

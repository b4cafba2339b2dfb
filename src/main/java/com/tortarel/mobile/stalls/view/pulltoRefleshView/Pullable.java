/*
 * Contract for views to report whether pulling down or up is allowed.
 */
package com.tortarel.mobile.stalls.view.pulltoRefleshView;

public interface Pullable {
    //如果可以进行下拉操作,返回true
    boolean canPullDown();

    //如果可以进行上拉操作,返回true
    boolean canPullUp();
}

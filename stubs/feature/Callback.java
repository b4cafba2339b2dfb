/* Stand-in for the update library's Callback (the library is not served by any registry): the button a ConfirmDialog
 * was closed with, 1 confirm, 0 cancel. */
package feature;

public interface Callback {
    void callback(int position);
}

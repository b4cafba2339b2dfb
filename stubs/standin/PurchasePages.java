/* Stand-in of the app's server: purchase orders, receiving, suppliers. */
package standin;

public class PurchasePages {
    public static void register(StandInServer s) {
    }
}

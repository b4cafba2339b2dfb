/* Stand-in of the app's server: checkout, payment, the restock order and the payment page. */
package standin;

public class CheckoutPages {
    public static void register(StandInServer s) {
    }
}

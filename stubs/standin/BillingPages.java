/* Stand-in of the app's server: wholesale billing: goods grid, scan form, pick-up billing, parked bills, pickers. */
package standin;

public class BillingPages {
    public static void register(StandInServer s) {
    }
}

/* Stand-in of the app's server: distributors, addresses, money and ledger pages. */
package standin;

public class DistributorPages {
    public static void register(StandInServer s) {
    }
}

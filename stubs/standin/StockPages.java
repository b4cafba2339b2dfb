/* Stand-in of the app's server: stock: receipts, returns, transfers, stocktakes. */
package standin;

public class StockPages {
    public static void register(StandInServer s) {
    }
}

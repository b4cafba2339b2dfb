/* Stand-in of the app's server: orders: list, detail, cancel, split, ship, after-sale. */
package standin;

public class OrderPages {
    public static void register(StandInServer s) {
    }
}

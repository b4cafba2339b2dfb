/* Stand-in of the app's server: goods, categories, platform goods, picture upload. */
package standin;

public class GoodsPages {
    public static void register(StandInServer s) {
    }
}

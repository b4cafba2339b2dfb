/* Stand-in of the app's server: printing: print templates and print texts. */
package standin;

public class PrintPages {
    public static void register(StandInServer s) {
    }
}

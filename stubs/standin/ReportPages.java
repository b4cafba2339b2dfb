/* Stand-in of the app's server: reports: sales report, goods sales ranking. */
package standin;

public class ReportPages {
    public static void register(StandInServer s) {
    }
}

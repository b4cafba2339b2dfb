/* Stand-in of the app's server: account: register, password reset, home dashboard, app version. */
package standin;

public class AccountPages {
    public static void register(StandInServer s) {
    }
}

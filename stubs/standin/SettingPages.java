/* Stand-in of the app's server: settings: shops, users and roles, brands, discounts, specs, express companies. */
package standin;

public class SettingPages {
    public static void register(StandInServer s) {
    }
}

/* Stand-in of the app's server: /app/storefront/common/Data.aspx, company data and settings.
 * HidePriceSet -> true when the session user's company hides prices (companies.hide_price). */
package standin;

public class DataPage {
    public static void register(StandInServer s) {
        s.page("/app/storefront/common/Data.aspx").on("HidePriceSet", c -> c.company().getBooleanValue("hide_price"));
    }
}

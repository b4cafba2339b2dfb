/* Stand-in of the app's server: messages: inbox poll, message pages, supplier item messages. */
package standin;

public class MessagePages {
    public static void register(StandInServer s) {
    }
}

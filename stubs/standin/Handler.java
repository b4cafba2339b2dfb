/* Stand-in of the app's server: one handler of an envelope method, a plain endpoint or an MX path.
 * The return value becomes ReturnValue (envelope), data (MX) or the body (plain endpoint). */
package standin;

public interface Handler {
    Object handle(Call c) throws Exception;
}

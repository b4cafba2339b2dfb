/* Stand-in of the app's server: the error a handler throws. The dispatcher turns it into
 * IsSuccess:false with this text as Message and ExceptionMessage (the text the client shows),
 * or GotoLogin:true for gotoLogin(). */
package standin;

public class Fail extends RuntimeException {
    public final boolean gotoLogin;

    public Fail(String message) {
        this(message, false);
    }

    private Fail(String message, boolean gotoLogin) {
        super(message);
        this.gotoLogin = gotoLogin;
    }

    /** The session is unknown: the client shows "用户登录信息已失效，请重新登录" and logs out. */
    public static Fail gotoLogin() {
        return new Fail("用户登录信息已失效，请重新登录", true);
    }
}

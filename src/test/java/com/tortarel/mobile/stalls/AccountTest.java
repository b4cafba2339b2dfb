/*
 * Robolectric tests drive the real login, register, reset and main screens against a local test
 * server. They check the UI (dialogs, toasts, finishing activities), the server's tables and the
 * saved settings. Helpers from the base classes launch activities, follow intents the app starts,
 * find dialogs by text and read the SMS code the server stored. Some tests change server data
 * mid-session to trigger a forced logout. The supplier-binding test sets static AppConfig fields
 * and restores r_type in a finally block.
 */
package com.tortarel.mobile.stalls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.mobile.stalls.base.login.LoginActivity;
import com.tortarel.mobile.stalls.base.login.PwdResetActivity;
import com.tortarel.mobile.stalls.base.login.RegisterActivity;
import com.tortarel.mobile.stalls.modules.fragment.AboutFragment;

import com.tortarel.mobile.stalls.modules.purchase.SupplierSaveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account jobs: register, reset the password, log out (by hand and forced). */
public class AccountTest extends AccountTestBase {

    @Test
    public void registerThenLogInWithTheNewUser() {
        // launch starts the activity directly; after the click, follow picks up the intent the app
        // itself started.
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(RegisterActivity.class);
        type(reg, R.id.ed_company, "新开的档口");
        type(reg, R.id.ed_name, "李老板");
        type(reg, R.id.ed_phone, "13712345678");
        type(reg, R.id.ed_pwd, "abc123");
        click(reg, R.id.register_activity_btn_yzm);
        // smsCode waits until the server records a code for this phone after the code button is
        // pressed, and uses the latest one.
        type(reg, R.id.ed_code, smsCode("13712345678"));
        click(reg, R.id.btn_register);
        AlertDialog ok = (AlertDialog) waitDialog("注册成功");
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's button handler finish the register screen.
        idle();
        assertTrue(reg.isFinishing());

        login("13712345678", "abc123");
        assertTrue(sp.isLogin());
        assertEquals("新开的档口", sp.getUserCoName());
    }

    @Test
    public void resetPasswordRefusesAWrongCodeThenLogsInWithTheNewOne() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_pwd_reset);
        PwdResetActivity reset = follow(PwdResetActivity.class);
        type(reset, R.id.forgot_activity_edit_username, "13900000000");
        click(reset, R.id.forgot_activity_btn_yzm);
        String code = smsCode("13900000000");
        type(reset, R.id.forgot_activity_edit_password, "newpass");
        // Types a code that surely differs from the real one: when the real code is 000000, 111111
        // is typed instead.
        type(reset, R.id.forgot_activity_send_code, code.equals("000000") ? "111111" : "000000");
        click(reset, R.id.forgot_activity_btn_confirm);
        waitDialog("验证码错误或已过期");
        // The stored password stays at the account's seeded value after the refusal.
        assertEquals("654321", server.store().userByLogin("13900000000").getString("password"));

        // The same screen is reused; the password field still holds the new password.
        type(reset, R.id.forgot_activity_send_code, code);
        click(reset, R.id.forgot_activity_btn_confirm);
        ((AlertDialog) waitDialog("修改成功！")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(reset.isFinishing());
        login("13900000000", "newpass");
        assertEquals("13900000000", sp.getJustSetting("lastUerName"));
    }

    @Test
    public void logoutFromTheMineTabReturnsToLoginAndClearsTheUser() {
        MainActivity main = login("13800000000", "123456");
        idle();
        AboutFragment about = null;
        // Finds the tab fragment with the logout button among the fragments already added.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutFragment) about = (AboutFragment) f;
        }
        about.getView().findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = (AlertDialog) waitDialog(main.getString(R.string.shifoutuichudenglu) + "？");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(sp.isLogin());
    }

    @Test
    public void changedMenusOnResumeForceANewLogin() {
        MainActivity main = login("13900000000", "654321");
        idle();
        // Changes role 13's menus on the server so they differ from those saved at login.
        JSONObject role = server.store().find("roles", "role_id", 13);
        role.put("menus", new JSONArray(List.of(1, 2)));
        // Pausing and resuming simulates a return to the app, which triggers the menu check.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        follow(LoginActivity.class);
        assertEquals("菜单发生变化,请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(sp.isLogin());
        // The saved menu list is replaced by the server's two entries.
        assertEquals(2, JSONArray.parseArray(sp.getJustSetting("AppMenus")).size());
    }

    @Test
    public void aStartWhoseConfigCallFailsLogsOut() {
        login("13900000000", "654321");
        server.store().userByLogin("13900000000").put("u_id", 29999);   // the saved session no longer matches a user
        // A fresh launcher start requests its config with the now mismatched session.
        launch(LauncherActivity.class);
        follow(LoginActivity.class);
        assertFalse(sp.isLogin());
        assertEquals("用户登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesATakenPhoneWithTheServersMessage() {
        // Counted first, to prove that the refusal adds no user row.
        int users = server.store().table("users").size();
        RegisterActivity reg = launch(RegisterActivity.class);
        type(reg, R.id.ed_phone, "13800000000");
        click(reg, R.id.register_activity_btn_yzm);
        String code = smsCode("13800000000");
        type(reg, R.id.ed_company, "重复的");
        type(reg, R.id.ed_name, "某人");
        type(reg, R.id.ed_pwd, "x1");
        type(reg, R.id.ed_code, code);
        click(reg, R.id.btn_register);
        waitDialog("该手机号已注册");
        assertFalse(reg.isFinishing());
        assertEquals(users, server.store().table("users").size());
    }

    @Test
    public void registerInSupplierBindingModeBindsTheNewCompanyAsASupplier() {
        // These static fields put RegisterActivity into binding mode, which prefills the company
        // and changes the button label.
        AppConfig.r_type = "bindingSupplier";
        AppConfig.r_coid = "10001";
        AppConfig.r_name = "广州二厂";
        AppConfig.r_phone = "13755556666";
        try {
            RegisterActivity reg = launch(RegisterActivity.class);
            assertEquals("绑定", ((TextView) reg.findViewById(R.id.btn_register)).getText().toString());
            assertEquals("广州二厂", ((TextView) reg.findViewById(R.id.ed_company)).getText().toString());
            click(reg, R.id.register_activity_btn_yzm);
            type(reg, R.id.ed_code, smsCode("13755556666"));
            type(reg, R.id.ed_pwd, "gz2");
            click(reg, R.id.btn_register);
            waitDialog("注册成功");
        } finally {
            // Runs even if the block fails, so later tests register in normal mode.
            AppConfig.r_type = "";
        }
        JSONObject supplier = server.store().find("suppliers", "phone", "13755556666");
        assertEquals("10001", supplier.getString("co_id"));
        assertEquals("广州二厂", supplier.getString("name"));
        // The new user's company is the one recorded as the supplier's company.
        assertEquals(supplier.getString("supplier_co_id"), server.store().userByLogin("13755556666").getString("co_id"));
        // the inviting company opens its new supplier as a bound one
        login("13800000000", "123456");
        SupplierSaveActivity opened = launch(SupplierSaveActivity.class, new android.content.Intent(app(), SupplierSaveActivity.class).putExtra("id", supplier.getString("supplier_id")));
        // Waits up to 8 s for the bound label to appear on the opened supplier screen.
        assertTrue(waitUntil(() -> texts(opened).contains(opened.getString(R.string.yibanding)), 8000));
    }
}

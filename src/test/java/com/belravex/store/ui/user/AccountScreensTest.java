/*
 * Robolectric tests of the account screens, each run end to end against the test Backend. Most
 * tests first create a fresh visitor with Accounts.visitor, then run one screen and wait for it to
 * finish. They then check the toast, UserInfoManager and the account record found by phone in
 * server state. The code helper requests an SMS code through the screen and reads that code from
 * the server, so verification uses the value the server issued. ResetPwdActivity serves both reset
 * and change, chosen by the "ASDA" extra that open sets.
 */
package com.belravex.store.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.manager.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Visitor login, invite code, reset and change password, bind and change phone, log off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class AccountScreensTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for a code and types the code the server sent. */
    private static void code(Activity a, String phone) {
        type(a, R.id.edit_phone, phone);
        a.findViewById(R.id.tv_code).performClick();
        // The code is read only after the sent toast appears, which shows the request reached the
        // server.
        Backend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.edit_code, Backend.server().lastSmsCode(phone));
    }

    private static <T extends Activity> T open(Class<T> type, String mode) {
        // The mode goes in the "ASDA" extra: "1" is used for a forgotten-password reset and "2"
        // for a change, and each expects its own toast.
        return Robolectric.buildActivity(type, new Intent().putExtra("ASDA", mode)).setup().get();
    }

    @Test
    public void visitorLogsInBySms() {
        // Only the server is touched here; no account is logged in before the visitor login.
        Backend.server();
        VisitorsLoginActivity a = Robolectric.setupActivity(VisitorsLoginActivity.class);
        code(a, "13900000041");
        // iv_check must be ticked before tv_login is tapped.
        a.findViewById(R.id.iv_check).performClick();
        a.findViewById(R.id.tv_login).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The created user is named "u" followed by the phone number.
        assertEquals("u13900000041", UserInfoManager.INSTANCE.getUser().getUsername());
        assertEquals("1", Accounts.record("13900000041").get("shopMemberType").getAsString());
    }

    @Test
    public void inviteCodeOpensStoreRegistration() {
        Backend.server();
        RegisterCodeActivity a = Robolectric.setupActivity(RegisterCodeActivity.class);
        type(a, R.id.edit_code, "INV001");
        a.findViewById(R.id.tv_submit).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterStoreActivity.class.getName(), next.getComponent().getClassName());
        // The name of the invite code's owner arrives as a VerifyCodeEntity in the "data" extra.
        assertEquals("销售张", ((com.belravex.store.entity.user.VerifyCodeEntity) next.getSerializableExtra("data")).getName());
    }

    @Test
    public void resetsForgottenPassword() {
        Accounts.visitor("13900000071");
        // The visitor is logged out again, so the reset runs with no logged-in user.
        UserInfoManager.INSTANCE.setUser(null);
        ResetPwdActivity a = open(ResetPwdActivity.class, "1");
        code(a, "13900000071");
        type(a, R.id.edit_pwd, "abc123");
        type(a, R.id.edit_pwd2, "abc123");
        a.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", Accounts.record("13900000071").get("password").getAsString());
    }

    @Test
    public void changesPassword() {
        Accounts.visitor("13900000081");
        ResetPwdActivity a = open(ResetPwdActivity.class, "2");
        code(a, "13900000081");
        type(a, R.id.edit_pwd, "xyz789");
        type(a, R.id.edit_pwd2, "xyz789");
        a.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("xyz789", Accounts.record("13900000081").get("password").getAsString());
    }

    @Test
    public void bindsPhone() {
        Accounts.visitor("13900000091");
        BindPhoneActivity a = Robolectric.setupActivity(BindPhoneActivity.class);
        // A second number is bound; afterwards the record is found under the new phone but keeps
        // the visitor's account name.
        code(a, "13900000092");
        a.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000092", UserInfoManager.INSTANCE.getVStore().getPhone());
        assertEquals("u13900000091", Accounts.record("13900000092").get("account").getAsString());
    }

    @Test
    public void changesBoundPhone() {
        Accounts.visitor("13900000101");
        UpdateBindPhoneActivity a = Robolectric.setupActivity(UpdateBindPhoneActivity.class);
        // edit_pwd is filled before the code is requested for the new phone.
        type(a, R.id.edit_pwd, "000101");
        code(a, "13900000102");
        a.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000102", UserInfoManager.INSTANCE.getVStore().getPhone());
        assertEquals("u13900000101", Accounts.record("13900000102").get("account").getAsString());
    }

    @Test
    public void logsOffAccount() {
        Accounts.visitor("13900000111");
        LogoffAccountActivity a = Robolectric.setupActivity(LogoffAccountActivity.class);
        a.findViewById(R.id.tv_confirm).performClick();
        // The second confirm is on the dialog that the first tap opens.
        Backend.dialog().findViewById(R.id.tv_confirm).performClick();
        Backend.waitFor(a::isFinishing);

        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoManager.INSTANCE.isLogin());
        assertEquals(com.belravex.store.ui.SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Once the account is logged off, its record is gone from server state.
        assertNull(Accounts.record("13900000111"));
    }
}

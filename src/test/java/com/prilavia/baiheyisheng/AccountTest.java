/*
 * Drives the sign-in screens through Robolectric against the server object inherited from
 * TestSupport, and checks both what the screens show and what the server stored. Each test uses a
 * fresh phone number from newPhone, so records from other tests do not interfere. Screens are
 * followed by reading the intent each activity starts and building the target activity from it.
 */
package com.prilavia.baiheyisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.prilavia.baiheyisheng.activity.ForgetPwdActivity;
import com.prilavia.baiheyisheng.activity.LoginActivity;
import com.prilavia.baiheyisheng.activity.MainActivity;
import com.prilavia.baiheyisheng.activity.RegisterActivity;
import com.prilavia.baiheyisheng.activity.SplashActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, registration, sign-in and the forgotten password. */
public class AccountTest extends TestSupport {

    @Test
    public void firstOpenLeadsToSignInAndLaterStartOfSignedInDoctorToMainScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no one signed in, the splash screen must lead to the login screen.
        nextStarted(first, LoginActivity.class);

        newDoctorSignedIn("王医生");
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        // The intent is caught through an array because the lambda can only write to an
        // effectively final variable; the wait ends once the splash screen has started something.
        idleUntil(() -> (next[0] = shadowOf(later).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // recreated (e.g. rotated): the restored tabs, no second set, back on the cases tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().recreate().get();
        // Three fragments after recreate means the restored tabs were reused and no second set was
        // added.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.findViewById(R.id.case_listview).isShown());
        // Switching to the me tab must hide the case list, showing that the tab click changes the
        // visible fragment.
        click(main, R.id.main_tab_me);
        idleFor(100);
        assertFalse(main.findViewById(R.id.case_listview).isShown());
    }

    @Test
    public void registrationWithSmsCodeSignsInAndOpensMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_register);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                nextStarted(login, RegisterActivity.class)).setup().get();

        // A five-digit number is refused with a toast.
        type(reg, R.id.register_et_phone, "12345");
        click(reg, R.id.register_btn_getcode);
        assertEquals("您输入的手机号不正确...", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(reg, R.id.register_et_phone, phone);
        click(reg, R.id.register_btn_getcode);
        awaitToast("发送成功");
        String code = server.store.smsCode(phone, 1);

        type(reg, R.id.register_et_password, "secret1");
        type(reg, R.id.register_et_name, "李医生");
        // Picks a code that surely differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(reg, R.id.register_et_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.register_btn_commit);
        awaitToast("验证码错误");
        // A wrong code must leave no doctor record behind.
        assertNull(server.store.doctorByPhone(phone));

        type(reg, R.id.register_et_code, code);
        click(reg, R.id.register_btn_commit);
        final Intent[] main = new Intent[1];
        idleUntil(() -> (main[0] = shadowOf(reg).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals("李医生", server.store.doctorByPhone(phone).getString("name"));
        // After registration the phone is stored locally as the signed-in user's.
        assertEquals(phone, LocalUserInfo.getInstance(reg).getUserInfo("phone"));
    }

    @Test
    public void signInReachesMainScreenAndWrongPasswordShowsServerError() {
        String phone = newPhone();
        registeredDoctor(phone, "secret1", "张医生");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "wrong12");
        click(login, R.id.login_btn_login);
        awaitToast("手机号或密码错误");
        // A wrong password starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        MainActivity main = signIn(phone, "secret1");
        assertEquals("张医生", LocalUserInfo.getInstance(main).getUserInfo("name"));
    }

    @Test
    public void forgottenPasswordIsReplacedAndOldOneNoLongerSignsIn() {
        String phone = newPhone();
        registeredDoctor(phone, "oldpass", "赵医生");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_forget);
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                nextStarted(login, ForgetPwdActivity.class)).setup().get();

        type(forget, R.id.forget_et_phone, phone);
        click(forget, R.id.forget_btn_getcode);
        awaitToast("发送成功");
        // The code is read from the server's store, so the test needs no real SMS.
        type(forget, R.id.forget_et_code, server.store.smsCode(phone, 2));
        type(forget, R.id.forget_et_password, "newpass");
        click(forget, R.id.forget_btn_commit);
        awaitToast("找回密码成功，现在您可以使用新密码登录啦！");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_et_phone, phone);
        type(again, R.id.login_et_password, "oldpass");
        click(again, R.id.login_btn_login);
        // The old password must now fail, and signIn with the new one must reach the main screen.
        awaitToast("手机号或密码错误");
        signIn(phone, "newpass");
    }

    /** Sends the request with the commit button while the server can't be reached: its progress dialog closes. */
    private static void commitUnreachable(Activity a, int commit) {
        // Inside unreachable the progress dialog must be showing right after the click and must
        // close once the request gives up.
        unreachable(() -> {
            click(a, commit);
            Dialog pd = ShadowDialog.getLatestDialog();
            assertTrue(pd.isShowing());
            idleUntil(() -> !pd.isShowing());
        });
    }

    @Test
    public void registrationOrResetThatCannotReachTheServerLetsGoOfTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        String phone = newPhone();
        type(reg, R.id.register_et_phone, phone);
        click(reg, R.id.register_btn_getcode);
        awaitToast("发送成功");
        type(reg, R.id.register_et_password, "secret1");
        type(reg, R.id.register_et_name, "周医生");
        type(reg, R.id.register_et_code, server.store.smsCode(phone, 1));
        commitUnreachable(reg, R.id.register_btn_commit);
        // The failed registration must not have created the doctor.
        assertNull(server.store.doctorByPhone(phone));

        String other = newPhone();
        registeredDoctor(other, "oldpass", "吴医生");
        click(login, R.id.login_tv_forget);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.forget_et_phone, other);
        click(forget, R.id.forget_btn_getcode);
        idleUntil(() -> server.store.smsCode(other, 2) != null);
        type(forget, R.id.forget_et_code, server.store.smsCode(other, 2));
        type(forget, R.id.forget_et_password, "newpass");
        commitUnreachable(forget, R.id.forget_btn_commit);
    }
}

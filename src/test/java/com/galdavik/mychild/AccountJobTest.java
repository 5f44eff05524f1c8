/*
 * Drives the login, identity choice, registration and password reset screens through Robolectric,
 * against the backend reached through AppHost. openLogin reaches the login screen from the main
 * screen's like tab and keeps that main screen in index for other test classes. login fills in and
 * submits the form, and newParent adds a new parent row to the backend Store. Each step clicks a
 * view, waits with pass so the reply can arrive, and uses follow to pick up the activity that was
 * started. logOut runs after each test so the next one starts logged out with no saved users.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.CheckIdCardActive;
import com.galdavik.mychild.activity.ForgetPwdActive;
import com.galdavik.mychild.activity.IndexActive;
import com.galdavik.mychild.activity.LoginActive;
import com.galdavik.mychild.activity.PhoneActive;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.db.operation.UserOperation;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Logging in, choosing an identity, registering and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    @After
    public void logOut() {
        // Both the current login and the kept user list are reset, so no account carries over into
        // the next test.
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** The main screen, as the last openLogin left it. */
    static Activity index;

    /** The main screen's 我喜欢 section asks a logged-out user to log in. */
    static Activity openLogin() throws Exception {
        AppHost.backend();
        index = AppHost.launch(IndexActive.class);
        // A logged-out tap on the like tab is what starts the login screen, and follow returns the
        // activity that index started.
        index.findViewById(R.id.rb_like).performClick();
        Activity login = AppHost.follow(index);
        assertTrue(login instanceof LoginActive);
        return login;
    }

    /**
     * Returns the login screen so that a caller can check whether it finished or what it started
     * next.
     */
    static Activity login(String account, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.id.edit_account, account);
        type(login, R.id.edit_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // Gives the login reply time to arrive and be handled before the caller asserts.
        pass(1500);
        return login;
    }

    /** A parent account made in the stand-in's state for a test that changes it. */
    static String newParent(String mobile) throws Exception {
        // Writes straight into the users table with the next free id and the password old-pass, so
        // tests that change an account leave the shared accounts alone.
        Store store = AppHost.backend().store();
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        user.addProperty("mobile", mobile);
        user.addProperty("email", "");
        user.addProperty("password", "old-pass");
        // Role 1 is the parent identity, matching the role that the identity tests read back.
        user.addProperty("role", "1");
        user.addProperty("name", "测试家长");
        store.table("users").add(user);
        return mobile;
    }

    @Test
    public void phoneLoginStoresTheUserAndCloses() throws Exception {
        // A good login stores the account locally, fills in the user info and finishes the login
        // screen.
        Activity login = login("13800000001", "123456");

        assertTrue(UserManage.instance().isLogin());
        assertEquals("王妈妈", UserManage.instance().getUserInfoBean().getName());
        assertEquals("13800000001", UserOperation.queryUserList().get(0).getAccount());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password leaves the user logged out, shows the error toast and keeps the screen
        // open.
        Activity login = login("13800000001", "654321");

        assertFalse(UserManage.instance().isLogin());
        assertTrue(ShadowToast.showedToast("账号或密码错误"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void twoIdentitiesAskWhichOneAndLogInAsTheTeacher() throws Exception {
        // This account has two identities, so login opens the chooser instead of just closing.
        Activity login = login("13800000002", "123456");
        Activity choose = AppHost.follow(login);
        assertTrue(choose instanceof CheckIdCardActive);

        choose.findViewById(R.id.line_teacher).performClick();
        pass(1500);

        // Role 2 is the teacher identity that was picked.
        assertEquals("2", UserManage.instance().getUserBean().getRole());
        assertEquals("李老师", UserManage.instance().getUserInfoBean().getName());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        Store store = AppHost.backend().store();
        Activity login = openLogin();
        login.findViewById(R.id.btn_registered).performClick();
        Activity reg = AppHost.follow(login);
        assertTrue(reg instanceof RegisteredActive);
        // A number that is already registered is refused before any code is sent, so lastSms stays
        // null for it.
        leaveAccountField(reg, "13800000002");
        reg.findViewById(R.id.btn_get_code).performClick();
        pass(500);
        assertTrue(ShadowToast.showedToast("该账号已注册"));
        assertEquals(null, store.lastSms("13800000002"));
        leaveAccountField(reg, "13900000004");
        reg.findViewById(R.id.btn_get_code).performClick();
        pass(1000);
        // The code is read back from the last SMS the Store sent to that number, the way a user
        // would read it from the message.
        type(reg, R.id.edit_msg_code, store.lastSms("13900000004"));
        type(reg, R.id.edit_pwd, "abc12345");
        type(reg, R.id.edit_pwd_ensure, "abc12345");
        ((CheckBox) reg.findViewById(R.id.rb_is_accept_service_agreement)).setChecked(true);
        reg.findViewById(R.id.btn_reg).performClick();
        pass(1000);
        // Registering finishes the screen, and the login that follows proves the account now
        // exists with the new password.
        assertTrue(reg.isFinishing());

        login("13900000004", "abc12345");
        assertTrue(UserManage.instance().isLogin());
    }

    /** Types a number and moves on, as the register screen checks it when the field loses focus. */
    private static void leaveAccountField(Activity reg, String mobile) throws Exception {
        // Focusing the account field first means that moving focus to the code field fires its
        // focus-loss check.
        reg.findViewById(R.id.edit_account).requestFocus();
        type(reg, R.id.edit_account, mobile);
        reg.findViewById(R.id.edit_msg_code).requestFocus();
        pass(1000);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Store store = AppHost.backend().store();
        String mobile = newParent("13900000005");
        Activity login = openLogin();
        login.findViewById(R.id.btn_forgot_pwd).performClick();
        Activity phone = AppHost.follow(login);
        assertTrue(phone instanceof PhoneActive);
        // An unregistered number gets a toast, and the screen stays open so that a number can be
        // retried.
        type(phone, R.id.edit_phone, "13900000099");
        phone.findViewById(R.id.btn_next).performClick();
        pass(1500);
        assertTrue(ShadowToast.showedToast("该手机号未注册"));
        assertFalse(phone.isFinishing());
        type(phone, R.id.edit_phone, mobile);
        phone.findViewById(R.id.btn_next).performClick();
        pass(1500);
        Activity forget = AppHost.follow(phone);
        assertTrue(forget instanceof ForgetPwdActive);

        // The code for the reset goes to the number entered on the previous screen.
        forget.findViewById(R.id.btn_get_code).performClick();
        pass(1000);
        type(forget, R.id.edit_msg_code, store.lastSms(mobile));
        type(forget, R.id.edit_pwd, "new-pass1");
        forget.findViewById(R.id.btn_determine).performClick();
        pass(1000);
        // A successful reset leads back to the login screen.
        assertTrue(AppHost.follow(forget) instanceof LoginActive);

        // Afterwards the old password must fail and the new one must succeed.
        login(mobile, "old-pass");
        assertFalse(UserManage.instance().isLogin());
        login(mobile, "new-pass1");
        assertTrue(UserManage.instance().isLogin());
    }
}

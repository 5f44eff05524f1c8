/*
 * Drives the account settings flows starting from the main screen that AccountJobTest.openLogin
 * left in index, so each test logs in through AccountJobTest.login before anything else.
 * openSettings walks the my tab to the settings screen, while some tests launch a screen directly
 * with the extras it reads. Assertions check the app side through UserManage and UserOperation,
 * and the server side through the backend Store tables users and applies. logOut resets UserManage
 * after every test so sessions do not carry over.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.CheckSchoolActive;
import com.galdavik.mychild.activity.MySetUpActive;
import com.galdavik.mychild.activity.me.BindPhoneNumActivity;
import com.galdavik.mychild.activity.me.CancelApplyActivity;
import com.galdavik.mychild.activity.me.ChangePhoneNumActivity;
import com.galdavik.mychild.activity.me.IdentityAuthenticationActivity;
import com.galdavik.mychild.activity.me.VerifyNewPhoneNumActivity;
import com.galdavik.mychild.activity.me.VerifyOldPhoneNumActivity;
import com.galdavik.mychild.db.operation.UserOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Store;

/** Choosing a school, changing the password, switching identity, logging out, changing the phone number and withdrawing an application. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobTest {

    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** 我的 › 设置 */
    private static Activity openSettings() throws Exception {
        // Relies on index from the latest AccountJobTest.openLogin, so a login has to come first
        // in the calling test.
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        // Lets the my tab's content appear before its settings entry is tapped.
        pass(800);
        AccountJobTest.index.findViewById(R.id.tv_set_up).performClick();
        Activity settings = follow(AccountJobTest.index);
        assertTrue(settings instanceof MySetUpActive);
        return settings;
    }

    @Test
    public void schoolAccountChoosesOneOfItsCampuses() throws Exception {
        // A school account opens the campus list instead of finishing at the login screen.
        Activity login = AccountJobTest.login("school@example.com", "123456");
        Activity schools = follow(login);
        assertTrue(schools instanceof CheckSchoolActive);

        RecyclerView list = schools.findViewById(R.id.recyclerView);
        // The list has two campuses, and tapping position 1 picks the second.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(1).performClick();
        pass(1500);

        assertTrue(UserManage.instance().isLogin());
        // The chosen campus name is what ends up in the logged-in user info.
        assertEquals("阳光幼儿园 西校区", UserManage.instance().getUserInfoBean().getCampus());
    }

    @Test
    public void parentWithATeacherIdentitySwitchesToIt() throws Exception {
        Activity choose = follow(AccountJobTest.login("13800000002", "123456"));
        // Log in as the parent first, so that the switch has the teacher identity to move to.
        choose.findViewById(R.id.line_parents).performClick();
        pass(1500);
        assertEquals("1", UserManage.instance().getUserBean().getRole());
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(800);

        // The change-identity row on the my tab swaps the role from 1 to 2 and confirms with a
        // toast.
        AccountJobTest.index.findViewById(R.id.relative_change_identity).performClick();
        pass(1500);

        assertEquals("2", UserManage.instance().getUserBean().getRole());
        assertTrue(ShadowToast.showedToast("当前是老师身份"));
    }

    @Test
    public void logOutForgetsTheSessionHereAndOnTheServer() throws Exception {
        AccountJobTest.login("13800000001", "123456");
        // Read before logging out, because logging out empties the local user list.
        String token = UserOperation.queryUserList().get(0).getToken();
        Activity settings = openSettings();

        // Logging out clears both the login state and the saved user rows.
        settings.findViewById(R.id.btn_out_login).performClick();
        pass(1000);

        assertFalse(UserManage.instance().isLogin());
        assertTrue(UserOperation.queryUserList().isEmpty());
        // the token is no good on the server either
        java.net.URL url = new java.net.URL("http://api.example/?param=" + java.net.URLEncoder.encode(
                "{\"action\":\"checkToken\",\"user_id\":1,\"token\":\"" + token + "\"}", "UTF-8"));
        try (java.io.InputStream in = url.openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"status\":904"));
        }
    }

    @Test
    public void phoneNumberChangesAfterCodesToTheOldAndTheNewNumber() throws Exception {
        Store store = AppHost.backend().store();
        // A new parent, because this test moves the account to another number.
        String old = AccountJobTest.newParent("13900000009");
        AccountJobTest.login(old, "old-pass");
        Activity settings = openSettings();
        settings.findViewById(R.id.relative_change_phone_num).performClick();
        Activity change = follow(settings);
        assertTrue(change instanceof ChangePhoneNumActivity);
        // Choosing that the old number can still receive codes leads to verifying that number
        // first.
        change.findViewById(R.id.tv_can_receive).performClick();
        Activity verifyOld = follow(change);
        assertTrue(verifyOld instanceof VerifyOldPhoneNumActivity);

        type(verifyOld, R.id.edit_account, old);
        verifyOld.findViewById(R.id.btn_get_code).performClick();
        pass(800);
        // Each step types the code the Store last sent to that number.
        type(verifyOld, R.id.edit_msg_code, store.lastSms(old));
        verifyOld.findViewById(R.id.btn_determine).performClick();
        pass(800);
        Activity verifyNew = follow(verifyOld);
        assertTrue(verifyNew instanceof VerifyNewPhoneNumActivity);
        type(verifyNew, R.id.edit_account, "13900000010");
        verifyNew.findViewById(R.id.btn_get_code).performClick();
        pass(800);
        type(verifyNew, R.id.edit_msg_code, store.lastSms("13900000010"));
        verifyNew.findViewById(R.id.btn_determine).performClick();
        pass(1500);

        // After binding, no user has the old number, and the same account, found by name, has the
        // new one.
        assertTrue(follow(verifyNew) instanceof BindPhoneNumActivity);
        assertEquals(null, store.find("users", "mobile", old));
        assertEquals("测试家长", store.find("users", "mobile", "13900000010").get("name").getAsString());
    }

    @Test
    public void aPendingPhoneChangeApplicationIsWithdrawn() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login("13800000001", "123456");
        com.google.gson.JsonObject apply = new com.google.gson.JsonObject();
        // A pending application for user_id 1 is put straight into the store so that there is
        // something to withdraw.
        apply.addProperty("id", store.nextId("applies"));
        apply.addProperty("user_id", 1);
        store.table("applies").add(apply);
        // The screen is opened directly with the type and mobile extras it reads, skipping the
        // steps that lead to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumActivity.class)
                .putExtra("type", "3").putExtra("mobile", "13900000011");
        Activity bound = AppHost.launch(BindPhoneNumActivity.class, intent);

        bound.findViewById(R.id.tv_toolbar_right).performClick();
        // The toolbar action opens a confirm dialog, and confirming it sends the withdrawal.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_determine).performClick();
        pass(1000);

        assertTrue(follow(bound) instanceof CancelApplyActivity);
        // Withdrawing removes the application row and moves on to CancelApplyActivity.
        assertTrue(store.table("applies").isEmpty());
    }

    @Test
    public void identityCheckUploadsTheIdCardPhotoAndFilesTheApplication() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login("13800000001", "123456");
        // A code is sent through the store and passed in as an extra, standing in for the
        // verification step that came before this screen.
        String code = store.sendSms("13900000012");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityAuthenticationActivity.class)
                .putExtra("page_type", "1").putExtra("mobile", "13900000012").putExtra("code", code);
        Activity identity = AppHost.launch(IdentityAuthenticationActivity.class, intent);
        type(identity, R.id.et_phone_num, "13800000001");

        // The first item of the photo menu starts a pick-for-result, which the test answers with a
        // copied image file.
        identity.findViewById(R.id.tv_select_photo).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.popup_ll_items)).getChildAt(0).performClick();
        // the gallery app hands back the photo the user picked
        ShadowActivity.IntentForResult pick = shadowOf(identity).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        // A fixed image is copied into app storage so its byte length can be compared after the
        // upload.
        Files.copy(new File("stubs/server/media/head1.png").toPath(), photo.toPath());
        shadowOf(identity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The longer wait covers the upload that starts once the picked photo comes back.
        pass(2000);
        identity.findViewById(R.id.btn_determine).performClick();
        pass(1000);

        assertTrue(follow(identity) instanceof BindPhoneNumActivity);
        // the photo went to the upload address in the code
        String cardUrl = store.table("applies").get(store.table("applies").size() - 1).get("card_url").getAsString();
        File uploaded = store.mediaFile(cardUrl.substring(cardUrl.lastIndexOf('/') + 1));
        assertTrue(cardUrl, uploaded != null && uploaded.length() == photo.length());
    }

    @Test
    public void aSchoolAccountIsSentElsewhereToChangeItsPassword() throws Exception {
        Activity schools = follow(AccountJobTest.login("school@example.com", "123456"));
        ((RecyclerView) schools.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0).performClick();
        pass(1500);
        Activity settings = openSettings();

        // A school identity gets a toast saying the password is changed elsewhere, and no screen
        // starts, so follow returns null.
        settings.findViewById(R.id.relative_change_pwd).performClick();

        assertTrue(ShadowToast.showedToast("您的身份不能在此修改密码,需要去官网后台修改"));
        assertEquals(null, follow(settings));
    }
}

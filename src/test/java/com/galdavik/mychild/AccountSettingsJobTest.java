package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.CheckSchoolActive;
import com.galdavik.mychild.activity.MySetUpActive;
import com.galdavik.mychild.activity.me.BindPhoneNumActivity;
import com.galdavik.mychild.activity.me.CancelApplyActivity;
import com.galdavik.mychild.activity.me.ChangePhoneNumActivity;
import com.galdavik.mychild.activity.me.VerifyNewPhoneNumActivity;
import com.galdavik.mychild.activity.me.VerifyOldPhoneNumActivity;
import com.galdavik.mychild.db.operation.UserOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Jobs 2.3 (choose a school), 2.7 (switch identity), 2.8 (log out), 2.9 (change phone) and 2.11 (withdraw an application). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobTest {

    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** 我的 › 设置 */
    private static Activity openSettings() throws Exception {
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(800);
        AccountJobTest.index.findViewById(R.id.tv_set_up).performClick();
        Activity settings = follow(AccountJobTest.index);
        assertTrue(settings instanceof MySetUpActive);
        return settings;
    }

    @Test
    public void schoolAccountChoosesOneOfItsCampuses() throws Exception {
        Activity login = AccountJobTest.login("school@example.com", "123456");
        Activity schools = follow(login);
        assertTrue(schools instanceof CheckSchoolActive);

        RecyclerView list = schools.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getLayoutManager().findViewByPosition(1).performClick();
        pass(1500);

        assertTrue(UserManage.instance().isLogin());
        assertEquals("阳光幼儿园 西校区", UserManage.instance().getUserInfoBean().getCampus());
    }

    @Test
    public void parentWithATeacherIdentitySwitchesToIt() throws Exception {
        Activity choose = follow(AccountJobTest.login("13800000002", "123456"));
        choose.findViewById(R.id.line_parents).performClick();
        pass(1500);
        assertEquals("1", UserManage.instance().getUserBean().getRole());
        AccountJobTest.index.findViewById(R.id.rb_my).performClick();
        pass(800);

        AccountJobTest.index.findViewById(R.id.relative_change_identity).performClick();
        pass(1500);

        assertEquals("2", UserManage.instance().getUserBean().getRole());
        assertEquals("当前是老师身份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutForgetsTheSessionHereAndOnTheServer() throws Exception {
        AccountJobTest.login("13800000001", "123456");
        String token = UserOperation.queryUserList().get(0).getToken();
        Activity settings = openSettings();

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
        String old = AccountJobTest.newParent("13900000009");
        AccountJobTest.login(old, "old-pass");
        Activity settings = openSettings();
        settings.findViewById(R.id.relative_change_phone_num).performClick();
        Activity change = follow(settings);
        assertTrue(change instanceof ChangePhoneNumActivity);
        change.findViewById(R.id.tv_can_receive).performClick();
        Activity verifyOld = follow(change);
        assertTrue(verifyOld instanceof VerifyOldPhoneNumActivity);

        type(verifyOld, R.id.edit_account, old);
        verifyOld.findViewById(R.id.btn_get_code).performClick();
        pass(800);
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

        assertTrue(follow(verifyNew) instanceof BindPhoneNumActivity);
        assertEquals(null, store.find("users", "mobile", old));
        assertEquals("测试家长", store.find("users", "mobile", "13900000010").get("name").getAsString());
    }

    @Test
    public void aPendingPhoneChangeApplicationIsWithdrawn() throws Exception {
        Store store = AppHost.backend().store();
        AccountJobTest.login("13800000001", "123456");
        com.google.gson.JsonObject apply = new com.google.gson.JsonObject();
        apply.addProperty("id", store.nextId("applies"));
        apply.addProperty("user_id", 1);
        store.table("applies").add(apply);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumActivity.class)
                .putExtra("type", "3").putExtra("mobile", "13900000011");
        Activity bound = AppHost.launch(BindPhoneNumActivity.class, intent);

        bound.findViewById(R.id.tv_toolbar_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_determine).performClick();
        pass(1000);

        assertTrue(follow(bound) instanceof CancelApplyActivity);
        assertTrue(store.table("applies").isEmpty());
    }
}

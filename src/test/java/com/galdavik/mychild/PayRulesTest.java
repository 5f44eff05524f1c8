/*
 * Drives the payment screen in Robolectric and checks that access comes only from the order and
 * code records the app reads back, not from what the WeChat client reports. Each test signs in
 * through HomeFeedJobTest and seeds or places orders with PayJobTest's helpers. It then reads the
 * stored orders or activation codes, or taps a locked story, to see whether anything was opened.
 * The @After method resets the shared sign-in, process and payment state, so the tests do not
 * depend on their order.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.PayJobTest.orders;
import static com.galdavik.mychild.PayJobTest.paidOrder;
import static com.galdavik.mychild.PayJobTest.payScreen;
import static com.galdavik.mychild.PayJobTest.tapLockedStory;
import static com.galdavik.mychild.PayJobTest.weChatAnswers;
import static com.galdavik.mychild.StoryJobTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.wxapi.PayInterface;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules buying rests on: only a paid order opens anything, for its package's days; codes are checked before use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PayRulesTest {

    /**
     * Runs after every test: logs the user out, lets AppHost end the process and cancels on the
     * PayInterface singleton. These live beyond one test's activities and would otherwise carry a
     * signed-in user or payment state into the next test.
     */
    @After
    public void logOut() throws Exception {
        UserManage.instance().outLogin();
        AppHost.processEnds();
        PayInterface.getInstance().cancel();
    }

    @Test
    public void aSuccessReportedForAnUnpaidOrderOpensNothing() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity pay = payScreen(0);
        // WeChat starts out chosen, so this click clears it. Paying with no method is then refused
        // with a toast and no order is created.
        pay.findViewById(R.id.checkbox_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(ShadowToast.showedToast("请选择支付方式"));
        assertEquals(0, orders(me).size());

        pay.findViewById(R.id.checkbox_wechat).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Gives the order placed by the tap time to go through before WeChat's answers are
        // delivered.
        pass(1500);
        // -2 is WeChat's code for a payment the user backed out of, and the app shows it as a
        // cancel toast.
        weChatAnswers(-2);
        assertTrue(ShadowToast.showedToast("取消支付"));
        // the app takes the answer for a payment, the stand-in finds the order unpaid
        weChatAnswers(0);
        // The screen stays open and the order keeps status "0", so a success code alone changes
        // nothing.
        assertTrue(ShadowToast.showedToast("订单未支付"));
        assertFalse(pay.isFinishing());
        assertEquals("0", orders(me).get(0).get("status").getAsString());
        // The locked story still asks the user to buy. answer presses cancel and returns the
        // dialog's message.
        tapLockedStory();
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_cancel));
    }

    @Test
    public void aPackageOpensOnlyWhatItHoldsAndOnlyForItsDays() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        // 冬夜故事包 (90 days) paid 100 days ago, 亲子活动卡 (activities only) paid today
        paidOrder(me, "601", "", 100);
        paidOrder(me, "603", "", 0);
        // Neither order covers the story: 100 days is 10 past the first package's 90, and the
        // second holds no stories, so the buy prompt comes back.
        tapLockedStory();
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_cancel));
    }

    @Test
    public void anActivationCodeIsCheckedBeforeItIsSpent() throws Exception {
        HomeFeedJobTest.signedIn();
        Activity pay = payScreen(2);
        // With nothing typed, and then with six characters, confirm fails on the form's own checks
        // before any lookup.
        pay.findViewById(R.id.btn_ensure).performClick();
        assertTrue(ShadowToast.showedToast("请输入验证码!"));
        type(pay, R.id.et_active_code, "MC6000");
        pay.findViewById(R.id.btn_ensure).performClick();
        assertTrue(ShadowToast.showedToast("请输入8位验证码!"));
        type(pay, R.id.et_active_code, "MC699999");
        // An eight-character code is looked up on its own after typing, without pressing confirm;
        // the wait lets that answer arrive.
        pass(800);
        assertTrue(ShadowToast.showedToast("激活码不存在"));

        // a good code, but for 绘本兑换卡
        type(pay, R.id.et_active_code, "MC600005");
        pass(800);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_verify_ok).getVisibility());
        pay.findViewById(R.id.btn_ensure).performClick();
        pass(800);
        // Verification only shows that the code exists. Redeeming it for another package is
        // refused, the screen stays, and the code's row still has no user, so it is unspent.
        assertTrue(ShadowToast.showedToast("该激活码不能兑换此套餐"));
        assertFalse(pay.isFinishing());
        assertEquals("", store().find("activation_codes", "code", "MC600005").get("user_id").getAsString());
    }

    @Test
    public void aPromoCodeServesOnceAndNotPastItsDate() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        // The paid order from a day ago already used WINTER2026.
        paidOrder(me, "603", "WINTER2026", 1);
        Activity pay = payScreen(1);
        // the code used in a paid order is no longer offered
        assertEquals(0, ((ViewGroup) pay.findViewById(R.id.id_flowlayout)).getChildCount());

        // Each typed code is checked after a pause: SPRING2020 is past its date, WINTER2026 is
        // already spent, and neither lowers the 30.0 total.
        type(pay, R.id.et_promo_code, "SPRING2020");
        pass(800);
        assertTrue(ShadowToast.showedToast("优惠码已过期"));
        type(pay, R.id.et_promo_code, "WINTER2026");
        pass(800);
        assertTrue(ShadowToast.showedToast("优惠码已使用"));
        assertEquals("总计：30.0元", text(pay, R.id.tv_total_price));
        pay.findViewById(R.id.btn_pay).performClick();
        pass(1500);
        // Still one order, the seeded one, because paying with a refused code in the field places
        // none.
        assertEquals(1, orders(me).size());

        // with no code, the full price
        type(pay, R.id.et_promo_code, "");
        pay.findViewById(R.id.btn_pay).performClick();
        pass(1500);
        JsonObject order = orders(me).get(1);
        // Compared as one string, so a failure shows all three fields: no promo code, 30.00, and
        // the unpaid status "0".
        assertEquals(" 30.00 0", order.get("promo_code").getAsString() + " " + order.get("total").getAsString() + " "
                + order.get("status").getAsString());
    }
}

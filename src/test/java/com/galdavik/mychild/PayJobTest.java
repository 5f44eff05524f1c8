/*
 * Robolectric tests of buying a package that opens a locked story: the buy screen and its package
 * details, the 我的购买 menu, paying by WeChat or Alipay, promo codes, activation codes, and the list
 * of what the user holds. Helpers chain from the home page through the locked story's dialog to
 * the buy screen and then to an order screen, checking the screen type at each step. Nothing in
 * the backend marks an order paid. Tests that need a paid order set its status themselves with
 * paid and then deliver WeChat's answer to the app's entry activity.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.StoryJobTest.answer;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galdavik.lib.bean.CheckAndLikeBean;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.BuyInfoActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.MyBuyActive;
import com.galdavik.mychild.activity.PayInfoActive;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild.wxapi.PayInterface;
import com.galdavik.lib.view.flow.TagFlowLayout;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Buying a package for a locked story, with the payment services answering unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PayJobTest extends DeviceTestBase {

    @After
    public void payScreensEnd() {
        // the pay screens' listeners go with the process
        PayInterface.getInstance().cancel();
    }

    /** 卖火柴的小女孩, the paid story first in the 精品推荐 list: tapped on the home page, the dialog answered. */
    static Activity tapLockedStory() throws Exception {
        Activity index = home();
        // Row 0 of rv_ten_model_1 is the paid story. Tapping its picture raises a dialog, and the
        // caller answers it.
        item(index, R.id.rv_ten_model_1, 0).findViewById(R.id.iv_story).performClick();
        pass(1000);
        return index;
    }

    /** The buy screen the locked story leads to. */
    static Activity buyScreen() throws Exception {
        Activity index = tapLockedStory();
        // answer presses the given button and returns the dialog's text. Here that text must be
        // the purchase prompt before the test goes on to the buy screen.
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_determine));
        Activity buy = follow(index);
        assertTrue(buy instanceof BuyActive);
        pass(500);
        return buy;
    }

    /** The order screen of the package at that row of the buy screen. */
    static Activity payScreen(int row) throws Exception {
        Activity buy = buyScreen();
        // Each package row has its own buy button. The tests below use row 0 for the year card,
        // row 1 for the package with a promo code field, and row 2 for the one opened by an
        // activation code.
        item(buy, R.id.recyclerview_check, row).findViewById(R.id.tv_to_buy).performClick();
        Activity pay = follow(buy);
        assertTrue(pay instanceof PayInfoActive);
        pass(500);
        return pay;
    }

    /** The texts of a list's row views, row by row. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only the children laid out now are read, so rows scrolled out of view are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The user's orders on the stand-in, oldest first. */
    static List<JsonObject> orders(int user) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store().table("orders")) {
            // user_id is stored as a string. getAsInt parses it for the comparison.
            if (o.get("user_id").getAsInt() == user) {
                out.add(o);
            }
        }
        return out;
    }

    /** The test's own stand-in of a payment service: the order is paid (nothing in the stand-in ever pays one). */
    static void paid(JsonObject order) {
        order.addProperty("status", "1");
    }

    /** An order of the user's for a package, made that many days ago and paid (by the test). */
    static JsonObject paidOrder(int user, String pkg, String promo, int daysAgo) throws Exception {
        // The trade number is T followed by the user id and the package id. User 7 with package
        // 603 gives T7603.
        JsonObject order = MeJobTest.row("orders", "out_trade_no", "T" + user + pkg, "user_id", String.valueOf(user), "pay_role_id", pkg,
                "type", "1", "promo_code", promo, "total", "0", "status", "0");
        // The time is in seconds. Ten days back is now minus 10 × 86400 = 864000. The product is
        // computed as an int, which holds for up to 24855 days.
        order.addProperty("time", System.currentTimeMillis() / 1000 - daysAgo * 24 * 3600);
        paid(order);
        return order;
    }

    /** WeChat's answer to a pay request, as the WeChat app delivers it: to <package>.wxapi.WXPayEntryActivity. */
    static void weChatAnswers(int errCode) throws Exception {
        // Builds the result WeChat would return with the given errCode, then writes it into the
        // extras the SDK's handler reads.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Context app = RuntimeEnvironment.getApplication();
        // The entry activity is named by the app's wxapi path. The lookup below expects it to be
        // declared as an alias whose targetActivity names the real class.
        ComponentName entry = new ComponentName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        Intent intent = new Intent().setComponent(entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        String target = app.getPackageManager().getActivityInfo(entry, 0).targetActivity;
        // Starting that activity with the intent is how the response reaches the app. pass lets
        // the resulting toasts and the finish run.
        Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup();
        pass(1000);
    }

    /** The locked story, once open, plays after the mobile data warning. */
    static void storyPlays() throws Exception {
        Activity index = tapLockedStory();
        // With the package held, tapping the story no longer asks the user to buy. It warns about
        // mobile data instead, and confirming starts playback.
        assertEquals("当前为非WiFi网络，继续播放将消耗手机流量", answer(R.id.btn_determine));
        pass(1000);
        assertTrue(follow(index) instanceof MusicPlayActive);
        // The player's current track is the story itself.
        assertEquals("卖火柴的小女孩", AudioPlayer.get().getPlayMusic().getName());
    }

    @Test
    public void aLockedStoryOrActivityListsThePackagesThatOpenIt() throws Exception {
        HomeFeedJobTest.signedIn();
        Activity buy = buyScreen();
        RecyclerView check = buy.findViewById(R.id.recyclerview_check);
        // The story's packages in list order. The exchange card shows only a length of time, with
        // no price.
        assertEquals("[故事会员年卡, 冬夜故事包, 故事兑换卡]", rows(check, R.id.tv_name).toString());
        assertEquals("[98元/365天, 30元/90天, 30天]", rows(check, R.id.tv_price).toString());
        assertEquals("[亲子活动卡, 绘本兑换卡]", rows(buy.findViewById(R.id.recyclerview_like), R.id.tv_name).toString());

        // the home page's locked activity: the packages that open the activities
        Activity index = home();
        index.findViewById(R.id.ll_active).performClick();
        pass(800);
        answer(R.id.btn_determine);
        buy = follow(index);
        pass(500);
        // The locked activity lists only the packages that include activities.
        assertEquals("[故事会员年卡, 亲子活动卡]", rows(buy.findViewById(R.id.recyclerview_check), R.id.tv_name).toString());
    }

    @Test
    public void aPackageShowsWhatItHolds() throws Exception {
        HomeFeedJobTest.signedIn();
        Activity buy = buyScreen();
        // Tapping the row itself, not its buy button, opens the package details.
        item(buy, R.id.recyclerview_check, 0).performClick();
        Activity info = follow(buy);
        assertTrue(info instanceof BuyInfoActive);
        pass(800);

        assertEquals("“故事会员年卡”详情", text(info, R.id.tv_tips));
        ExpandableListView groups = info.findViewById(R.id.expandable_list_view);
        // Group 2 is expanded so its children are drawn and join the texts read below.
        groups.expandGroup(2);
        pass(300);
        List<String> texts = AppHost.texts(info);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("月亮船", "拔萝卜", "单曲", "每日活动", "活动")));
        // the story's group, opened, shows its one track under it
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "卖火柴的小女孩"));
        assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
    }

    /** 我的 › 我的购买, logged in with that number. */
    static Activity myBuy(String mobile) throws Exception {
        // relative_buy is the 我的购买 tile on the 我的 page.
        Activity shop = MeJobTest.tap(MeJobTest.me(mobile), R.id.relative_buy);
        assertTrue(shop instanceof MyBuyActive);
        pass(1000);
        return shop;
    }

    @Test
    public void theBuyMenuListsThePackagesForSale() throws Exception {
        MeJobTest.user("13960000601", "买书妈妈");
        Activity shop = myBuy("13960000601");
        assertTrue(AppHost.texts(shop).contains("会员年卡限时优惠"));
        RecyclerView list = shop.findViewById(R.id.rv_buy_list);
        List<String> names = new ArrayList<>();
        // The adapter's data holds every package, including rows not laid out. rows, by contrast,
        // reads only laid-out children.
        for (Object p : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((CheckAndLikeBean) p).getName());
        }
        assertEquals("[故事会员年卡, 冬夜故事包, 故事兑换卡, 亲子活动卡, 绘本兑换卡]", names.toString());
        // Only the first three prices are compared, taken from the laid-out rows.
        assertEquals("[98元/365天, 30元/90天, 30天]", rows(list, R.id.tv_price).subList(0, 3).toString());

        // Row 3, the activity card, opens an order screen with a total of 18.0.
        item(list, 3).performClick();
        Activity pay = follow(shop);
        assertTrue(pay instanceof PayInfoActive);
        assertEquals("亲子活动卡", rows(pay.findViewById(R.id.recyclerview), R.id.tv_name).get(0));
        assertEquals("总计：18.0元", text(pay, R.id.tv_total_price));
    }

    @Test
    public void payingByWeChatOrAlipayLeavesAnUnpaidOrderAndTheStoryLocked() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity pay = payScreen(0);
        assertEquals("总计：98.0元", text(pay, R.id.tv_total_price));

        // the screen opens with WeChat ticked, as its pay type is
        assertTrue(((CompoundButton) pay.findViewById(R.id.checkbox_wechat)).isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        pass(1500);
        // WeChat's SDK finds no WeChat app to hand the order to, and no answer comes back
        assertFalse(pay.isFinishing());
        // Switches to Alipay and pays again. The failure toast can come late, so it is polled for
        // up to 50 × 200 ms = 10 s of passed time.
        pay.findViewById(R.id.checkbox_ali).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        for (int i = 0; i < 50 && !ShadowToast.showedToast("支付失败"); i++) {
            pass(200);
        }
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertFalse(ShadowToast.showedToast("支付成功"));

        List<String> made = new ArrayList<>();
        for (JsonObject o : orders(me)) {
            made.add(o.get("pay_role_id").getAsString() + " " + o.get("type").getAsString() + " " + o.get("total").getAsString()
                    + " " + o.get("status").getAsString());
        }
        // Each attempt made an order: type 1 from WeChat and type 2 from Alipay, both for package
        // 600 at 98.00 and both still status 0.
        assertEquals("[600 1 98.00 0, 600 2 98.00 0]", made.toString());
        // The story still asks to buy, and cancelling leaves it locked.
        tapLockedStory();
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_cancel));
    }

    @Test
    public void aPaidOrderIsRecordedAndTheStoryPlays() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity pay = payScreen(0);
        pay.findViewById(R.id.btn_pay).performClick();
        pass(1500);

        // The order is marked paid first, then WeChat's success answer (errCode 0) is delivered.
        // After that the story is expected to play.
        paid(orders(me).get(0));
        weChatAnswers(0);
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertTrue(ShadowToast.showedToast("请重新刷新页面,或者启动APP"));
        assertTrue(pay.isFinishing());
        storyPlays();
    }

    @Test
    public void aPromoCodeLowersThePriceOfTheOrder() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity pay = payScreen(1);
        // The package at row 1 shows a promo code field, and its total starts at the full 30.0.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_promo_code).getVisibility());
        assertEquals("总计：30.0元", text(pay, R.id.tv_total_price));

        // An unknown code shows a toast and leaves the total unchanged.
        type(pay, R.id.et_promo_code, "WRONGCODE1");
        pass(800);
        assertTrue(ShadowToast.showedToast("优惠码不存在"));
        assertEquals("总计：30.0元", text(pay, R.id.tv_total_price));

        // my codes are offered as tags: tapping one fills the field, and it is checked
        ((TagFlowLayout) pay.findViewById(R.id.id_flowlayout)).getChildAt(0).performClick();
        pass(800);
        assertEquals("WINTER2026", text(pay, R.id.et_promo_code));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_promo_verify_ok).getVisibility());
        // The valid code takes 10.0 off, so the total goes from 30.0 to 20.0.
        assertEquals("总计：20.0元", text(pay, R.id.tv_total_price));

        pay.findViewById(R.id.btn_pay).performClick();
        pass(1500);
        JsonObject order = orders(me).get(0);
        // The order keeps the code and the lowered total, 20.00, and is still unpaid.
        assertEquals("601 WINTER2026 20.00 0", order.get("pay_role_id").getAsString() + " " + order.get("promo_code").getAsString()
                + " " + order.get("total").getAsString() + " " + order.get("status").getAsString());
    }

    @Test
    public void anActivationCodeOpensItsPackageAndTheStoryPlays() throws Exception {
        int me = HomeFeedJobTest.signedIn();
        Activity pay = payScreen(2);
        // The activation-code package hides the pay button, because it is opened by a code rather
        // than by payment.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_activation_code).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.btn_pay).getVisibility());

        // A code that is already used is refused, and pressing ensure with it shows an error
        // toast.
        type(pay, R.id.et_active_code, "MC600002");
        pass(800);
        assertTrue(ShadowToast.showedToast("激活码已被使用"));
        pay.findViewById(R.id.btn_ensure).performClick();
        assertTrue(ShadowToast.showedToast("请输入正确的验证码"));

        type(pay, R.id.et_active_code, "MC600001");
        pass(800);
        // A valid code shows the tick. Pressing ensure claims it, and the claim is recorded as the
        // user's id on the code's row.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.iv_verify_ok).getVisibility());
        pay.findViewById(R.id.btn_ensure).performClick();
        pass(800);
        assertTrue(ShadowToast.showedToast("购买成功!"));
        assertTrue(pay.isFinishing());
        assertEquals(String.valueOf(me), store().find("activation_codes", "code", "MC600001").get("user_id").getAsString());
        storyPlays();
    }

    @Test
    public void myPurchasesListWhatIHoldAndWhenMyMembershipEnds() throws Exception {
        int me = Integer.parseInt(MeJobTest.user("13960000602", "会员妈妈"));
        long now = System.currentTimeMillis() / 1000;
        // a package got with a code today (30 days), and one paid (by the test) ten days ago (30 days)
        JsonObject code = store().find("activation_codes", "code", "MC600003");
        // The code is bound to this user with the current time, so it counts as claimed today.
        code.addProperty("user_id", String.valueOf(me));
        code.addProperty("time", now);
        JsonObject order = paidOrder(me, "603", "", 10);

        Activity shop = myBuy("13960000602");
        RecyclerView mine = shop.findViewById(R.id.recyclerview);
        assertEquals("[故事兑换卡, 亲子活动卡]", rows(mine, R.id.tv_name).toString());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The membership end shown is 30 days after the code's time: now + 30 × 86400 seconds,
        // formatted as a day.
        assertEquals("VIP会员有效期至:" + day.format(new java.util.Date((now + 30 * 24 * 3600) * 1000)), text(shop, R.id.tv_valid_date));
        // Row 1 is the paid order. Its purchase time is the stored seconds × 1000, formatted to
        // the minute.
        assertEquals("购买时间：" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(order.get("time").getAsLong() * 1000)),
                rows(mine, R.id.tv_time).get(1));
    }
}

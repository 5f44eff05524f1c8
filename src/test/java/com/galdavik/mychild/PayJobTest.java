package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.HomeFeedJobTest.home;
import static com.galdavik.mychild.HomeFeedJobTest.text;
import static com.galdavik.mychild.StoryJobTest.answer;
import static com.galdavik.mychild.StoryJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.BuyActive;
import com.galdavik.mychild.activity.BuyInfoActive;
import com.galdavik.mychild.activity.MusicPlayActive;
import com.galdavik.mychild.activity.MyBuyActive;
import com.galdavik.mychild.activity.PayInfoActive;
import com.galdavik.mychild.music.service.AudioPlayer;
import com.galdavik.mychild_tw.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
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

import backend.Store;

/** Jobs 9.1-9.7: buying a package for a locked story, with the payment services answering unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class PayJobTest {

    @Before
    public void device() {
        AppHost.mediaLoads(30000);
    }

    @After
    public void logOut() throws Exception {
        UserManage.instance().outLogin();
        AppHost.processEnds();
    }

    static Store store() throws Exception {
        return AppHost.backend().store();
    }

    /** 卖火柴的小女孩, the paid story first in the 精品推荐 list: tapped on the home page, the dialog answered. */
    static Activity tapLockedStory() throws Exception {
        Activity index = home();
        item(index, R.id.rv_ten_model_1, 0).findViewById(R.id.iv_story).performClick();
        pass(1000);
        return index;
    }

    /** The buy screen the locked story leads to. */
    static Activity buyScreen() throws Exception {
        Activity index = tapLockedStory();
        assertEquals("该内容需要购买后才能观看，是否前往购买？", answer(R.id.btn_determine));
        Activity buy = follow(index);
        assertTrue(buy instanceof BuyActive);
        pass(500);
        return buy;
    }

    /** The order screen of the package at that row of the buy screen. */
    static Activity payScreen(int row) throws Exception {
        Activity buy = buyScreen();
        item(buy, R.id.recyclerview_check, row).findViewById(R.id.tv_to_buy).performClick();
        Activity pay = follow(buy);
        assertTrue(pay instanceof PayInfoActive);
        pass(500);
        return pay;
    }

    /** The texts of a list's row views, row by row. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The user's orders on the stand-in, oldest first. */
    static List<JsonObject> orders(int user) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store().table("orders")) {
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

    /** WeChat's answer to a pay request, as the WeChat app delivers it to the app's WXEntryActivity. */
    static void weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        pass(1000);
    }

    /** The locked story, once open, plays after the mobile data warning. */
    static void storyPlays() throws Exception {
        Activity index = tapLockedStory();
        assertEquals("当前为非WiFi网络，继续播放将消耗手机流量", answer(R.id.btn_determine));
        pass(1000);
        assertTrue(follow(index) instanceof MusicPlayActive);
        assertEquals("卖火柴的小女孩", AudioPlayer.get().getPlayMusic().getName());
    }

    @Test
    public void aLockedStoryListsThePackagesThatOpenIt() throws Exception {
        HomeFeedJobTest.signedIn();
        Activity buy = buyScreen();
        RecyclerView check = buy.findViewById(R.id.recyclerview_check);
        assertEquals("[故事会员年卡, 冬夜故事包, 故事兑换卡]", rows(check, R.id.tv_name).toString());
        assertEquals("98元/365天", rows(check, R.id.tv_price).get(0));
        assertEquals("30天", rows(check, R.id.tv_price).get(2));
        assertEquals("[亲子活动卡]", rows(buy.findViewById(R.id.recyclerview_like), R.id.tv_name).toString());
    }

    @Test
    public void aPackageShowsWhatItHolds() throws Exception {
        HomeFeedJobTest.signedIn();
        Activity buy = buyScreen();
        item(buy, R.id.recyclerview_check, 0).performClick();
        Activity info = follow(buy);
        assertTrue(info instanceof BuyInfoActive);
        pass(800);

        assertEquals("“故事会员年卡”详情", text(info, R.id.tv_tips));
        ExpandableListView groups = info.findViewById(R.id.expandable_list_view);
        groups.expandGroup(2);
        pass(300);
        List<String> texts = AppHost.texts(info);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("月亮船", "拔萝卜", "单曲", "每日活动", "活动")));
        // the story's group, opened, shows its one track under it
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "卖火柴的小女孩"));
        assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
    }
}

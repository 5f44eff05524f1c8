/*
 * Supplies fake paged lists of strings to the list contract, handing each page to the listener
 * after a one-second delay.
 */
package com.galdavik.mychild.model;

import android.os.Handler;

import com.galdavik.mychild.contract.TestMvpListContract;

import java.util.ArrayList;
import java.util.List;

public class TestModel implements TestMvpListContract.Model {
    @Override
    public void getData(final int page, final OnFinishedListener listener) {
        // 模拟数据请求，1秒后返回数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(getData(page));
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {

    }


    public List<String> getData(int page) {
        List<String> strings = new ArrayList<>();
        // Pages below 4 give 10 items and later pages give 5, e.g. page 4 yields items 0 to 4.
        int count = page < 4 ? 10 : 5;
        for (int i = 0; i < count; i++)
            strings.add("第" + page + "页" + "第" + i + "个");
        return strings;
    }
}

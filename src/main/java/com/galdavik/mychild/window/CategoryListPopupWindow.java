/*
 * Shows category names in a ListView popup half the screen wide. Tapping a row closes the popup
 * and reports the row's position, which indexes the categoryList passed in because the names keep
 * its order.
 */
package com.galdavik.mychild.window;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdavik.lib.bean.CategoryBean;
import com.galdavik.mychild.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下拉列表：在标题下面列出分类名，点一项后关闭并把位置交给监听。
 */
public class CategoryListPopupWindow extends PopupWindow {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public CategoryListPopupWindow(FragmentActivity activity, List<CategoryBean> categoryList) {
        super(activity);
        ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.popup_list, null);
        List<String> names = new ArrayList<>();
        // Names are copied once here, so later changes to categoryList do not reach the shown
        // list.
        for (CategoryBean categoryBean : categoryList) {
            names.add(categoryBean.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_menu_item, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Closes before the listener runs; with no listener set, a tap only closes the popup.
            dismiss();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        setContentView(listView);
        // 宽度为屏幕的一半
        setWidth(activity.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 背景不为 null 时，点外面和返回键才能关闭
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

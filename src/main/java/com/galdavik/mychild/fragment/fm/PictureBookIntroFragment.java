/*
 * Shows a picture book's name and its HTML description. initView binds the two text views, so
 * initValue must be called after the view is created; otherwise tv_name and tv_desc are still
 * null.
 */
package com.galdavik.mychild.fragment.fm;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.bean.PictureBookDescBean;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.util.TextHtml;
import com.galdavik.mychild.R;

public class PictureBookIntroFragment extends BaseMvpFragment implements View.OnClickListener {

    public final static String TAG = "PictureBookIntroFragment";
    private TextView tv_name, tv_desc;

    public static PictureBookIntroFragment newInstance() {
        Bundle args = new Bundle();
        PictureBookIntroFragment fragment = new PictureBookIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_picture_book_intro;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    protected void initView(View mView) {
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_desc = (TextView) mView.findViewById(R.id.tv_desc);
    }

    /**
     * Fills both views from the bean. The name is used as-is; the content is cleaned and then
     * parsed as HTML before it is displayed.
     */
    public void initValue(PictureBookDescBean bean) {
        tv_name.setText(bean.getName());
        // Removes literal two-character backslash-n and backslash-r sequences, not real newlines.
        // For example, the text a\nb becomes ab.
        String content = bean.getContent().replace("\\n", "").replace("\\r", "");
        Spanned html = TextHtml.fromHtml(content);
        // Parsing twice renders markup that arrives entity-escaped. For example,
        // &lt;b&gt;x&lt;/b&gt; becomes the text <b>x</b>, and the second pass makes x bold.
        Spanned html2 = TextHtml.fromHtml(html.toString());
        tv_desc.setText(html2);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initLogic() {
    }

    /**
     * 接收到分发到事件
     *
     * @param event 接收事件
     */
    @Override
    protected void EventBean(BaseEventBusBean event) {

    }

    /**
     * 是否使用eventBus
     */
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}

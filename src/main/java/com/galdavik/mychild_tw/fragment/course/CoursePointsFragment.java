/*
 * Shows a course's key points as HTML text read from the host activity's intent, or an empty-state
 * view when there are none.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild_tw.R;

/**
 * 课程要点页面
 */
public class CoursePointsFragment extends BaseMvpFragment {

    private static final String TAG = "CoursePointsFragment";
    private TextView mTvCoursePoints;
    private String coursePoints;
    private LinearLayout line_empty_view;

    public static CoursePointsFragment newInstance() {

        Bundle args = new Bundle();

        CoursePointsFragment fragment = new CoursePointsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        line_empty_view = view.findViewById(R.id.line_empty_view);
        // The text comes from the course_points extra of the activity's launching intent, not from
        // fragment arguments, so newInstance's empty bundle carries nothing here.
        Intent intent = _mActivity.getIntent();
        coursePoints = intent.getStringExtra("course_points");

        mTvCoursePoints = (TextView) view.findViewById(R.id.tv_course_points);
        if (!TextUtils.isEmpty(coursePoints)) {
            line_empty_view.setVisibility(View.GONE);
            // The literal two-character sequence backslash-n is stripped before HTML parsing. A
            // null or empty string shows the empty view and leaves the text view unset.
            mTvCoursePoints.setText(Html.fromHtml(coursePoints.replace("\\n", "")));
        } else {
            line_empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_points;
    }

    @Override
    protected void immersionInit() {
    }

    @Override
    protected void initLogic() {
        setTitle("课程要点");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean showToolBar() {
        return true;
    }
}

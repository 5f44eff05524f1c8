/*
 * Shows the course key points handed in by the hosting activity, rendered as HTML, or an
 * empty-state view when there are none.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.mychild.R;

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
    protected int getLayoutRes() {
        return R.layout.activity_course_points;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        line_empty_view = view.findViewById(R.id.line_empty_view);
        // The text comes from the activity's intent extra course_points, not from this fragment's
        // arguments, which newInstance leaves empty.
        coursePoints = _mActivity.getIntent().getStringExtra("course_points");
        mTvCoursePoints = view.findViewById(R.id.tv_course_points);

        // TextUtils.isEmpty treats null and the empty string alike, so a missing extra shows the
        // empty view.
        if(!TextUtils.isEmpty(coursePoints)){
            line_empty_view.setVisibility(View.GONE);
            // replace removes the literal two-character backslash-n sequence, not real newline
            // characters, before the HTML is rendered.
            mTvCoursePoints.setText(Html.fromHtml(coursePoints.replace("\\n", "")));
        } else {
            line_empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initLogic() {
        setTitle("课程要点");

        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected void immersionInit() {

    }
}

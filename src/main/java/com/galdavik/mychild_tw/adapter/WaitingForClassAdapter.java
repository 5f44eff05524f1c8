/*
 * Binds one card per UnSignedCourseListBean, filling student, time, course, teacher, address and a
 * sign-in state. Tapping the course-points area opens CoursePointsActivity with the course content
 * as the "course_points" extra.
 */
package com.galdavik.mychild_tw.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.UnSignedCourseListBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.CoursePointsActivity;

import java.util.List;

public class WaitingForClassAdapter extends BaseQuickAdapter<UnSignedCourseListBean, BaseViewHolder> {
    private FragmentActivity context;

    public WaitingForClassAdapter(FragmentActivity context, List<UnSignedCourseListBean> data) {
        super(R.layout.item_waiting_for_class, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnSignedCourseListBean item) {

        if (item != null) {
            // An Is_sign of "0" shows the not-signed-in text and any other value shows signed-in;
            // getIs_sign must not be null.
            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_class_time, item.getClass_time())
                    .setText(R.id.tv_course_name, item.getCourse_name())
                    .setText(R.id.tv_teacher_name, item.getTeacher())
                    .setText(R.id.class_address, item.getAddress())
                    .setText(R.id.class_state, item.getIs_sign().equals("0") ? context.getString(R.string.not_sign_in) : context.getString(R.string.signed_in));

            LinearLayout mllCoursePoints = helper.getView(R.id.ll_course_points);
            // Set again on every bind so a reused holder opens the current item; the content is
            // read when tapped, not when bound.
            mllCoursePoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String coursePoints = item.getCourse_content();
                    Log.e(TAG, "coursePoints=" + coursePoints);
                    Bundle bundle = new Bundle();
                    bundle.putString("course_points", coursePoints);
                    ActivityGoUtils.getInstance().readyGo(context, CoursePointsActivity.class, bundle);
                }
            });
        }

    }
}

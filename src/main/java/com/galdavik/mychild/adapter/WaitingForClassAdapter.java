/*
 * Binds each unsigned-course entry to an item_waiting_for_class row through BaseQuickAdapter,
 * which inflates the layout and calls convert once per item. Each row shows the student, time,
 * course, teacher, address and sign-in state. Tapping its course-points area opens
 * CoursePointsActivity with the entry's course content passed in a Bundle.
 */
package com.galdavik.mychild.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.UnSignedCourseListBean;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.CoursePointsActivity;

import java.util.List;

/**
 * 待上课适配器
 */

public class WaitingForClassAdapter extends BaseQuickAdapter<UnSignedCourseListBean,BaseViewHolder>{

    /**
     * Hosting activity, used only to launch the course-points screen.
     */
    private FragmentActivity context;

    public WaitingForClassAdapter(FragmentActivity context,@Nullable List<UnSignedCourseListBean> data) {
        super(R.layout.item_waiting_for_class, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final UnSignedCourseListBean item) {

        // A null entry is skipped, so a recycled row keeps whatever it showed before.
        if (item != null) {

            // Only the exact string "0" shows the not-signed label; any other value shows the
            // signed label.
            helper.setText(R.id.tv_student_name,item.getStudent_name())
                    .setText(R.id.tv_class_time,item.getClass_time())
                    .setText(R.id.tv_course_name,item.getCourse_name())
                    .setText(R.id.tv_teacher_name,item.getTeacher())
                    .setText(R.id.class_address,item.getAddress())
                    .setText(R.id.class_state,item.getIs_sign().equals("0")?"未签到":"已签到");

            ((LinearLayout)(helper.getView(R.id.ll_course_points))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time from the item captured for this row, so the screen gets
                    // that entry's content.
                    String coursePoints = item.getCourse_content();
                    Log.e(TAG, "coursePoints="+coursePoints );
                    Bundle bundle = new Bundle();
                    bundle.putString("course_points", coursePoints);
                    ActivityGoUtils.getInstance().readyGo(context,CoursePointsActivity.class, bundle);
                }
            });
        }
    }


}

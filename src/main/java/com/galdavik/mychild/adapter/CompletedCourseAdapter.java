/*
 * Binds each signed-course record to an item_completed_course row. It fills in the student, time,
 * course, teacher and address text, then picks a status block from the record's is_sign code.
 * Codes "1" and "0" show the leave block, labelled 请假 or 缺席. Code "2" shows the sign-in block,
 * where each of four rows gets a red or green end icon from its own flag. The Context passed in is
 * kept only to load those two icons.
 */
package com.galdavik.mychild.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.SignedCourseListBean;
import com.galdavik.mychild.R;

import java.util.List;

public class CompletedCourseAdapter extends BaseQuickAdapter<SignedCourseListBean, BaseViewHolder> {
    /**
     * Used in convert to load drawables, so it must be non-null before any row is bound.
     */
    Context context;

    public CompletedCourseAdapter(Context context, @Nullable List<SignedCourseListBean> list) {
        super(R.layout.item_completed_course, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignedCourseListBean item) {
        if (item != null) {
            ImageView ivTag = helper.getView(R.id.iv_audition_course_tag);
            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_class_time, item.getClass_time())
                    .setText(R.id.tv_class_content, item.getCourse_name())
                    .setText(R.id.tv_teacher_name, item.getTeacher())
                    .setText(R.id.class_address, item.getAddress());

            TextView sign = helper.getView(R.id.tv_sign);
            TextView homework = helper.getView(R.id.tv_homework);
            TextView classBack = helper.getView(R.id.tv_classroom_review);
            TextView parentFeedBack = helper.getView(R.id.tv_parent_feedback);
            TextView leave = helper.getView(R.id.tv_leave);

            LinearLayout signIn = helper.getView(R.id.ll_signed);
            LinearLayout sickLeave = helper.getView(R.id.ll_leave);

            // Both icons are loaded and given bounds on every bind. setCompoundDrawables, unlike
            // the WithIntrinsicBounds variant, relies on the bounds already set on the drawable,
            // so these setBounds calls are what give the icons a size.
            Drawable redDrawable = context.getResources().getDrawable(R.mipmap.icon_un);
            redDrawable.setBounds(0, 0, redDrawable.getMinimumWidth(), redDrawable.getMinimumHeight());

            Drawable greenDrawable = context.getResources().getDrawable(R.mipmap.icon_select);
            greenDrawable.setBounds(0, 0, greenDrawable.getMinimumWidth(), greenDrawable.getMinimumHeight());

            // Type "3" shows the audition tag and any other type hides it. Both branches are
            // needed because a recycled view keeps the previous row's visibility.
            if (item.getType().equals("3")) {
                ivTag.setVisibility(View.VISIBLE);
            } else {
                ivTag.setVisibility(View.GONE);
            }

            // The three codes are checked in turn. A value other than "0", "1" or "2" leaves both
            // blocks, the label and the icons as the recycled view last had them.
            if (item.getIs_sign().equals("1")) {
                signIn.setVisibility(View.GONE);
                sickLeave.setVisibility(View.VISIBLE);
                leave.setText("请假");
                leave.setCompoundDrawables(null, null, greenDrawable, null);
            } else if (item.getIs_sign().equals("2")) {
                signIn.setVisibility(View.VISIBLE);
                sickLeave.setVisibility(View.GONE);
                sign.setCompoundDrawables(null, null, item.getIs_sign().equals("0") ? redDrawable : greenDrawable, null);
                // For each flag, "0" gives the red icon and any other value the green one. For
                // example, is_homework "0" shows red and "1" shows green.
                homework.setCompoundDrawables(null, null, item.getIs_homework().equals("0") ? redDrawable : greenDrawable, null);
                classBack.setCompoundDrawables(null, null, item.getTeacher_comment().equals("0") ? redDrawable : greenDrawable, null);
                parentFeedBack.setCompoundDrawables(null, null, item.getParents_comment().equals("0") ? redDrawable : greenDrawable, null);
            } else if (item.getIs_sign().equals("0")) {
                signIn.setVisibility(View.GONE);
                sickLeave.setVisibility(View.VISIBLE);
                leave.setText("缺席");
                leave.setCompoundDrawables(null, null, greenDrawable, null);
            }
        }
    }
}

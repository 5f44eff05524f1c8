/*
 * Fills a completed-course row from a signed-course entry. It sets text for the student, time,
 * course, teacher and address, and shows a tag icon when the type is "3". Four status labels each
 * get an unchecked or checked icon, depending on whether their flag equals "0". The sign label
 * also gets a text picked from the sign flag.
 */
package com.galdavik.mychild_tw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.SignedCourseListBean;
import com.galdavik.mychild_tw.R;

import java.util.List;

public class CompletedCourseAdapter extends BaseQuickAdapter<SignedCourseListBean, BaseViewHolder> {
    /**
     * Needed for resources: the two status drawables and the sign label strings.
     */
    Context context;

    public CompletedCourseAdapter(Context context, List<SignedCourseListBean> data) {
        super(R.layout.item_completed_course, data);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, SignedCourseListBean item) {
        if (item != null) {

            ImageView ivAuditionIcon = helper.getView(R.id.iv_audition_course_tag);

            helper.setText(R.id.tv_student_name, item.getStudent_name())
                    .setText(R.id.tv_class_time, item.getClass_time())
                    .setText(R.id.tv_class_content, item.getCourse_name())
                    .setText(R.id.tv_teacher_name, item.getTeacher())
                    .setText(R.id.class_address, item.getAddress());
            TextView tvSign = helper.getView(R.id.tv_sign);
            TextView tvHomework = helper.getView(R.id.tv_homework);
            TextView tvReview = helper.getView(R.id.tv_classroom_review);
            TextView tvFeedBack = helper.getView(R.id.tv_parent_feedback);
            TextView tvLeave = helper.getView(R.id.tv_leave);
            LinearLayout llSigned = helper.getView(R.id.ll_signed);
            LinearLayout llLeave = helper.getView(R.id.ll_leave);
            // Both drawables are loaded on every bind and their bounds are set to their minimum
            // size, because setCompoundDrawables draws them with the bounds already set rather
            // than measuring them.
            Drawable drawableUn = context.getResources().getDrawable(R.mipmap.icon_un);
            drawableUn.setBounds(0, 0, drawableUn.getMinimumWidth(),
                    drawableUn.getMinimumHeight());
            Drawable drawableSelect = context.getResources().getDrawable(R.mipmap.icon_select);
            drawableSelect.setBounds(0, 0, drawableSelect.getMinimumWidth(),
                    drawableSelect.getMinimumHeight());

            // Only the type value "3" shows the tag; any other value hides it, which also resets a
            // recycled row that showed it before.
            if (item.getType().equals("3")){
                ivAuditionIcon.setVisibility(View.VISIBLE);
            }else{
                ivAuditionIcon.setVisibility(View.GONE);
            }
            // A flag of "0" gets the unchecked icon. Every other value, including "1", "2" or "4"
            // on the sign flag, gets the checked one.
            tvSign.setCompoundDrawables(null, null, item.getIs_sign().equals("0") ? drawableUn : drawableSelect, null);
            tvHomework.setCompoundDrawables(null, null, item.getIs_homework().equals("0") ? drawableUn : drawableSelect, null);
            tvReview.setCompoundDrawables(null, null, item.getTeacher_comment().equals("0") ? drawableUn : drawableSelect, null);
            tvFeedBack.setCompoundDrawables(null, null, item.getParents_comment().equals("0") ? drawableUn : drawableSelect, null);

            // Sign flag "1" shows the leave text, "2" shows sign-in and "4" shows truancy; "0" and
            // any unlisted value fall through to absent.
            if (item.getIs_sign().equals("1")) {
                tvSign.setText(context.getString(R.string.leave));
            } else if(item.getIs_sign().equals("2")) {
                tvSign.setText(context.getString(R.string.sign_in));
            }else if( item.getIs_sign().equals("4") ){
                tvSign.setText(context.getString(R.string.truancy));
            }else{
                tvSign.setText(context.getString(R.string.absent));
            }

        }
    }
}

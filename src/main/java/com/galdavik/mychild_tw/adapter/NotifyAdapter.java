/*
 * Renders one notification card per NotifyBean. convert splits the item's text into "label：value"
 * lines and turns most of them into rows inside a container. A course-points or homework line
 * becomes a tappable entry that opens CoursePointsActivity instead. For types "2" and "8" a parent
 * feedback area is shown, and its button opens an edit dialog whose confirm sends the text through
 * addFeedBack. addFeedBack posts the comment with Volley and, on a 200 result, writes it back into
 * the same NotifyBean and views, so the card stops offering the button.
 */
package com.galdavik.mychild_tw.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.NotifyBean;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.HttpClient;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild_tw.activity.course.CoursePointsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyAdapter extends BaseQuickAdapter<NotifyBean, BaseViewHolder> {
    /**
     * Used for string resources, inflating rows, launching screens and toasts; it is also handed
     * to the dialog helper and the Volley queue.
     */
    private FragmentActivity mContext;
    /**
     * One dialog helper shared by every card, so each feedback tap reuses the same edit dialog.
     */
    private DialogUtil dialogUtil;
    /**
     * Created lazily by addFeedBack and kept for later submissions.
     */
    private RequestQueue mQueue;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();

    public NotifyAdapter(FragmentActivity context, List<NotifyBean> data) {
        super(R.layout.item_notify_single_line, data);
        mContext = context;
        dialogUtil = new DialogUtil(context);
    }

    /**
     * Rebuilds the whole card from the item and resets the course-points entry, feedback area,
     * divider and leave-status label each time, since the holder may still show another item.
     */
    @Override
    protected void convert(BaseViewHolder helper, NotifyBean item) {
        LinearLayout mllFeedback = helper.getView(R.id.ll_feedback);
        TextView mtvLeaveStatus = helper.getView(R.id.tv_leave_status);
        View mViewDividerLine = helper.getView(R.id.view_divider_line);
        LinearLayout mllItemContainer = helper.getView(R.id.ll_item_container);
        TextView mtvFeedbackContent = helper.getView(R.id.tv_feedback_content);
        TextView mtvFeedbackBtn = helper.getView(R.id.tv_feedback_btn);
        LinearLayout mllCoursePoints = helper.getView(R.id.ll_course_points);
        TextView mtvCoursePoints = helper.getView(R.id.tv_course_points);
        ImageView miCoursePoints = helper.getView(R.id.iv_course_points);
        if (item != null) {
            String content = item.getContent();
            List<String> name = new ArrayList<String>();
            List<String> details = new ArrayList<String>();
            // Lines are split on "\n" and labels on the full-width colon "："; content must not be
            // null. Example: "Teacher：Li\nbring a bag\nRoom：" gives names [Teacher, Room] and
            // details ["Li,bring a bag", the nothing string], because "Room：".split drops the
            // trailing empty part and leaves length 1.
            String[] split = content.split("\n");
            boolean hasCoursePoints = false;
            // Hidden first so a reused holder never keeps the entry from a previous item.
            mllCoursePoints.setVisibility(View.GONE);
            for (int i = 0; i < split.length; i++) {
                Log.e(TAG, "s:" + split[i]);
                Log.e(TAG, "name:" + split[i].split("：")[0]);


                if (split[i].contains("：")) {
                    if (split[i].split("：").length > 1) {
                        // Only the text after the first colon is kept, so "a：b：c" yields "b".
                        // These lines add no row, and if several appear, the last one sets the
                        // label and the listener.
                        if(split[i].split("：")[0].equals(mContext.getString(R.string.course_points))||split[i].split("：")[0].equals(mContext.getString(R.string.homework))){
                        String coursePoints = split[i].split("：")[0]+"：";
                            // Captured by the click listener below, which passes it as the
                            // "course_points" extra.
                            String finalCoursePoint = split[i].split("：")[1];

                            // Any course-points or homework line keeps the entry visible for this
                            // item.
                            hasCoursePoints = true;
                            mllCoursePoints.setVisibility(View.VISIBLE);

                            mtvCoursePoints.setText(coursePoints);
                            mllCoursePoints.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("course_points", finalCoursePoint);
                                    ActivityGoUtils.getInstance().readyGo(mContext, CoursePointsActivity.class, bundle);
                                }
                            });

                        }else{
                            mllCoursePoints.setVisibility(hasCoursePoints ? View.VISIBLE : View.GONE);

                            name.add(split[i].split("：")[0]);
                            details.add(split[i].split("：")[1]);
                        }
                        Log.e(TAG, "detail:" + split[i].split("：")[1]);
                    } else {
                        mllCoursePoints.setVisibility(hasCoursePoints ? View.VISIBLE : View.GONE);
                        name.add(split[i].split("：")[0]);
                        details.add(mContext.getString(R.string.nothing));
                    }
                } else {
                    // A line without a separator continues the previous detail
                    if (details.size() > 0) {
                        // A continuation after a course-points line joins the previous ordinary
                        // row, because course-points lines add no detail; continuation lines
                        // before any row are dropped.
                        details.set(details.size() - 1, details.get(details.size() - 1) + "," + split[i]);
                    }

                }


            }
            // Rows from the previous bind are removed, otherwise reused holders would stack rows
            // from several items.
            mllItemContainer.removeAllViews();
            int position = 0;

            // name and details grow in step, so index i pairs each label with its value, and rows
            // keep the order of the text.
            for (int i = 0; i < name.size(); i++) {
                View view  = View.inflate(mContext, R.layout.item_single_notify, null);
                TextView mtvName = (TextView) view.findViewById(R.id.tv_single_item_name_notify);
                TextView mtvContent = (TextView) view.findViewById(R.id.tv_single_item_notify);
                mtvName.setText(name.get(i) + "：");
                mtvContent.setText(details.get(i));
                mllItemContainer.addView(view, position);
                position += 1;
            }

            if (item.getType().equals("7")) {
                for (int i = 0; i < split.length-1; i++) {
                    Log.e(TAG, "s:" + split[i]);
                }
            } else {
                for (int i = 0; i < split.length; i++) {
                    Log.e(TAG, "s:" + split[i]);

                }
            }
            helper.setText(R.id.tv_title_notify, item.getTitle());

            // An existing parent comment is shown with the button hidden; otherwise the button is
            // shown so one can be added.
            if (item.getType().equals("2") || item.getType().equals("8")) {
                mllFeedback.setVisibility(View.VISIBLE);
                mViewDividerLine.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getParents_comment())) {
                    mtvFeedbackBtn.setVisibility(View.GONE);
                    mtvFeedbackContent.setText(item.getParents_comment());
                } else {
                    mtvFeedbackBtn.setVisibility(View.VISIBLE);
                    mtvFeedbackContent.setText(item.getParents_comment());
                }

            } else {
                mllFeedback.setVisibility(View.GONE);
                mViewDividerLine.setVisibility(View.GONE);
            }

            // The leave-status label appears only for type "7".
            if (item.getType().equals("7")) {
                mtvLeaveStatus.setVisibility(View.VISIBLE);
            }else{
                mtvLeaveStatus.setVisibility(View.GONE);
            }

            // Set again on every bind so the listener refers to this item and these views rather
            // than those of the holder's previous item.
            helper.getView(R.id.tv_feedback_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogUtil.showEditDialog(mContext.getString(R.string.advice_feedback), mContext.getString(R.string.input_tips));
                    dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            // Only position 1 sends the trimmed text; other positions do nothing
                            // here.
                            if (position == 1) {
                                String content = dialogUtil.edit.getText().toString().trim();
                                Log.e(TAG, "content:" + content);
                                addFeedBack(content, mtvFeedbackContent, mtvFeedbackBtn, item.getSchool_id(), item.getStudent_course_id(), item);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends the comment for one item and, on success, updates both the bean and the given views;
     * updating the bean keeps the comment when the card is bound again.
     */
    private void addFeedBack(final String content, final TextView mtvFeedbackContent, TextView mtvFeedbackBtn, String school_id, String student_course_id, NotifyBean item) {
        final JSONObject params = new JSONObject();
        String action = "MCcommentAdd";
        // The signed-in user's account from UserManage is sent as "mobile".
        String mobile = UserManage.instance().getUserInfoBean().getAccount();
        String schoolId = school_id;
        String course_id = student_course_id;
        String comment = content;

        try {
            params.put("action", action);
            params.put("mobile", mobile);
            params.put("school_id", schoolId);
            params.put("course_id", course_id);
            params.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            // Returning here means no request is sent when a parameter cannot be added.
            return;
        }
        // One Volley queue is created on first use and reused afterwards.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        // The JSON object is appended to the course endpoint as text, so all five parameters
        // travel in the URL.
        String url = HttpClient.HTTPREQUEST_COURSE + params.toString();
        Log.e(TAG, "url:" + url);

        MyRequest stringRequest = new MyRequest(url,
                response -> {
                    // Only result code 200 counts as success; any other code shows the server's
                    // description as a toast, and a network error shows the unknown-error message.
                    int code = jsonHandlerUtils.getResultCode(response);
                    if (code == 200) {
                        Log.e(TAG, "response:" + response);
                        item.setParents_comment(content);
                        mtvFeedbackContent.setText(content);
                        mtvFeedbackBtn.setVisibility(View.GONE);
                        ToastUtils.show("成功");
                    } else {
                        Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                }, error -> ToastUtils.show(R.string.unknown_error));
        mQueue.add(stringRequest);
    }
}

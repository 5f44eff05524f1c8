/*
 * Binds each notification to a list row. It splits the content into lines and turns each
 * "name：detail" line into its own inflated sub-row. Lines named 课程要点 or 作业 go instead to a
 * separate row, and tapping that row opens CoursePointsActivity. Types "2" and "8" show a feedback
 * area, where a button opens an edit dialog. Confirming the dialog calls addFeedBack, which sends
 * the text through a Volley queue created on first use and fills the row's feedback views when the
 * result code is 200.
 */
package com.galdavik.mychild.adapter;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galdavik.lib.bean.NotifyBean;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.request.JsonHandlerUtils;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.CoursePointsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyAdapter extends BaseQuickAdapter<NotifyBean, BaseViewHolder> {
    /**
     * The hosting activity, used to inflate sub-rows, create the dialog, build the request queue
     * and start activities.
     */
    private FragmentActivity mContext;
    JsonHandlerUtils jsonHandlerUtils = new JsonHandlerUtils();
    /**
     * Created once in the constructor and shared by the feedback button of every row.
     */
    private DialogUtil dialogUtil;
    /**
     * Stays null until the first addFeedBack call.
     */
    private RequestQueue requestQueue;

    public NotifyAdapter(FragmentActivity mContext, @Nullable List<NotifyBean> mList) {
        super(R.layout.item_notify_single_line, mList);
        this.mContext = mContext;
        dialogUtil = new DialogUtil(mContext);
    }

    @Override
    protected void convert(BaseViewHolder helper, NotifyBean item) {
        LinearLayout mllFeedback = helper.getView(R.id.ll_feedback);
        TextView mtvLeaveStatus = helper.getView(R.id.tv_leave_status);
        View view = helper.getView(R.id.view_divider_line);
        LinearLayout mllItemContainer = helper.getView(R.id.ll_item_container);
        TextView mtvFeedbackContent = helper.getView(R.id.tv_feedback_content);
        TextView mtvFeedbackBtn = helper.getView(R.id.tv_feedback_btn);
        LinearLayout mllCoursePoints = helper.getView(R.id.ll_course_points);
        TextView mtvCoursePoints = helper.getView(R.id.tv_course_points);
        ImageView mivCoursePoints = helper.getView(R.id.iv_course_points);

        // The views above are looked up first, but a null item returns before any of them is
        // changed, so the row keeps what it last showed.
        if (item == null)
            return;
        String content = item.getContent();
        // These are parallel lists: entry i of list_name pairs with entry i of list_detail and
        // becomes one sub-row.
        List<String> list_name = new ArrayList<>();
        List<String> list_detail = new ArrayList<>();
        // Content must not be null, since split is called on it directly.
        String[] split = content.split("\n");
        // Hidden before the loop so a recycled row does not keep the course points row; only a
        // matching line shows it again.
        mllCoursePoints.setVisibility(View.GONE);
        for (int i = 0; i < split.length; i++) {
            Log.e(TAG, "s:" + split[i]);
            Log.e(TAG, "name:" + split[i].split("：")[0]);
            if (split[i].contains("：")) {
                // String.split drops trailing empty strings, so "作业：" gives length 1 and takes the
                // else branch. A listed row keeps all text after the first colon, so "时间：10：30"
                // becomes name "时间" and detail "10：30".
                if (split[i].split("：").length > 1) {
                    // Only an exact name of 课程要点 or 作业 goes to the course points row; such lines
                    // are not added to the two lists.
                    if (split[i].split("：")[0].equals("课程要点") || split[i].split("：")[0].equals("作业")) {
                        String finalCoursePoint1 = split[i].split("：")[0] + "：";
                        // Only the second piece is kept: "课程要点：a：b" passes "a" to the activity,
                        // unlike the substring used for other pairs.
                        String finalCoursePoint = split[i].split("：")[1];
                        mllCoursePoints.setVisibility(View.VISIBLE);
                        mtvCoursePoints.setText(finalCoursePoint1);
                        // The listener captures this line's text, so when both names appear, the
                        // later line sets the label and the text sent on click.
                        mllCoursePoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("course_points", finalCoursePoint);
                                ActivityGoUtils.getInstance().readyGo(mContext, CoursePointsActivity.class,bundle);
                            }
                        });
                    } else {
                        // Other pairs leave the course points row as it is.
                        list_name.add(split[i].split("：")[0]);
                        list_detail.add(split[i].substring(split[i].indexOf("：") + 1));
                    }
                    Log.e(TAG, "detail:" + split[i].split("：")[1]);
                } else {
                    // A name with nothing after the colon is shown with "无" as its detail.
                    list_name.add(split[i].split("：")[0]);
                    list_detail.add("无");
                }
            } else {
                // A line without a full-width colon continues the last listed detail. For example,
                // "备注：带水" followed by "带伞" gives "带水,带伞". Such lines are dropped when no pair has
                // been listed yet, and after a course points line they join the pair before it.
                if (list_detail.size() > 0) {
                    int index = list_detail.size() - 1;
                    String tempDetail = list_detail.get(index);
                    tempDetail = tempDetail + "," + split[i];
                    list_detail.set(index, tempDetail);
                }
            }
        }
        // The row may be recycled with sub-rows from an earlier item, so they are cleared before
        // new ones are added.
        mllItemContainer.removeAllViews();
        // viewPost always equals i, so sub-rows are added in the order of the lines.
        int viewPost = 0;
        for (int i = 0; i < list_name.size(); i++) {
            View view_Item = View.inflate(mContext, R.layout.item_single_notify, null);
            TextView mtvSingleName = view_Item.findViewById(R.id.tv_single_item_name_notify);
            TextView mtvSingleContent = view_Item.findViewById(R.id.tv_single_item_notify);
            mtvSingleName.setText(list_name.get(i) + "：");
            mtvSingleContent.setText(list_detail.get(i));
            mllItemContainer.addView(view_Item, viewPost);
            viewPost++;
        }
        // Both branches only write log lines; for type "7" the last content line is left out of
        // the log.
        if (item.getType().equals("7")) {
            for (int i = 0; i < split.length - 1; i++) {
                Log.e(TAG, "s:" + split[i]);
            }
        } else {
            for (int i = 0; i < split.length; i++) {
                Log.e(TAG, "s:" + split[i]);
            }
        }
        helper.setText(R.id.tv_title_notify, item.getTitle());
        if (item.getType().equals("2") || item.getType().equals("8")) {
            mllFeedback.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // With a comment already stored, only the text is shown. Otherwise the button is shown
            // and the text view gets the empty or null comment.
            if (!TextUtils.isEmpty(item.getParents_comment())) {
                mtvFeedbackBtn.setVisibility(View.GONE);
                mtvFeedbackContent.setText(item.getParents_comment());
            } else {
                mtvFeedbackBtn.setVisibility(View.VISIBLE);
                mtvFeedbackContent.setText(item.getParents_comment());
            }
        } else {
            mllFeedback.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        if (item.getType().equals("7")) {
            mtvLeaveStatus.setVisibility(View.VISIBLE);
        } else {
            mtvLeaveStatus.setVisibility(View.GONE);
        }
        TextView mtvFeedbackBtn1 = mtvFeedbackBtn;
        TextView mtvFeedbackContent1 = mtvFeedbackContent;
        // Set on every bind whether or not the feedback area is visible; the item is captured for
        // its school and course ids.
        helper.getView(R.id.tv_feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtil.showEditDialog("意见反馈", "请输入");
                dialogUtil.setOnItemClickListener(new DialogUtil.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Only position 1 sends feedback; any other position does nothing here.
                        if (position == 1) {
                            // The text is trimmed but not checked, so empty text is still sent.
                            String content = dialogUtil.edit.getText().toString().trim();
                            Log.e(TAG, "content:" + content);
                            addFeedBack(content, mtvFeedbackContent1, mtvFeedbackBtn1, item.getSchool_id(), item.getStudent_course_id());
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the request body from the logged-in account, the school and course ids and the
     * comment. The two views belong to the row that opened the dialog and are updated only on
     * success.
     */
    private void addFeedBack(String content, TextView mtvFeedbackContent, TextView mtvFeedbackBtn, String school_id, String course_id) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("action", "MCcommentAdd");
            jsonObject.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            jsonObject.put("school_id", school_id);
            jsonObject.put("course_id", course_id);
            jsonObject.put("comment", content);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // One request queue is created on first use and shared by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        // The whole JSON object is URI-encoded into one query parameter.
        String url = "http://api.service.example/?param=" + Uri.encode(jsonObject.toString());
        Log.e(TAG, "url:" + url);
        MyRequest request = new MyRequest(url,
                response -> {
                    // The result code is read by JsonHandlerUtils. A code of 200 writes the
                    // comment into the row and hides its button, and any other code shows the
                    // description from the response.
                    int result = jsonHandlerUtils.getResultCode(response);
                    if (result == 200) {
                        Log.e(TAG, "response:" + response);
                        mtvFeedbackContent.setText(content);
                        mtvFeedbackBtn.setVisibility(View.GONE);
                        ToastUtils.show("成功");
                    } else {
                        Toast.makeText(mContext, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> ToastUtils.show(R.string.unknown_error));
        requestQueue.add(request);
    }
}

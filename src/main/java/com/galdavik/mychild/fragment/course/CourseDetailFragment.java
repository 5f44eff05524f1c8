/*
 * Shows one lesson's record, identified by course_id and school_id from the host activity's
 * intent. It also lets a parent submit a comment and links to course points, audio homework and
 * camera capture. initView binds the views, registers this fragment as the click and refresh
 * listener, and loads the record through initData; pull-to-refresh repeats initData. The parsed
 * CourseDetailManager object sets the text fields, and its is_sign and leave_handle_status values
 * choose which sections are visible. That object stays in courseDetailManager, where the comment
 * tabs read it. Both requests go through one Volley queue, built on first use on the application
 * context and stopped in onDestroy.
 */
package com.galdavik.mychild.fragment.course;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureConfig;
import com.galdavik.lib.base.BaseMvpFragment;
import com.galdavik.lib.manage.CourseDetailManager;
import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.lib.volley.MyRequest;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.course.AudioHomeworkActivity;
import com.galdavik.mychild.activity.course.CoursePointsActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the submit button, both comment tabs, the course-points row and
 * both homework buttons. It is also the refresh and load-more listener.
 */
public class CourseDetailFragment extends BaseMvpFragment implements View.OnClickListener, OnRefreshLoadmoreListener {
    private static final String TAG = "CourseDetailFragment";
    private TextView mTvStudentName;
    private TextView mTvMakeUpLessonArrange;
    private TextView mTvMakeUpLessonTime;
    private TextView mTvMakeUpLessonTeacher;
    private TextView mTvMakeUpLessonAddress;
    private TextView mTvClassHour;
    private TextView mTvCourseStatus;
    private TextView mTvHomework;
    //实际数据获取用的
    private String courseId;
    private TextView mTvCourseContent;
    private TextView mtvClassTime;
    private TextView mTvTeacherName;
    private TextView tvPhoto;
    private TextView tvAudio;
    private TextView mTvAddress;
    private TextView mTvTeacherComment;
    private TextView mTvParentComment;
    private TextView mTvSubmit;
    private TextView mTvTabParent;
    private TextView mTvTabTeacher;
    private EditText mEtCommentResponse;
    private LinearLayout mLlTeacherComment;
    private LinearLayout mLlCoursePoints;
    private LinearLayout mLlMakeUpClassTime;
    private LinearLayout mLlMakeUpClassTeacher;
    private LinearLayout mLlMakeUpClassAddress;
    private LinearLayout mLlMakeUpArrange;
    private LinearLayout mLlHomework;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Last parsed lesson record. It stays null until a successful response, and the parent-comment
     * tab checks for that.
     */
    CourseDetailManager courseDetailManager;
    /**
     * Lesson content text passed to CoursePointsActivity. It is null until a record loads.
     */
    private String coursePoints;
    private String schoolId;
    private RequestQueue mRequestQueue;
    /**
     * Request code sent with the permission request in openCamera.
     */
    private final int GET_PERMISSION_REQUEST = 100;


    public static CourseDetailFragment newInstance() {

        Bundle args = new Bundle();

        CourseDetailFragment fragment = new CourseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_course_detail;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initView(View view) {
        //获取跳转过来传过来的id
        courseId = _mActivity.getIntent().getStringExtra("course_id");
        // getStringExtra returns null when the extra is absent. JSONObject.put with a null value
        // removes the key, so school_id is then left out of the request.
        schoolId = _mActivity.getIntent().getStringExtra("school_id");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mTvStudentName = view.findViewById(R.id.tv_student_name);
        mTvCourseContent = view.findViewById(R.id.tv_class_content);
        mtvClassTime = view.findViewById(R.id.tv_class_time);
        mTvTeacherName = view.findViewById(R.id.tv_teacher_name);
        mTvAddress = view.findViewById(R.id.class_address);
        mTvCourseStatus = view.findViewById(R.id.class_state);
        mTvClassHour = view.findViewById(R.id.tv_deducted_class_time);
        mLlCoursePoints = view.findViewById(R.id.ll_course_points);
        mTvMakeUpLessonArrange = view.findViewById(R.id.tv_make_up_class_arrange);
        mTvMakeUpLessonTime = view.findViewById(R.id.tv_make_up_class_time);
        mTvMakeUpLessonTeacher = view.findViewById(R.id.tv_make_up_class_teacher);
        mTvMakeUpLessonAddress = view.findViewById(R.id.tv_make_up_class_address);
        mTvTeacherComment = view.findViewById(R.id.tv_teacher_comment);
        mTvParentComment = view.findViewById(R.id.tv_parent_feedback);
        mEtCommentResponse = view.findViewById(R.id.et_comment_back);
        mLlTeacherComment = view.findViewById(R.id.ll_teacher_comment);
        mLlMakeUpClassTime = view.findViewById(R.id.ll_make_up_class_time);
        mLlMakeUpClassTeacher = view.findViewById(R.id.ll_make_up_class_teacher);
        mLlMakeUpClassAddress = view.findViewById(R.id.ll_make_up_class_address);
        mLlMakeUpArrange = view.findViewById(R.id.ll_make_up_class);
        mTvTabParent = view.findViewById(R.id.tv_tab_parent_comment);
        mTvTabTeacher = view.findViewById(R.id.tv_tab_teacher_comment);
        mTvSubmit = view.findViewById(R.id.tv_submit);
        mLlHomework = view.findViewById(R.id.ll_homework);
        mTvHomework = view.findViewById(R.id.tv_homework);
        tvAudio = view.findViewById(R.id.tv_audio);
        tvPhoto = view.findViewById(R.id.tv_photo);
        // Listeners are registered before the first load, so a refresh gesture during that load
        // also reaches onRefresh.
        listenerEvent();
        initData();
    }

    private void listenerEvent() {
        mTvSubmit.setOnClickListener(this);
        mTvTabTeacher.setOnClickListener(this);
        mTvTabParent.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshLoadmoreListener(this);
        mLlCoursePoints.setOnClickListener(this);
        tvAudio.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);

    }

    /**
     * Sends the MCcourseDetail request for courseId and schoolId, then fills the views from the
     * result. Every path ends the refresh spinner except a successful response that parses to
     * null.
     */
    private void initData() {

        JSONObject object = new JSONObject();

        try {
            object.put("action", "MCcourseDetail");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("school_id", schoolId);
            object.put("course_id", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            // Ends the refresh spinner even though no request was sent.
            swipeRefreshLayout.finishRefresh();
            return;
        }
        RequestQueue queue = getRequestQueue();
        String url = "https://api.school-app.example/?param=" + object.toString();

        queue.add(new MyRequest(url, response -> {

            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                // The field briefly holds the singleton and is then replaced by the Gson-built
                // instance, so afterwards it refers to the parsed object and not to
                // CourseDetailManager.getInstance().
                courseDetailManager = CourseDetailManager.getInstance();
                CourseDetailManager courseDetailManage = gson.fromJson(jsonHandlerUtils.toJsonObjectResult(response).toString(),
                        new TypeToken<CourseDetailManager>() {
                        }.getType());
                courseDetailManager = courseDetailManage;
                if (null != courseDetailManager) {
                    // is_sign "0" marks absent, "1" on leave and "2" signed in. Any other value
                    // leaves the status text and section visibility as they were, and the fields
                    // below are still filled.
                    if (courseDetailManager.getIs_sign().equals("0")) {
                        mTvCourseStatus.setText("已缺席");
                        mLlTeacherComment.setVisibility(View.GONE);
                        mLlMakeUpArrange.setVisibility(View.GONE);
                        mLlHomework.setVisibility(View.GONE);
                    } else if (courseDetailManager.getIs_sign().equals("1")) {
                        mTvCourseStatus.setText("已请假");
                        mLlTeacherComment.setVisibility(View.GONE);
                        mLlMakeUpArrange.setVisibility(View.VISIBLE);
                        mLlHomework.setVisibility(View.GONE);
                        // For a leave, handle status "1" means no make-up is needed and "2" shows
                        // the make-up time, teacher and address rows. Any other value shows the
                        // not-yet-arranged text with those rows hidden.
                        if (courseDetailManager.getLeave_handle_status().equals("1")) {
                            mTvMakeUpLessonArrange.setText("无需补课");
                            mLlMakeUpClassTime.setVisibility(View.GONE);
                            mLlMakeUpClassTeacher.setVisibility(View.GONE);
                            mLlMakeUpClassAddress.setVisibility(View.GONE);
                        } else if (courseDetailManager.getLeave_handle_status().equals("2")) {
                            mTvMakeUpLessonArrange.setText("安排补课");
                            mLlMakeUpClassTime.setVisibility(View.VISIBLE);
                            mLlMakeUpClassTeacher.setVisibility(View.VISIBLE);
                            mLlMakeUpClassAddress.setVisibility(View.VISIBLE);
                        } else {
                            mTvMakeUpLessonArrange.setText("尚未安排");
                            mLlMakeUpClassTime.setVisibility(View.GONE);
                            mLlMakeUpClassTeacher.setVisibility(View.GONE);
                            mLlMakeUpClassAddress.setVisibility(View.GONE);
                        }
                    } else if (courseDetailManager.getIs_sign().equals("2")) {
                        mTvCourseStatus.setText("已签到");
                        mLlTeacherComment.setVisibility(View.VISIBLE);
                        mLlMakeUpArrange.setVisibility(View.GONE);
                        mLlHomework.setVisibility(View.VISIBLE);
                    }
                    // These fields are set whatever the status, so hidden sections also carry the
                    // latest text.
                    mTvStudentName.setText(courseDetailManager.getStudent_name());
                    mTvCourseContent.setText(courseDetailManager.getCourse_name());
                    mtvClassTime.setText(courseDetailManager.getClass_time());
                    mTvTeacherName.setText(courseDetailManager.getTeacher());
                    mTvAddress.setText(courseDetailManager.getAddress());
                    mTvClassHour.setText(courseDetailManager.getClass_hour());
                    coursePoints = courseDetailManager.getCourse_content();
                    mTvMakeUpLessonTime.setText(courseDetailManager.getLeave_class_time());
                    mTvMakeUpLessonTeacher.setText(courseDetailManager.getLeave_teacher());
                    mTvMakeUpLessonAddress.setText(courseDetailManager.getLeave_address());
                    mTvTeacherComment.setText(courseDetailManager.getTeacher_comment());
                    mTvParentComment.setText(courseDetailManager.getParents_comment());
                    mTvHomework.setText(courseDetailManager.getHomework());
                    // Signals a successful refresh. The failure paths below pass false.
                    swipeRefreshLayout.finishRefresh(true);
                }
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT)
                        .show();
                swipeRefreshLayout.finishRefresh(false);
            }
        }, error -> {
            ToastUtils.show(R.string.unknown_error);
            swipeRefreshLayout.finishRefresh(false);
        }));
    }

    @Override
    protected void initLogic() {
        setTitle("已完成课程");
        showBackButton(R.mipmap.icon_black_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_tab_parent_comment:
                mTvTabParent.setTextColor(getResources().getColor(R.color.theme));
                mTvTabTeacher.setTextColor(getResources().getColor(R.color.c_333333));
                // Before a record loads, tapping this tab only changes the tab colours and leaves
                // section visibility unchanged.
                if (null != courseDetailManager) {
                    // An existing parent comment is shown read-only. Otherwise the input box and
                    // submit button are shown so one can be written.
                    if (!TextUtils.isEmpty(courseDetailManager.getParents_comment())) {
                        mTvParentComment.setVisibility(View.VISIBLE);
                        mTvTeacherComment.setVisibility(View.GONE);
                        mEtCommentResponse.setVisibility(View.GONE);
                        mTvSubmit.setVisibility(View.GONE);
                    } else {
                        mTvParentComment.setVisibility(View.GONE);
                        mTvTeacherComment.setVisibility(View.GONE);
                        mEtCommentResponse.setVisibility(View.VISIBLE);
                        mTvSubmit.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_tab_teacher_comment:
                mTvTabParent.setTextColor(getResources().getColor(R.color.c_333333));
                mTvTabTeacher.setTextColor(getResources().getColor(R.color.theme));
                // The teacher tab always shows the teacher comment and hides the input box and
                // submit button, whether or not a record has loaded.
                mTvParentComment.setVisibility(View.GONE);
                mTvTeacherComment.setVisibility(View.VISIBLE);
                mEtCommentResponse.setVisibility(View.GONE);
                mTvSubmit.setVisibility(View.GONE);
                break;
            case R.id.ll_course_points:
                Bundle mBundle = new Bundle();
                // coursePoints is null if no record has loaded yet, and the extra is then put as
                // null.
                mBundle.putString("course_points", coursePoints);
                ActivityGoUtils.getInstance().readyGo(_mActivity, CoursePointsActivity.class, mBundle);
                break;
            case R.id.tv_photo:
                openCamera();
                break;
            case R.id.tv_audio:
                // Opens the audio homework screen without passing courseId or schoolId.
                ActivityGoUtils.getInstance().readyGo(_mActivity, AudioHomeworkActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the input box text as a comment on this lesson; empty text is sent as an empty
     * comment. Success only shows a toast, and the record is not reloaded, so the parent-comment
     * tab keeps its old state until a refresh.
     */
    private void submit() {
        JSONObject object = new JSONObject();

        try {
            object.put("action", "MCcommentAdd");
            object.put("mobile", UserManage.instance().getUserInfoBean().getAccount());
            object.put("school_id", schoolId);
            object.put("course_id", courseId);
            object.put("comment", mEtCommentResponse.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.unknown_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        RequestQueue queue = getRequestQueue();
        // Uri.encode percent-encodes the whole JSON text, for example a space becomes %20, so a
        // typed comment stays inside the single param value.
        String url = "https://api.school-app.example/?param=" + Uri.encode(object.toString());

        queue.add(new MyRequest(url, response -> {

            if (jsonHandlerUtils.getResultCode(response) == 200) {
                Log.e(TAG, "response:" + response);
                ToastUtils.show("成功");
            } else {
                Toast.makeText(_mActivity, jsonHandlerUtils.toDescription(response), Toast.LENGTH_SHORT)
                        .show();
            }
        }, error -> ToastUtils.show(R.string.unknown_error)));

    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more is closed at once because the record has only one page.
        swipeRefreshLayout.finishLoadmore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the same lesson with the same ids.
        initData();
    }

    /**
     * Builds the queue on first use from the application context, so the queue does not hold a
     * reference to the activity. Both initData and submit share it.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(_mActivity.getApplicationContext());
        }
        return mRequestQueue;
    }

    @Override
    public void onDestroy() {
        // Stops pending dispatch and clears the field so a later request builds a new queue.
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    /**
     * From API 23 on, the camera opens only when storage, audio and camera permissions are all
     * granted. Otherwise all three are requested and this call returns without opening the camera,
     * so a later tap checks again. Below API 23 these permissions are granted at install, and the
     * camera opens directly.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(_mActivity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(_mActivity, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(_mActivity, CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // ofAll allows either a photo or a video, and video recording is capped at 11
                // seconds. The result is returned to the activity under
                // PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(_mActivity)
                        .openCamera(PictureMimeType.ofAll())
                        .recordVideoSecond(11)
                        .forResult(PictureConfig.CHOOSE_REQUEST, "2");
            } else {
                //请求权限//一次请求多个权限, 如果未授予的权限则会申请
                ActivityCompat.requestPermissions(_mActivity, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA}, GET_PERMISSION_REQUEST);
            }
        } else {
            PictureSelector.create(_mActivity)
                    .openCamera(PictureMimeType.ofAll())
                    .recordVideoSecond(11)
                    .forResult(PictureConfig.CHOOSE_REQUEST, "2");
        }
    }

}

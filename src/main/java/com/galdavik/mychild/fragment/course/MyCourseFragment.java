/*
 * Shows the parent's courses in two tabs, completed and waiting for class, plus a branch school
 * picker above them. The last chosen school is read from preferences under "selectBranchSchool"
 * when the view is built. Tapping the picker lists the schools held by BranchSchoolManager. A
 * choice updates the label, saves the school back under the same key and posts an EventBus event
 * with code 2 carrying the school. Other subscribers can then switch to the new school.
 */
package com.galdavik.mychild.fragment.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdavik.lib.base.BaseCommonFragment;
import com.galdavik.lib.base.BaseHomeFragment;
import com.galdavik.lib.bean.BranchSchoolBean;
import com.galdavik.lib.bean.CourseSelectBranchSchoolBean;
import com.galdavik.lib.dialog.DialogUtil;
import com.galdavik.lib.entity.BaseEventBusBean;
import com.galdavik.lib.manage.BranchSchoolManager;
import com.galdavik.lib.sp.Prefs;
import com.galdavik.mychild.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

// 我的课程
public class MyCourseFragment extends BaseHomeFragment implements View.OnClickListener {
    public static final String TAG = "MyCourseFragment";
    /**
     * Created in initView and used to show a notice when there are no branch schools to pick from.
     */
    DialogUtil dialogUtil;
    private LinearLayout mLlSelectSchool;
    private String[] mTitles;
    private TextView mTvSchoolName;
    private String schoolId;
    private String schoolName;
    /**
     * Both tab pages are created along with this fragment, and the same instances are handed to
     * the tab setup in initTab.
     */
    private CompletedCourseFragment completedCourseFragment = CompletedCourseFragment.newInstance();
    private WaitingForClassFragment waitingForClassFragment = WaitingForClassFragment.newInstance();
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * Shared selection bean; initView replaces it with the saved copy from preferences, which may
     * be null.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();

    /**
     * newInstance
     */
    public static MyCourseFragment newInstance() {
        Bundle args = new Bundle();
        MyCourseFragment fragment = new MyCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initPresenter() {

    }

    /**
     * 返回使用eventbus
     */
    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_course;
    }

    /**
     * 初始化标签页
     */
    @Override
    protected void initTab() {
        // Tab titles come from the course_situation string array, matched by position to the
        // completed and waiting fragments; tab 0 is selected first.
        mTitles = _mActivity.getResources().getStringArray(R.array.course_situation);
        setmFragments(new BaseCommonFragment[]{completedCourseFragment, waitingForClassFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        dialogUtil = new DialogUtil(_mActivity);
        mLlSelectSchool = (LinearLayout) view.findViewById(R.id.ll_select_school);
        mTvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        mLlSelectSchool.setOnClickListener(this);

        //读取上次选择的分校
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
            schoolId = bean.getId();
            schoolName = bean.getName();
            mTvSchoolName.setText(schoolName);
        }
        mTvSchoolName.setText(schoolName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_school: // 分校选择
                showSchool();
                break;
        }
    }

    /**
     * 显示分校
     */
    private void showSchool() {
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        List<String> schoolNameList = new ArrayList<>();
        // Null entries are skipped, and each name is added together with its bean. Keeping these
        // two lists in step means the dialog index always points at the matching school.
        final List<BranchSchoolBean> schoolList = new ArrayList<>();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean branchSchoolBean : branchSchoolBeanList) {
                if (branchSchoolBean != null) {
                    schoolNameList.add(branchSchoolBean.getName());
                    schoolList.add(branchSchoolBean);
                }
            }
        }

        if (schoolNameList.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(schoolNameList)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view,
                                                   int which, CharSequence text) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);
                                if (branchSchoolBeanList.size() > 0) {
                                    // Falls back to the shared instance when nothing was restored
                                    // from preferences in initView.
                                    if (bean == null) {
                                        bean = CourseSelectBranchSchoolBean.getInstance();
                                    }
                                    // which indexes schoolList, not branchSchoolBeanList, because
                                    // null entries were left out of the names shown.
                                    BranchSchoolBean selected = schoolList.get(which);
                                    bean.setId(selected.getId());
                                    bean.setName(selected.getName());
                                    bean.setPhone(selected.getPhone());
                                    bean.setAddress(selected.getAddress());
                                    bean.setMylife_user_id(selected.getMylife_user_id());
                                    //保存选择并通知切换分校
                                    Prefs.putObject("selectBranchSchool", bean);
                                    // Event code 2 carries the newly selected school to any
                                    // EventBus subscriber.
                                    EventBus.getDefault().post(new BaseEventBusBean<>(2, bean));
                                }
                            }
                            return false;
                        }
                    })
                    .show();
        } else {
            // Reached when the manager's list is empty or holds only null entries.
            dialogUtil.showTextDialog("请选择分校", "暂无分校", "取消", "确定");
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    protected void onTabSelect(int position) {

    }
}

/*
 * Hosts a two-tab course page, completed and waiting, with a header row for choosing a branch
 * school. When the view is created, the last choice is read back from Prefs under
 * "selectBranchSchool" and its name is shown. Tapping the header lists the non-null schools from
 * BranchSchoolManager. A pick is copied into the selection bean, saved under the same key and
 * posted on EventBus, so the choice is kept across visits. With no school to list, a text dialog
 * is shown instead.
 */
package com.galdavik.mychild_tw.fragment.course;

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
import com.galdavik.mychild_tw.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyCourseFragment extends BaseHomeFragment implements View.OnClickListener {

    public static final String TAG = "MyCourseFragment";
    /**
     * Both child fragments are created along with this one and handed to the base class in
     * initTab.
     */
    private CompletedCourseFragment completedCourseFragment = CompletedCourseFragment.newInstance();//已完成
    private WaitingForClassFragment waitingForClassFragment = WaitingForClassFragment.newInstance();
    private String[] mTitles;
    private String schoolId;
    private String schoolName;
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * Overwritten in initView by the value read from Prefs, which can be null. The selection
     * callback falls back to getInstance in that case.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();
    private LinearLayout mLlSelectSchool;
    private TextView mTvSchoolName;

    DialogUtil dialogUtil;

    public static MyCourseFragment newInstance() {
        Bundle args = new Bundle();
        MyCourseFragment fragment = new MyCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_course;
    }

    @Override
    protected void immersionInit() {

    }

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.course_situation);
        // Titles from course_situation are paired by position with this array, so tab 0, chosen
        // first, is the completed-course fragment.
        setmFragments(new BaseCommonFragment[]{completedCourseFragment, waitingForClassFragment});
        setmTitles(mTitles);
        setInitChooseTab(0);

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        dialogUtil = new DialogUtil(_mActivity);
        mLlSelectSchool = view.findViewById(R.id.ll_select_school);
        mTvSchoolName = view.findViewById(R.id.tv_school_name);
        mLlSelectSchool.setOnClickListener(this);
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);

        if (bean != null) {
            schoolId = bean.getId();
            schoolName = bean.getName();
            mTvSchoolName.setText(schoolName);
        }

        // Runs whether or not a saved selection was found; with none, schoolName is still null and
        // the label shows empty text.
        mTvSchoolName.setText(schoolName);


    }

    @Override
    protected void initLogic() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void onTabReselect(int pos) {

    }

    @Override
    protected void onTabSelect(int pos) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_school:
                showSchool();
                break;
        }
    }

    /**
     * The manager's list is copied into two parallel lists with null entries skipped, so a dialog
     * index points to the same school in both. For example, [A, null, B] gives names [A, B] and
     * beans [A, B], and picking index 1 selects B.
     */
    private void showSchool() {
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        List<String> schoolNameList = new ArrayList<>();
        List<BranchSchoolBean> namedSchoolList = new ArrayList<>();
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean branchSchoolBean : branchSchoolBeanList) {
                if (null != branchSchoolBean) {
                    schoolNameList.add(branchSchoolBean.getName());
                    namedSchoolList.add(branchSchoolBean);
                }
            }
        }
        // Replaced by the filtered list so the callback's which index lines up with the names
        // shown.
        branchSchoolBeanList = namedSchoolList;
        if (schoolNameList.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title(getString(R.string.please_select_school))
                    .items(schoolNameList)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            dialog.dismiss();
                            // The label and the saved selection change only when the picked text
                            // is non-empty.
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);
                                if (branchSchoolBeanList.size() > 0) {
                                    if (bean == null) {
                                        bean = CourseSelectBranchSchoolBean.getInstance();
                                    }
                                    bean.setId(branchSchoolBeanList.get(which).getId());
                                    bean.setName(branchSchoolBeanList.get(which).getName());
                                    bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                    bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                    bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                    // Saved under the same key initView reads, so the next time
                                    // the page is opened the choice comes back.
                                    Prefs.putObject("selectBranchSchool", bean);
                                    //更新选中分校
                                    EventBus.getDefault().post(new BaseEventBusBean<CourseSelectBranchSchoolBean>(2, bean));
                                }

                            }
                            return false;
                        }
                    })
                    .show();

        } else {
            // Shown when the manager has no non-null school to list.
            dialogUtil.showTextDialog(getString(R.string.please_select_branch_school), getString(R.string.no_branch_school),
                    getString(R.string.cancel), getString(R.string.ensure));
        }

    }


}

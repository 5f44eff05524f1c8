/*
 * Lets the user pick a branch school and phone it. initView restores the choice last saved under
 * "selectBranchSchool" into the cached fields and the three TextViews. Tapping the selector row
 * runs showSchool, which lists the branches held by BranchSchoolManager. When one is picked,
 * showSchool updates the views and fields, saves the choice back to Prefs and posts a code-3
 * EventBus event carrying homeId. Tapping the contact view dials whatever number the phone
 * TextView shows, so a restored choice and a new pick both feed the call.
 */
package com.galdavik.mychild_tw.fragment.course;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdavik.lib.base.BaseMvpFragment;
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

public class MySchoolFragment extends BaseMvpFragment implements View.OnClickListener {
    public static final String TAG = "MySchoolFragment";
    private LinearLayout mLlSelectSchool;
    private TextView mTvSchoolName;
    private TextView mTvSchoolAddress;
    private TextView mTvPhoneNum, mTvConnectUs;
    private String[] mTitles;
    /**
     * Refilled from BranchSchoolManager each time showSchool runs; the dialog's chosen index is
     * read against this list, so it must keep the order in which the names were listed.
     */
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    DialogUtil dialogUtil;
    private String schoolId;
    private String name;
    private String phone;
    private String address;
    /**
     * Branch user id of the current choice; it becomes the payload of the EventBus event posted
     * after a pick.
     */
    public String homeId;
    /**
     * Starts as the shared singleton, but initView replaces it with the Prefs copy, which is null
     * when nothing was saved; the selection callback falls back to the singleton in that case.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();

    /**
     * Attaches an empty argument Bundle, so there are no extras to read.
     */
    public static MySchoolFragment newInstance() {
        Bundle args = new Bundle();
        MySchoolFragment fragment = new MySchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        dialogUtil = new DialogUtil(_mActivity);
        mLlSelectSchool = view.findViewById(R.id.ll_select_school);
        mTvSchoolName = view.findViewById(R.id.tv_school_name);
        mTvSchoolAddress = view.findViewById(R.id.tv_school_address);
        mTvPhoneNum = view.findViewById(R.id.tv_connect_tel_num);
        mTvConnectUs = view.findViewById(R.id.tv_connect_us);

        mLlSelectSchool.setOnClickListener(this);
        mTvConnectUs.setOnClickListener(this);

        // When no selection was saved, the null check leaves the TextViews with their layout
        // defaults and the cached fields null.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean!=null) {
            schoolId = bean.getId();
            name = bean.getName();
            phone = bean.getPhone();
            address = bean.getAddress();
            homeId = bean.getMylife_user_id();

            mTvSchoolName.setText(name);
            mTvSchoolAddress.setText(address);
            mTvPhoneNum.setText(phone);
        }
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_school;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_school:
                showSchool();
                break;
            case R.id.tv_connect_us:
                // The tel: URI is built from the displayed text, so a shown "123" yields tel:123;
                // ACTION_CALL dials directly and therefore needs CALL_PHONE.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + mTvPhoneNum.getText().toString());
                intent.setData(data);
                // Without the permission no call is placed on this tap; a permission request is
                // sent instead.
                if (ActivityCompat.checkSelfPermission(_mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(_mActivity, new String[]{Manifest.permission.CALL_PHONE}, 1);//1 can be another integer
                }
                break;
            default:
                break;
        }
    }

    private void showSchool() {
        List<String> nameList = new ArrayList();
        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();
        // An empty manager list leaves nameList empty, which leads to the notice dialog below.
        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean b : branchSchoolBeanList) {
                nameList.add(b.getName());
            }
        }
        if (nameList.size() > 0) {
            // -1 preselects no item; which indexes nameList, and nameList was built in the same
            // order as branchSchoolBeanList, so the same index is valid there.
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(nameList)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            dialog.dismiss();
                            // An empty item name is ignored: no view, field or preference changes
                            // and no event is posted.
                            if (!TextUtils.isEmpty(text)) {
                                mTvSchoolName.setText(text);
                                mTvSchoolAddress.setText(branchSchoolBeanList.get(which).getAddress());
                                mTvPhoneNum.setText(branchSchoolBeanList.get(which).getPhone());
                                schoolId = branchSchoolBeanList.get(which).getId();
                                homeId = branchSchoolBeanList.get(which).getMylife_user_id();
                                if (bean==null){
                                    bean = CourseSelectBranchSchoolBean.getInstance();
                                }
                                // Every branch field is copied so the saved object matches the
                                // pick in full.
                                bean.setId(branchSchoolBeanList.get(which).getId());
                                bean.setName(branchSchoolBeanList.get(which).getName());
                                bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                // Saving under the same key initView reads brings this pick back
                                // the next time the view is built.
                                Prefs.putObject("selectBranchSchool", bean);
                                Log.e(TAG, "homeId:" + homeId);
                                // Code 3 tags the event for subscribers; the payload is the picked
                                // branch's user id.
                                EventBus.getDefault().post(new BaseEventBusBean<String>(3, homeId));
                            }
                            return false;
                        }
                    })
                    .show();
        } else {
            // Shown when there are no branch names, with the select-branch title, the no-branch
            // message and cancel and confirm labels.
            dialogUtil.showTextDialog(getString(R.string.please_select_branch_school), getString(R.string.no_branch_school), getString(R.string.cancel), getString(R.string.ensure));
        }
    }
}

/*
 * Shows the chosen branch school's name, address and phone above a three-tab area, and lets the
 * user pick another branch or call the shown number. initView restores the last choice saved in
 * Prefs under "selectBranchSchool". Picking a branch in showSchool updates the labels and fields,
 * saves the choice under the same key, and posts an EventBus event with code 3 that carries
 * homeId. Each of the three tab fragments is given this fragment instance when it is created.
 */
package com.galdavik.mychild.fragment.course;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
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
import com.galdavik.mychild.fragment.me.MyHomeFragment;
import com.galdavik.mychild.fragment.me.MyPhotoFragment;
import com.galdavik.mychild.fragment.me.MyVideoFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MySchoolFragment extends BaseHomeFragment implements View.OnClickListener {
    public static final String TAG = "MySchoolFragment";

    private LinearLayout mLlSelectSchool;
    private TextView mTvSchoolName;
    private TextView mTvSchoolAddress;
    private TextView mTvPhoneNum;
    private TextView mTvConnectUs;

    /**
     * Replaced by the manager's list each time showSchool runs. Dialog item positions index
     * straight into it.
     */
    private List<BranchSchoolBean> branchSchoolBeanList = new ArrayList<>();
    /**
     * These fields hold the current selection. They stay null until a saved choice is restored or
     * a branch is picked.
     */
    private String schoolId;
    private String name;
    private String address;
    private String phone;
    public String homeId;

    /**
     * initView overwrites this with the Prefs value, which can be null. The selection callback
     * then falls back to the singleton again.
     */
    CourseSelectBranchSchoolBean bean = CourseSelectBranchSchoolBean.getInstance();
    DialogUtil dialogUtil;

    public static MySchoolFragment newInstance() {

        Bundle args = new Bundle();

        MySchoolFragment fragment = new MySchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fg_my_school;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Must be created before showSchool runs, because the no-branch case uses it.
        dialogUtil = new DialogUtil(_mActivity);

        mLlSelectSchool = (LinearLayout) view.findViewById(R.id.ll_select_school);
        mTvSchoolName = (TextView) view.findViewById(R.id.tv_school_name);
        mTvSchoolAddress = (TextView) view.findViewById(R.id.tv_school_address);
        mTvPhoneNum = (TextView) view.findViewById(R.id.tv_connect_tel_num);
        mTvConnectUs = (TextView) view.findViewById(R.id.tv_connect_us);

        mLlSelectSchool.setOnClickListener(this);
        mTvConnectUs.setOnClickListener(this);

        // When nothing has been saved, getObject gives null, the labels keep their layout text,
        // and schoolId and homeId stay null.
        bean = Prefs.getObject("selectBranchSchool", CourseSelectBranchSchoolBean.class);
        if (bean != null) {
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

    private String[] mTitles;

    @Override
    protected void initTab() {
        mTitles = _mActivity.getResources().getStringArray(R.array.myschool_table_title);
        // Fragments and titles are passed as separate arrays, so keep the string array in the same
        // order as these three fragments.
        setmFragments(new BaseCommonFragment[]{MyHomeFragment.newInstance(this),
                MyPhotoFragment.newInstance(this),
                MyVideoFragment.newInstance(this)});
        setmTitles(mTitles);
        setInitChooseTab(0);
    }
    @Override
    protected void initLogic() {

    }



    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void immersionInit() {

    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void onTabSelect(int position) {

    }

    @Override
    protected void onTabReselect(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_school:   //选择学校
               showSchool();
                break;
            case R.id.tv_connect_us:   //联系我们
                // ACTION_CALL places the call without showing the dialer, so it needs CALL_PHONE.
                // The number is read from the label, so it is whatever was restored or last
                // picked.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mTvPhoneNum.getText().toString()));//直接拨打电话，同时传递电话号码
                if (ActivityCompat.checkSelfPermission(_mActivity,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                } else {

                    // Without the permission, this click only asks for it with request code 1 and
                    // does not start the call. The user has to tap again once it is granted.
                    ActivityCompat.requestPermissions(_mActivity,
                            new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
                break;
        }
    }

    /**
     * Builds the dialog items from the branch names in list order, so the chosen position `which`
     * matches the same index in branchSchoolBeanList.
     */
    private void showSchool() {

        List<String> data = new ArrayList<>();


        branchSchoolBeanList = BranchSchoolManager.getInstance().getBranchSchoolBeanList();

        if (branchSchoolBeanList.size() > 0) {
            for (BranchSchoolBean bean : branchSchoolBeanList) {
                data.add(bean.getName());
            }
        }

        if (data.size() > 0) {
            new MaterialDialog.Builder(getContext())
                    .title("请选择学校")
                    .items(data)
                    .autoDismiss(true)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which,
                                                   CharSequence text) {
                            // Closes the dialog first, whatever follows.
                            dialog.dismiss();
                            // An empty item text is ignored, so nothing changes and nothing is
                            // saved.
                            if (!TextUtils.isEmpty(text)) {

                                mTvSchoolName.setText(text);
                                mTvSchoolAddress.setText(branchSchoolBeanList.get(which).getAddress());
                                mTvPhoneNum.setText(branchSchoolBeanList.get(which).getPhone());
                                schoolId = branchSchoolBeanList.get(which).getId();
                                homeId = branchSchoolBeanList.get(which).getMylife_user_id();

                                // bean is null when initView found no saved choice.
                                if (bean == null)
                                    bean = CourseSelectBranchSchoolBean.getInstance();
                                bean.setId(branchSchoolBeanList.get(which).getId());
                                bean.setName(branchSchoolBeanList.get(which).getName());
                                bean.setPhone(branchSchoolBeanList.get(which).getPhone());
                                bean.setAddress(branchSchoolBeanList.get(which).getAddress());
                                bean.setMylife_user_id(branchSchoolBeanList.get(which).getMylife_user_id());
                                // Saving here lets the next initView restore this branch.
                                Prefs.putObject("selectBranchSchool", bean);

                               Log.e(TAG,"homeId:"+ homeId);
                                // Listeners tell this event apart by its code 3. The payload is
                                // the chosen branch's homeId string.
                                EventBus.getDefault().post(new BaseEventBusBean<String>(3, homeId));

                            }

                            return false;
                        }
                    })
                    .show();
        } else {
            // Shown when the manager has no branches, so no picker opens.
            dialogUtil.showTextDialog("请选择分校", "暂无分校", "取消", "确定");
        }

    }
}

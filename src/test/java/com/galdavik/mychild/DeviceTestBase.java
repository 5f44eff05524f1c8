package com.galdavik.mychild;

import com.galdavik.lib.manage.UserManage;

import org.junit.After;
import org.junit.Before;

/**
 * What the tests of the playing screens share: the device plays any media source as a 30 s clip, and after
 * each test the user is logged out and the app's process ends.
 */
public abstract class DeviceTestBase {

    @Before
    public void device() throws Exception {
        AppHost.mediaLoads(30000);
    }

    @After
    public void logOut() throws Exception {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
        AppHost.processEnds();
    }
}

/* Stand-in for the unserved XXPermissions (com.hjq:xxpermissions): only the members this project calls. */
package com.hjq.permissions;

import android.Manifest;

/**
 * Permission groups.
 */
public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        /** 存储权限 */
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

/* Stand-in for the unserved XXPermissions (com.hjq:xxpermissions): only the members this project calls. */
package com.hjq.permissions;

import java.util.List;

/**
 * Result of XXPermissions.request.
 */
public interface OnPermission {

    /**
     * @param granted the permissions that are granted
     * @param isAll   true when every requested permission is granted
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param denied the permissions that are denied
     * @param quick  true when at least one was denied for good ("don't ask again"), so only the
     *               settings screen can grant it
     */
    void noPermission(List<String> denied, boolean quick);
}

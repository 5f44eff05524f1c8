/*
 * Static helpers for stored users. Unlike the other operation classes, they fetch the user DAO
 * from ConfigApplication on every call instead of caching it.
 */
package com.galdavik.mychild.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.entity.User;

import java.util.List;

public class UserOperation {

    public static void addOrUpdateUser(User user){
        // A user with an existing key overwrites that row; otherwise a new row is added.
        ConfigApplication.getDaoInstant().getUserDao().insertOrReplace(user);
    }

    public static List<User> queryUserList(){
       return ConfigApplication.getDaoInstant().getUserDao().queryBuilder().list();
    }

    public static boolean deleteUserList(){
        boolean b = false;
        try {
            // Every user row is removed. The result is false only if this throws.
            ConfigApplication.getDaoInstant().getUserDao().deleteAll();
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

}

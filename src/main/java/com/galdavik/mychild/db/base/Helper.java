/*
 * Ties greenDAO's DaoMaster.OpenHelper to the fixed file name mychild.db, so every Helper opens
 * the same database.
 */
package com.galdavik.mychild.db.base;

import android.content.Context;

import com.galdavik.mychild.db.DaoMaster;

/**
 * 数据库帮助类：打开（首次创建）应用的数据库，建表由 DaoMaster.OpenHelper 完成
 */
public class Helper extends DaoMaster.OpenHelper {

    public static final String DB_NAME = "mychild.db";

    public Helper(Context context) {
        super(context, DB_NAME);
    }
}

/*
 * Static greenDAO helpers for FM search-history entries. Entries are looked up and deleted by
 * their keyword or by the entity itself. There is also a count, so callers can check the size
 * without loading the list. The delete methods catch exceptions, print them and return false.
 */
package com.galdavik.mychild.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.FMSearchHistoryDao;
import com.galdavik.mychild.db.entity.FMSearchHistory;

import java.util.List;

public class FMSearchHistoryOperation {
    private static FMSearchHistoryDao fmSearchHistoryDao = ConfigApplication.getDaoInstant().getFMSearchHistoryDao();
    public static void addData(FMSearchHistory fmSearchHistory){
        // Only a row with the same primary key is replaced; a new key adds a row.
        fmSearchHistoryDao.insertOrReplace(fmSearchHistory);
    }

    public static FMSearchHistory getData(String keyword) {
        // This returns null for an unknown keyword, and throws if the keyword is stored in more
        // than one row.
        return fmSearchHistoryDao.queryBuilder().where(FMSearchHistoryDao.Properties.Keyword.eq(keyword)).unique();
    }

    public static boolean deleteDataKeyword(String keyword) {
        boolean b = false;
        try {
            // All rows with this keyword are removed in one SQL delete. It returns true even when
            // none matched.
            fmSearchHistoryDao.queryBuilder().where(FMSearchHistoryDao
                    .Properties.Keyword.eq(keyword)).buildDelete().executeDeleteWithoutDetachingEntities();
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static List<FMSearchHistory> getListData(){
        return fmSearchHistoryDao.queryBuilder().list();
    }

    public static long count(){
        // This runs a SQL COUNT, so it avoids loading the rows that getListData would load.
        return fmSearchHistoryDao.queryBuilder().count();
    }

    public static boolean deleteData(FMSearchHistory fmSearchHistory){
        boolean b = false;
        try {
            // The entity's primary key decides which row is deleted, not its keyword.
            fmSearchHistoryDao.delete(fmSearchHistory);
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static boolean deleteListData(){
        boolean b = false;
        try {
            // This clears the whole history table.
            fmSearchHistoryDao.deleteAll();
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}

/*
 * Static greenDAO helpers for saved drafts, keyed by a Long primary key. Adding replaces an
 * existing row with the same key. The delete methods report failure by returning false instead of
 * throwing.
 */
package com.galdavik.mychild.db.operation;

import com.galdavik.mychild.application.ConfigApplication;
import com.galdavik.mychild.db.DraftDao;
import com.galdavik.mychild.db.entity.Draft;

import java.util.List;

public class DraftOperation {
    private static DraftDao draftDao = ConfigApplication.getDaoInstant().getDraftDao();
    /**
     * 新增或更新草稿信息
     */
    public static void addOrUpdateDraft(Draft draft){
        // If the draft's key already exists, the whole row is overwritten; otherwise a new row is
        // inserted.
        draftDao.insertOrReplace(draft);
    }

    /**
     * 查询草稿信息
     */
    public static Draft queryDraft(Long id){
        // This returns null when no draft has this key.
        return draftDao.load(id);
    }
    /**
     * 查询草稿列表
     */
    public static List<Draft> queryDraftList(){
        return draftDao.queryBuilder().list();
    }

    /**
     * 删除草稿列表
     */
    public static boolean deleteDraftList(){
        boolean b = false;
        try {
            // Every draft row is removed. The result is false only if greenDAO throws.
            draftDao.deleteAll();
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    /**
     * 删除草稿
     */
    public static boolean deleteDraft(Long id){
        boolean b = false;
        try {
            // An id with no row deletes nothing and still returns true.
            draftDao.deleteByKey(id);
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

}

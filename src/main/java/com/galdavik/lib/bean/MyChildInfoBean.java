/*
 * Holds a work's detail: the work itself, with author and pin fields, plus one page of its
 * comments.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:作品详情(worksDetail)
 */
public class MyChildInfoBean {

    private Works works;//作品
    /**
     * Starts empty, so a detail with no comments gives an empty list.
     */
    private List<CommentBean> comment = new ArrayList<CommentBean>();//这一页的评论

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    public List<CommentBean> getComment() {
        return comment;
    }

    public void setComment(List<CommentBean> comment) {
        this.comment = comment;
    }

    /**
     * 详情里的作品,比列表多置顶字段
     */
    public static class Works extends MyChildPublicBean {

        /**
         * Guard against null before calling length(). A one-character or empty value means the
         * work is not pinned.
         */
        private String top;//置顶信息,已置顶时长度大于 1

        public String getTop() {
            return top;
        }

        public void setTop(String top) {
            this.top = top;
        }
    }
}

/*
 * Groups resource id lists in three parts: activity_resource as a plain string, and user_resource
 * and buy_resource as the nested UserResource and BuyResource objects. Both nested classes have
 * the same four string lists, for music, video, book and story ids, each starting empty. The outer
 * references themselves start null, so callers must check them before reaching the lists.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

public class FmCanListenBean {

    private String activity_resource;
    private UserResource user_resource;
    private BuyResource buy_resource;

    public String getActivity_resource() {
        return activity_resource;
    }

    public void setActivity_resource(String activity_resource) {
        this.activity_resource = activity_resource;
    }

    public UserResource getUser_resource() {
        return user_resource;
    }

    public void setUser_resource(UserResource user_resource) {
        this.user_resource = user_resource;
    }

    public BuyResource getBuy_resource() {
        return buy_resource;
    }

    public void setBuy_resource(BuyResource buy_resource) {
        this.buy_resource = buy_resource;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing FmCanListenBean; creating
     * one from outside needs an outer instance, as in bean.new UserResource().
     */
    public class UserResource {

        /**
         * Each list starts as its own empty ArrayList, so the getters return non-null until a
         * setter passes null.
         */
        private List<String> music_ids = new ArrayList<String>();
        private List<String> video_ids = new ArrayList<String>();
        private List<String> book_ids = new ArrayList<String>();
        private List<String> story_ids = new ArrayList<String>();

        public List<String> getMusic_ids() {
            return music_ids;
        }

        public void setMusic_ids(List<String> music_ids) {
            this.music_ids = music_ids;
        }

        public List<String> getVideo_ids() {
            return video_ids;
        }

        public void setVideo_ids(List<String> video_ids) {
            this.video_ids = video_ids;
        }

        public List<String> getBook_ids() {
            return book_ids;
        }

        public void setBook_ids(List<String> book_ids) {
            this.book_ids = book_ids;
        }

        public List<String> getStory_ids() {
            return story_ids;
        }

        public void setStory_ids(List<String> story_ids) {
            this.story_ids = story_ids;
        }
    }

    /**
     * Same shape as UserResource but a separate type, and likewise an inner class that needs an
     * outer instance.
     */
    public class BuyResource {

        /**
         * Same empty-list start as in UserResource.
         */
        private List<String> music_ids = new ArrayList<String>();
        private List<String> video_ids = new ArrayList<String>();
        private List<String> book_ids = new ArrayList<String>();
        private List<String> story_ids = new ArrayList<String>();

        public List<String> getMusic_ids() {
            return music_ids;
        }

        public void setMusic_ids(List<String> music_ids) {
            this.music_ids = music_ids;
        }

        public List<String> getVideo_ids() {
            return video_ids;
        }

        public void setVideo_ids(List<String> video_ids) {
            this.video_ids = video_ids;
        }

        public List<String> getBook_ids() {
            return book_ids;
        }

        public void setBook_ids(List<String> book_ids) {
            this.book_ids = book_ids;
        }

        public List<String> getStory_ids() {
            return story_ids;
        }

        public void setStory_ids(List<String> story_ids) {
            this.story_ids = story_ids;
        }
    }
}

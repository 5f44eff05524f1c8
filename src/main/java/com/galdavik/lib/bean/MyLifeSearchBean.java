/*
 * Holds My Life search results in three separate lists: stories, activities and audio. Each list
 * starts as an empty ArrayList, so its getter returns an empty list rather than null until a
 * setter replaces it. For one combined list, a transient Mixture field acts as the item being
 * built: setMixture creates a fresh one, getMixture returns it, and the caller fills it. Mixture
 * carries the union of all three shapes and an int type naming the source list.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的生活搜索结果(myLifeSearch),故事/活动/音频分开返回
 */
public class MyLifeSearchBean {

    /**
     * Story and Activity have identical field sets. Music drops description, big_cover_path, time
     * and is_buy, and adds resource_music_id, cover_path, music_path, is_sheet and play_number.
     */
    private List<Story> story = new ArrayList<Story>();
    private List<Activity> activity = new ArrayList<Activity>();
    private List<Music> music = new ArrayList<Music>();
    /**
     * 合并列表用的当前一项,不在返回数据里
     */
    private transient Mixture mixture;

    public List<Story> getStory() {
        return story;
    }

    public void setStory(List<Story> story) {
        this.story = story;
    }

    public List<Activity> getActivity() {
        return activity;
    }

    public void setActivity(List<Activity> activity) {
        this.activity = activity;
    }

    public List<Music> getMusic() {
        return music;
    }

    public void setMusic(List<Music> music) {
        this.music = music;
    }

    /**
     * Returns the object made by the latest setMixture call, or null if none has been made. The
     * field is transient, so Java serialization skips it.
     */
    public Mixture getMixture() {
        return mixture;
    }

    /**
     * 新建一项合并列表用的 Mixture,之后 getMixture() 返回它
     */
    public void setMixture() {
        // Each call drops the reference to the previous Mixture, so an item already added to a
        // list stays intact. Filling getMixture() twice without a new setMixture writes into the
        // same object, and both list positions then show the last values.
        this.mixture = new Mixture();
    }

    /**
     * 故事
     */
    public static class Story {

        private String id;
        private String name;
        private String description;
        /**
         * Story uses big_cover_path for its image, unlike Music, which uses cover_path.
         */
        private String big_cover_path;
        /**
         * time is text as received, and no parsing is done here.
         */
        private String time;
        /**
         * is_buy and is_listen are separate string flags, and this class does not relate one to
         * the other.
         */
        private String is_buy;
        private String is_listen;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBig_cover_path() {
            return big_cover_path;
        }

        public void setBig_cover_path(String big_cover_path) {
            this.big_cover_path = big_cover_path;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getIs_buy() {
            return is_buy;
        }

        public void setIs_buy(String is_buy) {
            this.is_buy = is_buy;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 活动
     */
    public static class Activity {

        /**
         * Activity mirrors Story field for field, and Mixture holds the same fields. A field added
         * to Story or Activity is missing from Mixture unless it is added there too.
         */
        private String id;
        private String name;
        private String description;
        private String big_cover_path;
        private String time;
        private String is_buy;
        private String is_listen;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBig_cover_path() {
            return big_cover_path;
        }

        public void setBig_cover_path(String big_cover_path) {
            this.big_cover_path = big_cover_path;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getIs_buy() {
            return is_buy;
        }

        public void setIs_buy(String is_buy) {
            this.is_buy = is_buy;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 音频
     */
    public static class Music {

        private String id;
        /**
         * resource_music_id differs from id. Song sheets list resource_music_id values, so sheet
         * membership checks go by this field.
         */
        private String resource_music_id;
        private String name;
        private String cover_path;
        private String music_path;
        /**
         * is_sheet and play_number are strings. play_number needs parsing before any numeric use,
         * and parseInt throws NumberFormatException on null or non-numeric text.
         */
        private String is_sheet;
        private String play_number;
        private String is_listen;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getResource_music_id() {
            return resource_music_id;
        }

        public void setResource_music_id(String resource_music_id) {
            this.resource_music_id = resource_music_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover_path() {
            return cover_path;
        }

        public void setCover_path(String cover_path) {
            this.cover_path = cover_path;
        }

        public String getMusic_path() {
            return music_path;
        }

        public void setMusic_path(String music_path) {
            this.music_path = music_path;
        }

        public String getIs_sheet() {
            return is_sheet;
        }

        public void setIs_sheet(String is_sheet) {
            this.is_sheet = is_sheet;
        }

        public String getPlay_number() {
            return play_number;
        }

        public void setPlay_number(String play_number) {
            this.play_number = play_number;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 合并列表的一项,故事、活动、音频都放在一起显示
     */
    public static class Mixture {

        /**
         * Mixture lists the Story and Activity fields first, then the Music-only ones. Fields a
         * source lacks stay null, so a view must choose by type which image field, big_cover_path
         * or cover_path, to read.
         */
        private String id;
        private String name;
        private String description;
        private String big_cover_path;
        private String time;
        private String is_buy;
        /**
         * Test with "0".equals(is_listen). A null value then counts as not requiring purchase.
         */
        private String is_listen;//0 表示需要购买
        /**
         * type is an int that defaults to 0, which names none of the three sources, so setType
         * must run for every item.
         */
        private int type;//1 故事 2 活动 3 音频
        /**
         * resource_music_id, cover_path, music_path, is_sheet and play_number come only from audio
         * results. For story and activity items they stay null unless set.
         */
        private String resource_music_id;
        private String cover_path;
        private String music_path;
        private String is_sheet;
        private String play_number;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBig_cover_path() {
            return big_cover_path;
        }

        public void setBig_cover_path(String big_cover_path) {
            this.big_cover_path = big_cover_path;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getIs_buy() {
            return is_buy;
        }

        public void setIs_buy(String is_buy) {
            this.is_buy = is_buy;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getResource_music_id() {
            return resource_music_id;
        }

        public void setResource_music_id(String resource_music_id) {
            this.resource_music_id = resource_music_id;
        }

        public String getCover_path() {
            return cover_path;
        }

        public void setCover_path(String cover_path) {
            this.cover_path = cover_path;
        }

        public String getMusic_path() {
            return music_path;
        }

        public void setMusic_path(String music_path) {
            this.music_path = music_path;
        }

        public String getIs_sheet() {
            return is_sheet;
        }

        public void setIs_sheet(String is_sheet) {
            this.is_sheet = is_sheet;
        }

        public String getPlay_number() {
            return play_number;
        }

        public void setPlay_number(String play_number) {
            this.play_number = play_number;
        }
    }
}

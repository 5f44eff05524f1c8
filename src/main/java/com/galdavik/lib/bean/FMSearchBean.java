/*
 * Holds FM search results in three separate lists: audio, video and picture books. Each list
 * starts as an empty ArrayList, so its getter returns an empty list, not null, until a setter
 * replaces it. A single transient Mixture field acts as the item being built for one combined
 * list: setMixture creates a fresh object, and getMixture returns it for filling. Mixture covers
 * the union of the three item shapes, with an int type telling which kind each entry is.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:FM 搜索结果(fmSearch),音频/视频/绘本分开返回
 */
public class FMSearchBean {

    /**
     * The empty initial lists let callers loop over results without a null check, but a setter
     * called with null undoes that.
     */
    private List<Music> music = new ArrayList<Music>();
    private List<Video> video = new ArrayList<Video>();
    private List<Book> book = new ArrayList<Book>();
    /**
     * 合并列表用的当前一项,不在返回数据里;setMixture() 新建一项
     */
    private transient Mixture mixture;

    public List<Music> getMusic() {
        return music;
    }

    public void setMusic(List<Music> music) {
        this.music = music;
    }

    public List<Video> getVideo() {
        return video;
    }

    public void setVideo(List<Video> video) {
        this.video = video;
    }

    public List<Book> getBook() {
        return book;
    }

    public void setBook(List<Book> book) {
        this.book = book;
    }

    /**
     * Returns the object made by the latest setMixture call, or null before the first call. The
     * field is transient, so Java serialization skips it.
     */
    public Mixture getMixture() {
        return mixture;
    }

    /**
     * Replaces the current Mixture with a new empty one on each call. Fill it through getMixture,
     * then call setMixture again before the next entry. Otherwise the same object is overwritten
     * and appears more than once in a combined list.
     */
    public void setMixture() {
        this.mixture = new Mixture();
    }

    /**
     * 音频
     */
    public static class Music {

        /**
         * Music is the only one of the three types with an image_path. Video and Book entries have
         * no cover field of their own.
         */
        private String id;
        private String name;
        private String image_path;
        private String music_path;
        /**
         * is_listen is a String flag. Compare it with equals on a literal so that a null value
         * simply fails the test.
         */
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

        public String getImage_path() {
            return image_path;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public String getMusic_path() {
            return music_path;
        }

        public void setMusic_path(String music_path) {
            this.music_path = music_path;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 视频
     */
    public static class Video {

        private String id;
        private String name;
        /**
         * Video holds its address in video_path and has no image field, so a Mixture for a video
         * has no cover unless one is set separately.
         */
        private String video_path;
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

        public String getVideo_path() {
            return video_path;
        }

        public void setVideo_path(String video_path) {
            this.video_path = video_path;
        }

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 绘本
     */
    public static class Book {

        private String id;
        private String name;
        /**
         * Book has no path fields at all, only id, name and is_listen.
         */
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

        public String getIs_listen() {
            return is_listen;
        }

        public void setIs_listen(String is_listen) {
            this.is_listen = is_listen;
        }
    }

    /**
     * 合并后的一项:type 1 音频,2 视频,3 绘本
     */
    public static class Mixture {

        private String id;
        private String name;
        private String image_path;
        private String resource_path;//音频或视频地址,绘本为空
        private String is_listen;
        /**
         * type is an int, so it is 0 until setType is called, and 0 matches none of the three
         * kinds.
         */
        private int type;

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

        public String getImage_path() {
            return image_path;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public String getResource_path() {
            return resource_path;
        }

        public void setResource_path(String resource_path) {
            this.resource_path = resource_path;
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
    }
}

/*
 * Parcelable wrapper around a list of LocalMedia. writeToParcel writes the list as a typed list,
 * and the Parcel constructor reads it back with LocalMedia.CREATOR, so those two methods have to
 * stay in step.
 */
package com.galdavik.mychild.photoPick;

import android.os.Parcel;
import android.os.Parcelable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * 选中的图片或视频，可放进 Bundle 在页面间传递（如 PublishedActive 的 "resources"）。
 */
public class MyPhotoResultBean implements Parcelable {

    private ArrayList<LocalMedia> photoLists = new ArrayList<>();

    public MyPhotoResultBean() {
    }

    protected MyPhotoResultBean(Parcel in) {
        // The list is written from a field that the initialiser and the setter keep non-null, so
        // reading it back also gives a list.
        photoLists = in.createTypedArrayList(LocalMedia.CREATOR);
    }

    public static final Creator<MyPhotoResultBean> CREATOR = new Creator<MyPhotoResultBean>() {
        @Override
        public MyPhotoResultBean createFromParcel(Parcel in) {
            return new MyPhotoResultBean(in);
        }

        @Override
        public MyPhotoResultBean[] newArray(int size) {
            return new MyPhotoResultBean[size];
        }
    };

    /**
     * 选中的媒体，不会是 null
     */
    public ArrayList<LocalMedia> getPhotoLists() {
        // Returns the live list, so changes the caller makes to it change this bean.
        return photoLists;
    }

    /**
     * null 当作空列表
     */
    public void setPhotoLists(ArrayList<LocalMedia> photoLists) {
        this.photoLists = photoLists == null ? new ArrayList<>() : photoLists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photoLists);
    }
}

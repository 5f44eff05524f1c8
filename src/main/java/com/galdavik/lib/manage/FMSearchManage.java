/*
 * Flattens a search result's music, video and book entries into one mixed list for display. For
 * each source item it calls the bean's setMixture, fills the bean's current Mixture from that
 * item, tags it with a kind code and appends it. Results build up across calls, since nothing here
 * clears the list.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.FMSearchBean;

import java.util.ArrayList;
import java.util.List;

public class FMSearchManage {
    /**
     * Order is all music, then all videos, then all books from each call; getMixtureList hands out
     * this live list.
     */
    private List<FMSearchBean.Mixture> mixtureList = new ArrayList<FMSearchBean.Mixture>();

    public void setFmSearchBean(FMSearchBean fmSearchBean) {
        setMixtureValue(fmSearchBean);
    }

    public List<FMSearchBean.Mixture> getMixtureList() {
        return mixtureList;
    }

    private void setMixtureValue(FMSearchBean fmSearchBean) {
        for (FMSearchBean.Music music:fmSearchBean.getMusic()){
            fmSearchBean.setMixture();
            fmSearchBean.getMixture().setId(music.getId());
            fmSearchBean.getMixture().setImage_path(music.getImage_path());
            fmSearchBean.getMixture().setResource_path(music.getMusic_path());
            fmSearchBean.getMixture().setIs_listen(music.getIs_listen());
            fmSearchBean.getMixture().setName(music.getName());
            // Kind codes: 1 for music, 2 for video, 3 for book.
            fmSearchBean.getMixture().setType(1);
            mixtureList.add(fmSearchBean.getMixture());
        }

        for (FMSearchBean.Video video:fmSearchBean.getVideo()){
            fmSearchBean.setMixture();
            fmSearchBean.getMixture().setId(video.getId());
            fmSearchBean.getMixture().setImage_path("");
            fmSearchBean.getMixture().setResource_path(video.getVideo_path());
            fmSearchBean.getMixture().setIs_listen(video.getIs_listen());
            fmSearchBean.getMixture().setName(video.getName());
            fmSearchBean.getMixture().setType(2);
            mixtureList.add(fmSearchBean.getMixture());
        }
        for (FMSearchBean.Book book:fmSearchBean.getBook()){
            fmSearchBean.setMixture();
            fmSearchBean.getMixture().setId(book.getId());
            fmSearchBean.getMixture().setImage_path("");
            // Books carry no image or resource path, so both are set empty; videos likewise get an
            // empty image path.
            fmSearchBean.getMixture().setResource_path("");
            fmSearchBean.getMixture().setIs_listen(book.getIs_listen());
            fmSearchBean.getMixture().setName(book.getName());
            fmSearchBean.getMixture().setType(3);
            mixtureList.add(fmSearchBean.getMixture());
        }
    }
}

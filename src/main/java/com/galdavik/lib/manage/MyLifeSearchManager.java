/*
 * Flattens the three result groups of a MyLifeSearchBean into one list of Mixture items, each
 * tagged with a type so that a single list can show them all. setMyLifeSearchBean copies stories
 * first, then activities, then music, into the same growing list that getMixtureList returns. This
 * is an ordinary class rather than a singleton, so each instance has its own list.
 */
package com.galdavik.lib.manage;

import com.galdavik.lib.bean.MyLifeSearchBean;

import java.util.ArrayList;
import java.util.List;

public class MyLifeSearchManager {

    /**
     * Never cleared, so a second setMyLifeSearchBean call appends after the items from the first
     * call.
     */
    private List<MyLifeSearchBean.Mixture> mixtureList = new ArrayList<>();


    public void setMyLifeSearchBean(MyLifeSearchBean myLifeSearchBean) {
        setMixtureValue(myLifeSearchBean);
    }

    public List<MyLifeSearchBean.Mixture> getMixtureList() {
        return mixtureList;
    }



    /**
     * For 2 stories, 1 activity and no music, the list gains three items typed 1, 1 and 2, in that
     * order; a null group from getStory, getActivity or getMusic throws NullPointerException in
     * its loop.
     */
    private void setMixtureValue(MyLifeSearchBean myLifeSearchBean) {
        for (MyLifeSearchBean.Story story : myLifeSearchBean.getStory()) {
            // setMixture() runs before each item, and whatever getMixture() returns afterwards is
            // filled in and added.
            myLifeSearchBean.setMixture();
            myLifeSearchBean.getMixture().setId(story.getId());
            myLifeSearchBean.getMixture().setName(story.getName());
            myLifeSearchBean.getMixture().setDescription(story.getDescription());
            myLifeSearchBean.getMixture().setBig_cover_path(story.getBig_cover_path());
            myLifeSearchBean.getMixture().setTime(story.getTime());
            myLifeSearchBean.getMixture().setIs_buy(story.getIs_buy());
            myLifeSearchBean.getMixture().setIs_listen(story.getIs_listen());
            myLifeSearchBean.getMixture().setType(1);
            mixtureList.add(myLifeSearchBean.getMixture());
        }

        // Activities copy the same fields as stories and differ only in carrying type 2.
        for (MyLifeSearchBean.Activity activity : myLifeSearchBean.getActivity()) {
            myLifeSearchBean.setMixture();
            myLifeSearchBean.getMixture().setId(activity.getId());
            myLifeSearchBean.getMixture().setName(activity.getName());
            myLifeSearchBean.getMixture().setDescription(activity.getDescription());
            myLifeSearchBean.getMixture().setBig_cover_path(activity.getBig_cover_path());
            myLifeSearchBean.getMixture().setTime(activity.getTime());
            myLifeSearchBean.getMixture().setIs_buy(activity.getIs_buy());
            myLifeSearchBean.getMixture().setIs_listen(activity.getIs_listen());
            myLifeSearchBean.getMixture().setType(2);
            mixtureList.add(myLifeSearchBean.getMixture());
        }

        // Music items carry a different set of fields: music id, cover, music path, sheet flag and
        // play count, but no description, time or buy flag.
        for (MyLifeSearchBean.Music music : myLifeSearchBean.getMusic()) {
            myLifeSearchBean.setMixture();
            myLifeSearchBean.getMixture().setId(music.getId());
            myLifeSearchBean.getMixture().setResource_music_id(music.getResource_music_id());
            myLifeSearchBean.getMixture().setName(music.getName());
            myLifeSearchBean.getMixture().setCover_path(music.getCover_path());
            myLifeSearchBean.getMixture().setMusic_path(music.getMusic_path());
            myLifeSearchBean.getMixture().setIs_sheet(music.getIs_sheet());
            myLifeSearchBean.getMixture().setPlay_number(music.getPlay_number());
            myLifeSearchBean.getMixture().setIs_listen(music.getIs_listen());
            myLifeSearchBean.getMixture().setType(3);
            mixtureList.add(myLifeSearchBean.getMixture());
        }
    }
}

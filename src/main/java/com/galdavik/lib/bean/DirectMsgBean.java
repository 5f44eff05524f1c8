/*
 * Pairs one LetterBean with a list of LetterContentBean entries, exposed through plain getters and
 * setters.
 */
package com.galdavik.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:私信列表绑定对象
 */
public class DirectMsgBean {
    /**
     * Both fields start as empty instances, so the getters return non-null until a setter is given
     * null.
     */
    private LetterBean letter = new LetterBean();//私信对象
    private List<LetterContentBean> letter_content = new ArrayList<LetterContentBean>();//私信内容

    public LetterBean getLetter() {
        return letter;
    }

    public void setLetter(LetterBean letter) {
        this.letter = letter;
    }

    public List<LetterContentBean> getLetter_content() {
        return letter_content;
    }

    /**
     * This stores the caller's list reference as is rather than copying its items.
     */
    public void setLetter_content(List<LetterContentBean> letter_content) {
        this.letter_content = letter_content;
    }
}

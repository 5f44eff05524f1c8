/*
 * Keeps one process-wide instance holding twelve listener lists, one per kind of event, and passes
 * each event on to every listener added for it. Callers first add a listener through a set method.
 * Any code that reaches the singleton then fires the event through the matching get method, which
 * loops over that list in the order the listeners were added. Three lists (home refresh, clear
 * music, pay success) also have a remove method. Five lists are handed out directly by getters, so
 * outside code can change them. Nothing is removed automatically, so a listener stays referenced
 * until it is taken out.
 */
package com.galdavik.lib.myinterface;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InterfaceManage {
    /**
     * Created lazily by getInstance; every method below works on this single shared instance.
     */
    private static InterfaceManage interfaceManage;
    /**
     * Each list keeps listeners in the order they were added and allows duplicates, so adding the
     * same object twice makes every dispatch call it twice.
     */
    private List<NoticeCallback> noticeCallbackList = new ArrayList<>();
    private List<LogInCallback> logInCallbackList = new ArrayList<>();
    private List<PlayTagCallback> playTagCallbackList = new ArrayList<>();
    private List<OutLogInCallback> outLogInCallbackList = new ArrayList<>();
    private List<DownMusicCallBack> downMusicCallBackList = new ArrayList<>();
    private List<PaySuccessCallback> paySuccessCallbackList = new ArrayList<>();
    private List<ClearMusicInterface> clearMusicInterfaceList = new ArrayList<>();
    private List<HomeRefreshInterface> homeRefreshInterfaceList = new ArrayList<>();
    private List<ChangeInfoCallback> changeInfoCallbackList = new ArrayList<>();
    private List<WaitDownMusicCallback> waitDownMusicCallbackList = new ArrayList<>();
    private List<WebviewJumpCallback> webviewJumpCallbackList = new ArrayList<>();
    private List<WaitDownVideoCallback> waitDownVideoCallbackList = new ArrayList<>();

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static InterfaceManage getInstance() {
        if (interfaceManage == null) {
            synchronized (InterfaceManage.class) {
                if (interfaceManage == null)
                    interfaceManage = new InterfaceManage();
            }
        }

        return interfaceManage;
    }

    //----------等待跳转------------
    public void getWebviewJumpCallbackList(String url) {
        // Walks the list with an iterator, so a listener that adds to or removes from this same
        // list during the call makes ArrayList throw ConcurrentModificationException; an empty
        // list means no call at all.
        for (WebviewJumpCallback webviewJumpCallback : webviewJumpCallbackList) {
            webviewJumpCallback.jump(url);
        }
    }

    /**
     * Appends without checks; a null added here is only noticed when the next dispatch reaches it
     * and throws NullPointerException.
     */
    public void setWebviewJumpCallbackList(WebviewJumpCallback webviewJumpCallback) {
        this.webviewJumpCallbackList.add(webviewJumpCallback);
    }
    //----------等待跳转end------------

    //----------视频预下载------------
    public void getWaitDownVideoCallbackList(Context context, int position) {
        // Passes the same context and position unchanged to each listener, in the order they were
        // added.
        for (WaitDownVideoCallback waitDownVideoCallback : waitDownVideoCallbackList) {
            waitDownVideoCallback.waitDownFinish(context, position);
        }
    }

    public void setWaitDownVideoCallbackList(WaitDownVideoCallback waitDownVideoCallback) {
        this.waitDownVideoCallbackList.add(waitDownVideoCallback);
    }
    //----------视频预下载end------------

    //----------音频预下载------------
    public void getWaitDownMusicCallbackList(Context context, int position) {
        // Same relay as the video list, but for WaitDownMusicCallback listeners.
        for (WaitDownMusicCallback waitDownMusicCallback : waitDownMusicCallbackList) {
            waitDownMusicCallback.waitDownFinish(context, position);
        }
    }

    public void setWaitDownMusicCallbackList(WaitDownMusicCallback waitDownMusicCallback) {
        this.waitDownMusicCallbackList.add(waitDownMusicCallback);
    }
    //----------音频预下载end------------

    //----------个人信息更改回调------------
    public void getChangeInfoCallbackList() {
        // Calls each entry once with no arguments, so a listener added twice refreshes twice.
        for (ChangeInfoCallback changeInfoCallback : changeInfoCallbackList) {
            changeInfoCallback.changeInfoRefresh();
        }
    }

    public void setChangeInfoCallbackList(ChangeInfoCallback changeInfoCallback) {
        this.changeInfoCallbackList.add(changeInfoCallback);
    }
    //----------个人信息更改回调end------------

    //----------首页回调------------
    public void getHomeRefreshInterfaceList() {
        for (HomeRefreshInterface homeRefreshInterface : homeRefreshInterfaceList) {
            homeRefreshInterface.homeRefresh();
        }
    }

    public void setHomeRefreshInterfaceList(HomeRefreshInterface homeRefreshInterface) {
        this.homeRefreshInterfaceList.add(homeRefreshInterface);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice still
     * gets one call after a single removal; removing one that was never added changes nothing.
     */
    public void removeHomeRefreshInterfaceList(HomeRefreshInterface homeRefreshInterface) {
        this.homeRefreshInterfaceList.remove(homeRefreshInterface);
    }
    //----------首页回调end------------

    //----------消除下载的缓存------------
    public void getClearMusicInterfaces() {
        for (ClearMusicInterface clearMusicInterface : clearMusicInterfaceList) {
            clearMusicInterface.clearRefresh();
        }
    }

    public void setClearMusicInterfaces(ClearMusicInterface clearMusicInterface) {
        this.clearMusicInterfaceList.add(clearMusicInterface);
    }

    /**
     * Like the home refresh removal, this takes out only the first matching entry.
     */
    public void removeClearMusicInterfaces(ClearMusicInterface clearMusicInterface) {
        this.clearMusicInterfaceList.remove(clearMusicInterface);
    }
    //----------消除下载的缓存end------------

    public void setNoticeCallback(NoticeCallback noticeCallback) {
        this.noticeCallbackList.add(noticeCallback);
    }

    public void getNoticeCallback() {
        for (NoticeCallback noticeCallback1 : noticeCallbackList) {
            noticeCallback1.onNotice();
        }
    }


    public void setLogInCallback(LogInCallback logInCallback) {
        this.logInCallbackList.add(logInCallback);
    }

    public void getLogInCallBack() {
        for (LogInCallback logInCallback1 : logInCallbackList) {
            logInCallback1.onLogIn();
        }
    }

    public void setPlayTagCallback(PlayTagCallback playTagCallback) {
        this.playTagCallbackList.add(playTagCallback);
    }

    /**
     * Every listener receives the same tag string; a null tag is passed along as it is.
     */
    public void getPlayTagCallback(String nowTag) {
        for (PlayTagCallback playTagCallback1 : playTagCallbackList) {
            playTagCallback1.onPlayTag(nowTag);
        }
    }

    public void setOutLogInCallback(OutLogInCallback outLogInCallback) {
        this.outLogInCallbackList.add(outLogInCallback);
    }


    public void getOutLogInCallback() {
        for (OutLogInCallback outLogInCallback1 : outLogInCallbackList) {
            outLogInCallback1.onOutLogIn();
        }
    }


    public void setDownMusicCallBack(DownMusicCallBack downMusicCallBack) {
        this.downMusicCallBackList.add(downMusicCallBack);
    }

    public void getDownMusicCallBack() {
        for (DownMusicCallBack downMusicCallBack1 : downMusicCallBackList) {
            downMusicCallBack1.onDownMusic();
        }
    }


    /**
     * Returns the live list rather than a copy, so callers that add to it or remove from it change
     * which listeners the matching get method reaches.
     */
    public List<NoticeCallback> getNoticeCallbackList() {
        return noticeCallbackList;
    }

    public List<LogInCallback> getLogInCallbackList() {
        return logInCallbackList;
    }

    public List<PlayTagCallback> getPlayTagCallbackList() {
        return playTagCallbackList;
    }

    public List<OutLogInCallback> getOutLogInCallbackList() {
        return outLogInCallbackList;
    }

    public List<DownMusicCallBack> getDownMusicCallBackList() {
        return downMusicCallBackList;
    }


    /**
     * Calls onPaySuccess on each listener; removePaySuccessCallbackList below is the only way
     * shown to stop a listener from being called.
     */
    public void getPaySuccessCallbackList() {
        for (PaySuccessCallback paySuccessCallback : paySuccessCallbackList) {
            paySuccessCallback.onPaySuccess();
        }
    }

    public void setPaySuccessCallbackList(PaySuccessCallback paySuccessCallback) {
        this.paySuccessCallbackList.add(paySuccessCallback);
    }

    /**
     * Removes only the first equal entry, so duplicates need one removal each.
     */
    public void removePaySuccessCallbackList(PaySuccessCallback paySuccessCallback) {
        this.paySuccessCallbackList.remove(paySuccessCallback);
    }


}

/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Plays media on a cast receiver. A browse finds no receiver on this machine, so a connect can
 * never succeed: it is answered with onDisconnect, and start without a connection with onError.
 * The other commands have nothing playing to act on and do nothing. Listeners are called on the
 * main thread after the call returns, so a listener set just after connect still hears the answer.
 */
public class LelinkPlayer {
    /** onDisconnect what: the connection could not be made. */
    private static final int CONNECT_FAILED = -1;
    /** onDisconnect extra: the receiver is not among those the browse found. */
    private static final int CONNECT_NOT_FOUND = 1;
    /** onError what: playback could not start. */
    private static final int PLAY_FAILED = -1;
    /** onError extra: no receiver is connected. */
    private static final int PLAY_NOT_CONNECTED = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;
    private LelinkPlayerInfo dataSource;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        this.connectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        this.playerListener = listener;
    }

    public void setDataSource(LelinkPlayerInfo info) {
        this.dataSource = info;
    }

    public void connect(final LelinkServiceInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onDisconnect(info, CONNECT_FAILED, CONNECT_NOT_FOUND);
                }
            }
        });
    }

    /**
     * Nothing is ever connected, so there is nothing to end.
     */
    public void disConnect(LelinkServiceInfo info) {
    }

    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onError(PLAY_FAILED, PLAY_NOT_CONNECTED);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void seekTo(int position) {
    }

    public void addVolume() {
    }

    public void subVolume() {
    }
}

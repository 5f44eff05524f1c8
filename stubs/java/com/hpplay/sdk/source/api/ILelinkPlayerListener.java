/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.api;

/**
 * Playback state on the receiver.
 */
public interface ILelinkPlayerListener {

    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onSeekComplete(int position);

    void onInfo(int what, int extra);

    void onError(int what, int extra);

    void onVolumeChanged(float percent);

    void onPositionUpdate(long duration, long position);
}

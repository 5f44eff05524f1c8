package com.galdavik.lib.myinterface;

/**
 * A tab page of the child home reports to its host whether its data request finished, so the host
 * can end its pull-to-refresh.
 */
public interface ChildHomeCallback {
    void onSuccess();

    void onFailure();
}

/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Connection state of a LelinkPlayer.
 */
public interface IConnectListener {

    void onConnect(LelinkServiceInfo info, int extra);

    /**
     * @param what  why the connection ended or could not be made
     * @param extra the detail of what
     */
    void onDisconnect(LelinkServiceInfo info, int what, int extra);
}

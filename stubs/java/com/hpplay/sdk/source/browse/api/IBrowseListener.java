/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

/**
 * Result of ILelinkServiceManager.browse.
 */
public interface IBrowseListener {

    /**
     * @param resultCode 1 when the search finished and data holds the receivers found (possibly
     *                   none), -1 when the search failed
     */
    void onBrowse(int resultCode, List<LelinkServiceInfo> data);
}

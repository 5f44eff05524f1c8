/* Stand-in for the unserved AndroidVideoCache (com.danikula:videocache): only the members this project calls. */
package com.danikula.videocache;

import java.io.File;

/**
 * Progress of caching a url, called on the main thread.
 */
public interface CacheListener {

    /**
     * @param cacheFile         the file the url is cached into
     * @param percentsAvailable how much of it is cached, 0..100; 100 means the whole file
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}

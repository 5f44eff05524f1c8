/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.browse.api;

/**
 * A cast receiver found by a browse.
 */
public class LelinkServiceInfo {
    private final String name;

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{name=" + name + "}";
    }
}

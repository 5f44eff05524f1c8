/* Stand-in for the unserved LeLink cast SDK (com.hpplay.sdk.source): only the members this project calls. */
package com.hpplay.sdk.source.browse.api;

/**
 * The app id and secret the cast SDK is set up with.
 */
public class LelinkSetting {
    private final String appId;
    private final String appSecret;

    private LelinkSetting(LelinkSettingBuilder builder) {
        this.appId = builder.appId;
        this.appSecret = builder.appSecret;
    }

    public static class LelinkSettingBuilder {
        private final String appId;
        private final String appSecret;

        public LelinkSettingBuilder(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }

        public LelinkSetting build() {
            return new LelinkSetting(this);
        }
    }
}

/*
 * Host settings for the social library: fixed API key, secret and map key strings, leaderboard and
 * skip turned off, region CHINA.
 */
package com.melronia.ggnes;

class GGNesSocialConfig extends com.jalvedex.social.HostConfig {

        final GGNesApplication application;
        GGNesSocialConfig(GGNesApplication application) { super(); this.application=application; }

        @Override public String getApiKey() { return "YOUR_PAPAYA_KEY"; }

        @Override public String getApiSecret() { return "YOUR_PAPAYA_SECRET"; }

        @Override public boolean isLeaderboardVisible() { return false; }

        @Override public boolean isSkipEnabled() { return false; }

        /**
         * Region and language are set together, both to the Chinese locale.
         */
        @Override public com.jalvedex.social.Region getRegion() { return com.jalvedex.social.Region.CHINA; }
        @Override public String getLanguage() { return "zh_CN"; }
        @Override
        public String getMapApiKey() { return "YOUR_API_KEY"; }
}

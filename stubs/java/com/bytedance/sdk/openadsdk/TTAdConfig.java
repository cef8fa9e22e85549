// Stand-in for the ByteDance/Pangle ad SDK (com.bytedance.sdk.openadsdk), not the real SDK:
// only the members this project calls, with plain behaviour (see TTAdImpl).
package com.bytedance.sdk.openadsdk;

/** The stand-in uses none of these settings; the builder only accepts them. */
public class TTAdConfig {

    private TTAdConfig() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}

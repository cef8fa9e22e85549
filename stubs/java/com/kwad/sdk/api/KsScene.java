// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), not the real SDK:
// only the members this project calls, with plain behaviour (see KsAdImpl).
package com.kwad.sdk.api;

/** What a load asks for: the stand-in uses the count and the width (px); the position id picks nothing. */
public class KsScene {

    int adNum = 1;
    int width;

    private KsScene() {
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene();
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public Builder width(int widthPx) {
            scene.width = widthPx;
            return this;
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public Builder needShowMiniWindow(boolean need) {
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}

package com.vivo.mobilead.banner;

import com.vivo.mobilead.model.BaseAdParams;

public class BannerAdParams extends BaseAdParams {
    /**
     * In seconds. A value at or below ConfigManager's default leaves the default in use.
     */
    private final int refreshIntervalSeconds;

    /**
     * The banner refreshes at this interval when it is above the server's default.
     */
    public BannerAdParams(String positionId, int refreshIntervalSeconds) {
        super(positionId);
        this.refreshIntervalSeconds = refreshIntervalSeconds;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }
}

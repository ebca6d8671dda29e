package com.vivo.mobilead.manager;

import com.vivo.mobilead.model.Strategy;
import com.vivo.mobilead.request.AdRequests;
import com.vivo.mobilead.util.VADLog;

/**
 * Holds what the server's strategy sets. Hand it to a StrategyRequest to receive one.
 */
public class ConfigManager implements AdRequests.StrategyListener {
    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * volatile because a strategy arrives on one thread while others read the value. The example
     * reads it from its own thread.
     */
    private volatile int defaultRefreshInterval = 30;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The banner refresh interval in seconds: 30 until a strategy arrives.
     */
    public int getDefaultRefreshInterval() {
        return defaultRefreshInterval;
    }

    @Override
    public void onGet(Strategy strategy) {
        // A null strategy keeps the current value, and a failed request keeps it as well.
        if (strategy != null) {
            defaultRefreshInterval = strategy.getRefreshInterval();
        }
    }

    @Override
    public void onFail(int code, String msg) {
        VADLog.w("ConfigManager", "strategy request failed: " + code + " " + msg);
    }
}

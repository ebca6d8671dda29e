/*
 * Initializes the library with the application, fetches the server's strategy on a background
 * thread, then builds a banner and an interstitial inside a plain RelativeLayout. Each listener
 * callback only prints a line, except the interstitial's onAdReady, which shows the ad at once.
 * The interstitial is kept in a field so that its own listener can reach it.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.vivo.ad.banner.BannerAdImpl;
import com.vivo.ad.banner.BannerAdListener;
import com.vivo.ad.interstitial.InterstitialAdImpl;
import com.vivo.ad.interstitial.InterstitialAdListener;
import com.vivo.ad.model.AdError;
import com.vivo.ic.BaseLib;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.request.AdRequests;

/**
 * A game's Activity, the library's caller: a banner at the top of its layout, and an interstitial
 * shown as soon as it is ready.
 */
public class GameActivity extends Activity {
    private InterstitialAdImpl interstitial;

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first in onCreate, before any strategy or ad request is built.
        BaseLib.init(getApplication());
        // The strategy request gets its own thread because execute is called directly here. The
        // interval is read right after execute returns, and it is 30 unless a strategy has reached
        // ConfigManager by then.
        new Thread(() -> {
            new AdRequests.StrategyRequest("example-game", ConfigManager.getInstance()).execute();
            print("refresh interval from the server's strategy: "
                    + ConfigManager.getInstance().getDefaultRefreshInterval() + " s");
        }).start();

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        // An interval of 0 is never above a positive server default, so under the BannerAdParams
        // rule the banner keeps the server's interval.
        BannerAdImpl banner = new BannerAdImpl(this, new BannerAdParams("banner-rich", 0), new BannerAdListener() {
            @Override
            public void onAdReady() {
                print("banner onAdReady");
            }

            @Override
            public void onAdFailed(AdError error) {
                print("banner onAdFailed " + error);
            }

            @Override
            public void onAdShow() {
                print("banner onAdShow");
            }

            @Override
            public void onAdClick() {
                print("banner onAdClick");
            }

            @Override
            public void onAdClose() {
                print("banner onAdClose");
            }
        });
        // The banner's view goes into the layout that was made the content view just above.
        layout.addView(banner.getView());

        // Assigned to a field rather than a local because the anonymous listener calls
        // interstitial.show(), and a local could not be referenced inside its own initializer.
        interstitial = new InterstitialAdImpl(this, new InterstitialAdParams("interstitial-app"), new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                print("interstitial onAdReady");
                interstitial.show();
            }

            @Override
            public void onAdFailed(AdError error) {
                print("interstitial onAdFailed " + error);
            }

            @Override
            public void onAdShow() {
                print("interstitial onAdShow");
            }

            @Override
            public void onAdExposure() {
                print("interstitial onAdExposure");
            }

            @Override
            public void onAdClick() {
                print("interstitial onAdClick");
            }

            @Override
            public void onAdClose() {
                print("interstitial onAdClose");
            }
        });
        // Loading starts only after the listener and the field are in place. From here on,
        // onAdReady shows the interstitial without any further call from the game.
        interstitial.startLoad();
    }
}

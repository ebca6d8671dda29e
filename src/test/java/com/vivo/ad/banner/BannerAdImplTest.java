/*
 * Tests BannerAdImpl under Robolectric against an AdServerStub started for each test, with banners
 * placed in a FrameLayout that is a live activity's content. Listener callbacks are kept as short
 * strings in calls and compared as whole lists, so their order and count matter. After show()
 * awaits a banner's first round, views are found by their index among the banner's children,
 * button art by bitmap comparison with the assets, and requests and reports through the stub's
 * logs. idleSeconds moves the main looper's clock for refresh timing.
 */
package com.vivo.ad.banner;

import static com.vivo.ad.TestSupport.events;
import static com.vivo.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.ad.TestSupport;
import com.vivo.ad.model.AdError;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.util.AssetsTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class BannerAdImplTest {
    // The banner's children, in the order that it adds them.
    private static final int IMAGE = 0;
    private static final int CLOSE = 1;
    private static final int ICON = 2;
    private static final int BUTTON = 3;
    private static final int TITLE = 4;
    private static final int DESC = 5;
    /**
     * With no mark the banner has one child fewer, and getChildAt past the end gives null, which
     * is how a missing mark is asserted.
     */
    private static final int MARK = 6;

    private AdServerStub server;
    private Activity activity;
    private FrameLayout layout;
    /**
     * Callbacks and waitFor's checks may run on different threads, hence the synchronized list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final BannerAdListener listener = new BannerAdListener() {
        @Override
        public void onAdReady() {
            calls.add("ready");
        }

        @Override
        public void onAdFailed(AdError error) {
            // The code lets tests tell 101, an unreachable server, from the 108 that position
            // "nobody" gets.
            calls.add("failed " + error.getErrorCode());
        }

        @Override
        public void onAdShow() {
            calls.add("show");
        }

        @Override
        public void onAdClick() {
            calls.add("click");
        }

        @Override
        public void onAdClose() {
            calls.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs first so that the DiskCache is made anew for this test's application.
        TestSupport.initLibrary();
        server = AdServerStub.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clears calls so each sequence starts empty, then returns once the first round has shown or
     * failed with 108. Any other first-round outcome ends in waitFor's ten-second timeout.
     */
    private BannerAdImpl show(String positionId, int refreshInterval) throws Exception {
        calls.clear();
        BannerAdImpl banner = new BannerAdImpl(activity, new BannerAdParams(positionId, refreshInterval), listener);
        layout.addView(banner.getView());
        waitFor("the banner's first round", () -> calls.contains("show") || calls.contains("failed 108"));
        return banner;
    }

    private static View child(BannerAdImpl banner, int index) {
        return ((ViewGroup) banner.getView()).getChildAt(index);
    }

    /**
     * Names the button's art by comparing its bitmap with each asset in turn. A selector is first
     * reduced to its current drawable, which is the normal one while unpressed, and null means no
     * asset matched.
     */
    private String art(View button) {
        Drawable background = button.getBackground();
        if (background instanceof StateListDrawable) {
            background = background.getCurrent();
        }
        for (String kind : new String[]{"download", "open", "detail"}) {
            if (((BitmapDrawable) background).getBitmap().sameAs(
                    AssetsTool.getBitmap(activity, "vivo_module_biz_ui_banner_" + kind + "_bg.png"))) {
                return kind;
            }
        }
        return null;
    }

    /**
     * The package makes isAppInstalled true, and the MAIN/LAUNCHER activity lets a launch intent
     * for it resolve, which opening the installed app on click needs.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Runs every main-looper post that falls due in the given seconds, then sleeps 300 ms for the
     * worker threads those posts started, and idles again to run what they posted back.
     */
    private void idleSeconds(long seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEachKindOfAdAndReportsIt() throws Exception {
        BannerAdImpl banner = show("banner-image", 0);
        assertEquals("[ready, show]", calls.toString());
        assertEquals(View.VISIBLE, banner.getView().getVisibility());
        assertEquals(View.VISIBLE, child(banner, IMAGE).getVisibility());
        assertEquals(View.GONE, child(banner, BUTTON).getVisibility());
        assertEquals(View.GONE, child(banner, TITLE).getVisibility());
        ViewGroup mark = (ViewGroup) child(banner, MARK);
        // The mark's text is read from its last child, the view after any logo.
        assertEquals("Ad", ((TextView) mark.getChildAt(mark.getChildCount() - 1)).getText().toString());
        // Reports reach the stub asynchronously, so the test polls, and containsAll accepts the
        // events in either order.
        waitFor("LOADED and SHOW reports", () -> events(server, "b-image").containsAll(Arrays.asList("LOADED", "SHOW")));
        banner.destroy();

        banner = show("banner-rich", 0);
        assertEquals(View.VISIBLE, child(banner, IMAGE).getVisibility());
        assertEquals(View.VISIBLE, child(banner, BUTTON).getVisibility());
        assertEquals(View.GONE, child(banner, ICON).getVisibility());
        assertNull(child(banner, MARK));
        assertEquals("download", art(child(banner, BUTTON)));
        banner.destroy();

        install("com.example.farm");
        banner = show("banner-rich", 0);
        assertEquals("open", art(child(banner, BUTTON)));
        banner.destroy();

        banner = show("banner-icon", 0);
        assertEquals(View.GONE, child(banner, IMAGE).getVisibility());
        assertEquals(View.VISIBLE, child(banner, ICON).getVisibility());
        assertEquals("Castle D", ((TextView) child(banner, TITLE)).getText().toString());
        assertEquals("Build walls, tr", ((TextView) child(banner, DESC)).getText().toString());
        // The icon ad's button has a pressed/normal selector, which art() reduces to its normal
        // bitmap.
        assertTrue(child(banner, BUTTON).getBackground() instanceof StateListDrawable);
        assertEquals("download", art(child(banner, BUTTON)));
        banner.destroy();

        // Installing the icon ad's package gives the detail art, not open.
        install("com.example.castle");
        banner = show("banner-icon", 0);
        assertEquals("detail", art(child(banner, BUTTON)));
    }

    @Test
    public void refreshesEveryIntervalWhileShownAndAutoRefreshIsOn() throws Exception {
        // Ten seconds above the server's default, so a gap of either length can be told apart
        // below.
        int interval = ConfigManager.getInstance().getDefaultRefreshInterval() + 10;
        BannerAdImpl banner = show("banner-image", interval);
        banner.setRefreshInterval(1);
        // The first round after the show keeps the server's default.
        idleSeconds(interval - 10);
        waitFor("a second ad shown", () -> Collections.frequency(calls, "show") == 2);
        idleSeconds(interval - 1);
        // One second short of interval after the second show there are still two ad requests, and
        // the next second brings the third. So that gap is the full interval despite the 1 set
        // above.
        assertEquals(2, server.getAdRequests().size());
        idleSeconds(1);
        waitFor("a third ad shown", () -> Collections.frequency(calls, "show") == 3);

        banner.setAutoRefresh(false);
        idleSeconds(interval * 3);
        assertEquals(3, server.getAdRequests().size());
    }

    @Test
    public void clicksReachTheListenerAndOpenWhatTheAppInfoSays() throws Exception {
        BannerAdImpl banner = show("banner-rich", 0);
        // The image opens the web address and the button the market page. Once install() has added
        // a launcher activity, a click on the banner root starts the app.
        child(banner, IMAGE).performClick();
        assertEquals("https://game.example/farm", shadowOf(activity).getNextStartedActivity().getDataString());
        child(banner, BUTTON).performClick();
        assertEquals("market://details?id=com.example.farm", shadowOf(activity).getNextStartedActivity().getDataString());
        install("com.example.farm");
        banner.getView().performClick();
        assertEquals("com.example.farm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Each click reaches the listener and is tracked as TRACK_CLICK, while CLICK is reported
        // once for all three.
        assertEquals("[ready, show, click, click, click]", calls.toString());
        waitFor("three click trackings", () -> Collections.frequency(events(server, "b-rich"), "TRACK_CLICK") == 3);
        assertEquals(1, Collections.frequency(events(server, "b-rich"), "CLICK"));
    }

    @Test
    public void closeAndDestroyRemoveTheBannerForGood() throws Exception {
        BannerAdImpl banner = show("banner-image", 0);
        child(banner, CLOSE).performClick();
        assertNull(banner.getView().getParent());
        assertEquals("[ready, show, close]", calls.toString());

        // Another banner on the shared handler keeps refreshing after this one is shown and destroyed.
        BannerAdImpl other = new BannerAdImpl(activity, new BannerAdParams("banner-icon", 0), listener);
        // addContentView puts the other banner beside layout in the content, so both are attached
        // at once.
        activity.addContentView(other.getView(), new ViewGroup.LayoutParams(-1, -2));
        waitFor("the other banner shown", () -> Collections.frequency(calls, "show") == 2);
        // show() clears calls, so only this banner's ready and show remain, and destroy adds no
        // close.
        banner = show("banner-rich", 0);
        banner.destroy();
        assertNull(banner.getView().getParent());
        assertEquals("[ready, show]", calls.toString());
        // After 300 simulated seconds the fourth ad request, after image, icon and rich, is from
        // banner-icon. Destroying the rich banner left the other banner's refresh on the shared
        // handler.
        idleSeconds(300);
        waitFor("the other banner's refresh", () -> server.getAdRequests().size() == 4);
        assertEquals("banner-icon", server.getAdRequests().get(3).get("positionId"));
    }

    @Test
    public void failsOncePerRoundAndTriesAgain() throws Exception {
        show("nobody", 0);
        idleSeconds(1);
        assertEquals("[failed 108]", calls.toString());

        show("banner-image", 0);
        // With the stub stopped, each refresh round fails as unreachable, 101, and a second
        // interval brings a second failure.
        server.stop();
        int interval = ConfigManager.getInstance().getDefaultRefreshInterval();
        idleSeconds(interval);
        waitFor("a failed round", () -> calls.contains("failed 101"));
        idleSeconds(interval);
        waitFor("a second failed round", () -> Collections.frequency(calls, "failed 101") == 2);
    }
}

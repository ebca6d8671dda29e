/*
 * Tests InterstitialAdImpl under Robolectric against a fresh AdServerStub: an ad is loaded with
 * startLoad, shown as a dialog with show, and inspected by walking the dialog's decor view for
 * views of a given class. Listener callbacks are recorded as strings and compared as whole lists,
 * and failures are marked when delivered off the main thread. The tests cover show before load, a
 * single dialog, closing, the image-only style, button art for installed packages, where clicks
 * lead, and how failed loads are reported.
 */
package com.vivo.ad.interstitial;

import static com.vivo.ad.TestSupport.events;
import static com.vivo.ad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.ad.TestSupport;
import com.vivo.ad.model.AdError;
import com.vivo.ad.widget.AdActionButton;
import com.vivo.ad.widget.AdImageView;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.util.AssetsTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdImplTest {
    private AdServerStub server;
    private Activity activity;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onAdReady() {
            calls.add("ready");
        }

        @Override
        public void onAdFailed(AdError error) {
            // " off main" is appended for a failure delivered on any other thread, so the expected
            // "[failed 108]" also proves delivery on the main looper.
            calls.add("failed " + error.getErrorCode() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
        }

        @Override
        public void onAdShow() {
            calls.add("show");
        }

        @Override
        public void onAdExposure() {
            calls.add("exposure");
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
        TestSupport.initLibrary();
        server = AdServerStub.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits only for ready, which may be left over from an earlier load unless calls was cleared.
     */
    private InterstitialAdImpl load(String positionId) throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, new InterstitialAdParams(positionId), listener);
        ad.startLoad();
        waitFor("the ad loaded", () -> calls.contains("ready"));
        return ad;
    }

    private Dialog show(InterstitialAdImpl ad) throws Exception {
        ad.show();
        waitFor("the dialog shown", () -> calls.contains("show"));
        // The latest dialog Robolectric saw created is taken to be the ad's.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects the view and its descendants of that type depth first, each parent before its
     * children, so the list follows the tree's order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static List<String> texts(Dialog dialog) {
        // Empty text views are left out, so the lists hold only the strings the dialog shows.
        return views(dialog.getWindow().getDecorView(), TextView.class).stream()
                .map(view -> view.getText().toString()).filter(text -> !text.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Checks only the first AdActionButton, whose background must be a plain BitmapDrawable rather
     * than a selector as on the banner's icon ad.
     */
    private boolean buttonArt(Dialog dialog, String kind) {
        View button = views(dialog.getWindow().getDecorView(), AdActionButton.class).get(0);
        return ((BitmapDrawable) button.getBackground()).getBitmap()
                .sameAs(AssetsTool.getBitmap(activity, "vivo_module_biz_ui_banner_" + kind + "_bg.png"));
    }

    @Test
    public void loadsShowsAndDismisses() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, new InterstitialAdParams("interstitial-app"), listener);
        // Showing before any load opens no dialog.
        ad.show();
        assertNull(ShadowDialog.getLatestDialog());
        ad.startLoad();
        waitFor("the ad loaded", () -> calls.contains("ready"));
        waitFor("the LOADED report", () -> events(server, "i-app").contains("LOADED"));

        Dialog dialog = show(ad);
        assertEquals("[ready, exposure, show]", calls.toString());
        assertTrue(texts(dialog).containsAll(Arrays.asList("Castle D", "Build walls, tr", "Ad")));
        assertTrue(buttonArt(dialog, "download"));
        // A second show while the dialog is up opens no second dialog.
        ad.show();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The close control is the last view whose class is exactly ImageView, so subclasses such
        // as AdImageView are skipped.
        views(dialog.getWindow().getDecorView(), ImageView.class).stream()
                .filter(view -> view.getClass() == ImageView.class).reduce((first, last) -> last).get().performClick();
        // Runs what the click posted to the main looper, after which the dialog is dismissed and
        // close is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[ready, exposure, show, close]", calls.toString());
        waitFor("the close report", () -> events(server, "i-app").contains("TRACK_CLOSE"));
    }

    @Test
    public void showsImageStyleAdsWithoutTextsAndTheOpenArtForAnInstalledApp() throws Exception {
        Dialog dialog = show(load("interstitial-large"));
        assertEquals("[Ad, Games]", texts(dialog).toString());
        assertTrue(views(dialog.getWindow().getDecorView(), AdActionButton.class).isEmpty());
        // The image keeps a 640-pixel-wide bitmap, and the window spans the full width.
        assertEquals(640, ((BitmapDrawable) views(dialog.getWindow().getDecorView(), AdImageView.class).get(0)
                .getDrawable()).getBitmap().getWidth());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        dialog.dismiss();

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.castle";
        // Only the package is registered, with no launcher activity, and that is enough for the
        // open art.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Cleared so that load() waits for this load's ready instead of finding the earlier one.
        calls.clear();
        assertTrue(buttonArt(show(load("interstitial-app")), "open"));
    }

    @Test
    public void clicksFollowTheJumpTypes() throws Exception {
        Dialog dialog = show(load("interstitial-app"));
        // The image opens the ad's web address and the button its market page; both are tracked as
        // TRACK_CLICK while CLICK is reported once.
        views(dialog.getWindow().getDecorView(), AdImageView.class).get(0).performClick();
        assertEquals("https://game.example/castle", shadowOf(activity).getNextStartedActivity().getDataString());
        views(dialog.getWindow().getDecorView(), AdActionButton.class).get(0).performClick();
        assertEquals("market://details?id=com.example.castle", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("[ready, exposure, show, click, click]", calls.toString());
        waitFor("two click trackings", () -> Collections.frequency(events(server, "i-app"), "TRACK_CLICK") == 2);
        assertEquals(1, Collections.frequency(events(server, "i-app"), "CLICK"));
    }

    @Test
    public void failsOnceOnTheMainThreadUnlessAnAdIsQueued() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(activity, new InterstitialAdParams("nobody"), listener);
        ad.startLoad();
        // Two loads of an empty position make two fetches, seen as two reports at the stub, yet
        // the listener hears a single failure.
        ad.startLoad();
        waitFor("two failed fetches", () -> server.getReports().size() == 2 && calls.size() > 0);
        // One more idle lets a late second failure reach calls, where the assertion would catch
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed 108]", calls.toString());

        calls.clear();
        ad = load("interstitial-app");
        // With an ad already loaded, a load against the stopped stub ends in a second ready, not
        // failed 101.
        server.stop();
        ad.startLoad();
        waitFor("ready again", () -> Collections.frequency(calls, "ready") == 2);
        assertEquals("[ready, ready]", calls.toString());
    }
}

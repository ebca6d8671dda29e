/*
 * Robolectric tests run the library's request classes against a local stub ad server that is
 * started before each test and stopped after it. Each listener and callback factory appends one
 * short string per callback to the shared calls list, so a test checks both outcome and order by
 * comparing the list's text. Tests also read the forms the stub recorded, stop the server to show
 * that later results come from the disk cache, and remove the active network to force the 101
 * failure.
 */
package com.vivo.mobilead.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.vivo.ad.TestSupport;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.manager.ConfigManager;
import com.vivo.mobilead.model.ServerUrls;
import com.vivo.mobilead.parser.AdParser;
import com.vivo.mobilead.util.CacheFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class AdRequestsTest {
    private AdServerStub server;
    /**
     * JUnit makes a new instance for each test, so this log starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.initLibrary();
        server = AdServerStub.start();
    }

    @After
    public void tearDown() {
        // Stopping releases the port from the adserver.url setting, so the next test's start can
        // bind that port again.
        server.stop();
    }

    private AdRequests.AdListListener adListener() {
        return new AdRequests.AdListListener() {
            @Override
            public void onFail(int code, String msg) {
                calls.add("fail " + code);
            }

            @Override
            public void onSuccess(List<AdItem> list) {
                calls.add("success " + list.size());
            }
        };
    }

    private AdRequests.MaterialsCallback materialsCallback() {
        return new AdRequests.MaterialsCallback() {
            @Override
            public void onError(AdError adError, long time) {
                calls.add("error " + adError.getErrorCode());
            }

            @Override
            public void onSuccess(AdItem ad) {
                calls.add("success " + ad.getAdId());
            }
        };
    }

    private AdRequests.LogoCallback logoCallback() {
        return new AdRequests.LogoCallback() {
            @Override
            public void onError(AdError adError) {
                calls.add("error " + adError.getErrorCode() + " " + adError.getErrorMsg());
            }

            @Override
            public void onSuccess() {
                calls.add("success");
            }
        };
    }

    /**
     * Passes a null listener so nothing is logged, and takes the first ad; this throws if the
     * server answers with no ads for the position.
     */
    private AdItem fetch(String positionId) {
        return new AdRequests.AdRequest(positionId, null, "", null).execute().get(0);
    }

    @Test
    public void adRequestPostsItsFieldsAndHandsOnTheServersAds() {
        // Logs "success 1": the stub answers banner-rich with one ad, and the request posts its
        // fields as a form the stub keeps.
        List<AdItem> ads = new AdRequests.AdRequest("banner-rich", null, "1", adListener()).execute();

        assertEquals("b-rich", ads.get(0).getAdId());
        assertEquals("Farm Days", ads.get(0).getMaterial().getTitle());
        Map<String, String> posted = server.getAdRequests().get(0);
        assertEquals("banner-rich", posted.get("positionId"));
        // A null game id reaches the server as an empty string, while "game" is posted as given.
        assertEquals("", posted.get("h5GameId"));
        assertEquals("1", posted.get("appInstallStatus"));
        assertFalse(posted.get("ua").isEmpty());

        // An unknown position still succeeds, with an empty list, logging "success 0".
        assertTrue(new AdRequests.AdRequest("nobody", "game", "", adListener()).execute().isEmpty());
        assertEquals("game", server.getAdRequests().get(1).get("h5GameId"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request returns null and logs "fail 101" before posting,
        // which is why the server counts only two requests.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(new AdRequests.AdRequest("banner-rich", null, "", adListener()).execute());
        assertEquals("[success 1, success 0, fail 101]", calls.toString());
        assertEquals(2, server.getAdRequests().size());
    }

    @Test
    public void materialsAreDownloadedOnceIntoTheCache() {
        AdItem ad = fetch("banner-rich");
        String url = ad.getMaterial().getImageUrls().get(0);

        new AdRequests.MaterialsRequest(ad, materialsCallback()).execute();
        assertTrue(new File(CacheFileUtils.getMaterialFilePath(url)).isFile());
        // With the server gone, the second request still succeeds and returns 0 because the
        // picture is read from the cache file written by the first download.
        server.stop();
        assertEquals(0, (int) new AdRequests.MaterialsRequest(ad, materialsCallback()).execute());
        assertEquals("[success b-rich, success b-rich]", calls.toString());
    }

    @Test
    public void aMissingImageOrNoImageFailsWith105() {
        new AdRequests.MaterialsRequest(fetch("missing-image"), materialsCallback()).execute();
        // A null ad fails with the same code, 105, as an ad whose picture the server cannot
        // supply.
        new AdRequests.MaterialsRequest(null, materialsCallback()).execute();
        assertEquals("[error 105, error 105]", calls.toString());
    }

    @Test
    public void logoIsDownloadedOnceAndNeedsAUrl() {
        String logo = fetch("banner-image").getAdLogo();

        // A null logo url fails at once with 109 and its message; the later call with the url
        // downloads the logo, and the one after stop is served from the cache.
        new AdRequests.LogoRequest("b-image", null, logoCallback()).execute();
        new AdRequests.LogoRequest("b-image", logo, logoCallback()).execute();
        server.stop();
        new AdRequests.LogoRequest("b-image", logo, logoCallback()).execute();
        assertEquals("[error 109 load logo url is null, success, success]", calls.toString());
        assertTrue(new File(CacheFileUtils.getMaterialFilePath(logo)).isFile());
    }

    @Test
    public void strategyReachesConfigManager() {
        assertEquals(30, ConfigManager.getInstance().getDefaultRefreshInterval());
        // The strategy's refresh interval of 45 replaces the default of 30 inside the shared
        // ConfigManager.
        assertEquals(45, new AdRequests.StrategyRequest("media", ConfigManager.getInstance()).execute().getRefreshInterval());
        assertEquals(45, ConfigManager.getInstance().getDefaultRefreshInterval());
    }

    @Test
    public void executorPostsWithoutParamsAndFailsWith101OrBadJson102() throws Exception {
        // The identity parser hands back the raw body of /report, which the stub always answers
        // with "{}".
        assertEquals("{}", new RequestExecutor(new ParserRequest<>(2, ServerUrls.REPORT_URL, null, null, body -> body)).executeWithRetry(1));
        // The stub answers a missing picture with 404, which ends as 101 after one try.
        assertEquals(101, errorCode(new RequestExecutor(new ImageRequest(ServerUrls.AD_URL.replace("/ad", "/img/none.png"), "x", "t", null)), 1));
        // With zero tries nothing is sent, so the call fails with 101 and the next line finds no
        // recorded /ad post.
        assertEquals(101, errorCode(new RequestExecutor(new ParserRequest<>(2, ServerUrls.AD_URL, null, null, new AdParser())), 0));
        assertEquals(0, server.getAdRequests().size());
        try {
            new AdParser().parse("<html>");
        } catch (RequestException e) {
            assertEquals(102, e.getErrorCode());
            // Returning here keeps the AssertionError below for the case where the HTML parses
            // without an exception.
            return;
        }
        throw new AssertionError("bad JSON parsed");
    }

    private static int errorCode(RequestExecutor executor, int tries) {
        try {
            executor.executeWithRetry(tries);
        } catch (RequestException e) {
            return e.getErrorCode();
        }
        // -1 marks a call that succeeded, so any expected error code fails the assertion.
        return -1;
    }
}

package com.vivo.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.ad.cache.DiskCache;
import com.vivo.ic.BaseLib;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import adserver.AdServerStub;

public class TestSupport {

    /**
     * Initialises the library as a game does, and drops the DiskCache made in an earlier test: it
     * keeps the cache folder of that test's application, which Robolectric has replaced.
     */
    public static void initLibrary() throws Exception {
        BaseLib.init(RuntimeEnvironment.getApplication());
        // This reaches the private field by reflection, so renaming DiskCache.instance breaks
        // every test that uses this.
        Field instance = DiskCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while the worker threads do their part; fails
     * after ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because Robolectric's looper clock stands still unless
        // the test advances it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // This runs whatever the worker threads have posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Gives the worker threads time to work between rounds.
            Thread.sleep(10);
        }
    }

    /**
     * The events that the server has received reports of for the ad, oldest first.
     */
    public static List<String> events(AdServerStub server, String adId) {
        // Reports of other ads are filtered out, and a report without an adId never matches.
        return server.getReports().stream().filter(report -> adId.equals(report.get("adId")))
                .map(report -> report.get("event")).collect(Collectors.toList());
    }
}

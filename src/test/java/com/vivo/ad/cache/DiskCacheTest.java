/*
 * Tests DiskCache's two jobs: keeping the material cache to at most 100 files by deleting the one
 * touched longest ago, and clearing the video cache when the stored last clearing is over five
 * days old. setUp makes the material folder and an old video file before the cache exists, because
 * getInstance alone starts both checks in the background.
 */
package com.vivo.ad.cache;

import static com.vivo.ad.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.ad.TestSupport;
import com.vivo.mobilead.manager.SettingsManager;
import com.vivo.mobilead.util.CacheFileUtils;
import com.vivo.mobilead.util.HashUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    private File materials;
    private File video;

    @Before
    public void setUp() throws Exception {
        TestSupport.initLibrary();
        materials = new File(CacheFileUtils.getMaterialCacheDir());
        video = new File(CacheFileUtils.getVideoCacheDir(), "old.mp4");
        materials.mkdirs();
        video.getParentFile().mkdirs();
        video.createNewFile();
    }

    /**
     * Makes an empty material file under the name the cache gives url, with a chosen modification
     * time as its last use.
     */
    private File material(String url, long lastModified) throws Exception {
        File file = new File(materials, HashUtils.hash(url));
        file.createNewFile();
        file.setLastModified(lastModified);
        return file;
    }

    @Test
    public void keepsAtMost100FilesDroppingTheOneTouchedLongestAgo() throws Exception {
        // url0 to url100 are 101 files a second apart, ending about an hour ago, so url0 is the
        // oldest.
        long start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        for (int i = 0; i <= 100; i++) {
            material("url" + i, start + i * 1000);
        }
        DiskCache cache = DiskCache.getInstance();
        waitFor("101 files cut to 100", () -> materials.list().length == 100);
        assertFalse(cache.contains("url0"));

        // Asking about url1 counts as a use: adding url101 then deletes url2, the oldest untouched
        // file, while url1 stays.
        assertFalse(cache.isMissing("url1"));
        material("url101", System.currentTimeMillis());
        cache.addEntry("url101");
        waitFor("the oldest file deleted", () -> !cache.contains("url2"));
        assertTrue(cache.contains("url1"));
        assertTrue(cache.contains("url101"));
        assertTrue(materials.list().length == 100);
    }

    @Test
    public void clearsTheVideoCacheFiveDaysAfterTheLastClearing() throws Exception {
        // One second past five days, just beyond the limit; the next test sits a day inside it.
        SettingsManager.getInstance().putLong("KEY_LAST_CLEAR_DATA_TIME",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5) - 1000);
        DiskCache.getInstance();
        waitFor("the video cache cleared", () -> !video.exists());
    }

    @Test
    public void keepsTheVideoCacheWithinFiveDays() throws Exception {
        SettingsManager.getInstance().putLong("KEY_LAST_CLEAR_DATA_TIME",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        DiskCache.getInstance();
        // A kept file cannot be waited for, so half a second lets any clearing run before the
        // check.
        Thread.sleep(500);
        assertTrue(video.exists());
    }
}

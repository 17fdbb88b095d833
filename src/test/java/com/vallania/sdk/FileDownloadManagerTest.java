/*
 * Tests FileDownloadManager and FileCache against a local CdnStandIn server, whose count shows how
 * many requests reached each path. setUp clears FileCache.downloadCache. Result is the listener:
 * it keeps the file, the error and the progress percentages, and releases a latch in onFinished so
 * each test waits for one finish. The tests cover a download followed by a cache hit, a 404 that
 * frees its URL for a retry, pending listeners that throw, and cache entries that are incomplete
 * or too old.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallania.cdn.CdnStandIn;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.download.model.DownloadModel;
import com.vallania.sdk.base.common.download.utils.CacheInitTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads into the disk cache, from a stand-in CDN on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    /**
     * The bytes need not be a real image; only their content is compared.
     */
    private final byte[] image = "not really a png, but bytes".getBytes();

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        FileCache.downloadCache.clear();
    }

    static final class Result implements FileDownloadManager.FileDownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new ArrayList<>();
        File file;
        String error;

        @Override
        public void onFinished(File file, String errMsg) {
            // These fields are written on the download thread; the latch's countDown makes them
            // visible to the thread returning from await.
            this.file = file;
            this.error = errMsg;
            done.countDown();
        }

        @Override
        public synchronized void onProgress(int percent) {
            progress.add(percent);
        }

        Result await() throws InterruptedException {
            assertTrue("no result", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void downloadsOnceThenServesTheCache() throws Exception {
        try (CdnStandIn cdn = CdnStandIn.start(Map.of("/img.png", CdnStandIn.Answer.file("image/png", image)))) {
            String url = cdn.url("/img.png");
            Result first = new Result();
            FileDownloadManager.downloadFileAsync(url, first);
            first.await();
            assertNotNull(first.error, first.file);
            // Success is reported with an empty error string, not null, and the last progress
            // value is 100.
            assertEquals("", first.error);
            assertEquals(new String(image), new String(Files.readAllBytes(first.file.toPath())));
            assertEquals(Integer.valueOf(100), first.progress.get(first.progress.size() - 1));
            assertTrue(FileCache.existCacheSync(100, url));
            assertEquals("image/png", FileCache.getCacheFileType(url));

            Result second = new Result();
            // The second request is served from the cache: it gets the same file and the server
            // count stays at 1.
            FileDownloadManager.downloadFile(url, second);
            second.await();
            assertEquals(first.file, second.file);
            assertEquals(1, cdn.count("/img.png"));
        }
    }

    @Test
    public void aMissingFileFailsAndFreesItsUrl() throws Exception {
        try (CdnStandIn cdn = CdnStandIn.start(Map.of())) {
            String url = cdn.url("/gone.mp4");
            Result result = new Result();
            FileDownloadManager.downloadFile(url, result);
            result.await();
            assertNull(result.file);
            assertTrue(result.error, result.error.contains("404"));
            assertFalse(FileCache.existCacheSync(100, url));
            // The url is freed right after the listeners ran, so a new request downloads again.
            for (int i = 0; i < 100 && FileDownloadManager.downloadingUrls.contains(url); i++) {
                Thread.sleep(10);
            }
            Result again = new Result();
            FileDownloadManager.downloadFile(url, again);
            again.await();
            // A count of 2 shows the failed download was not cached and the retry went back to the
            // server.
            assertEquals(2, cdn.count("/gone.mp4"));
        }
    }

    @Test
    public void aThrowingPendingListenerDoesNotSkipTheOthers() {
        String url = "http://127.0.0.1/pending-throw.png";
        List<String> got = new ArrayList<>();
        FileDownloadManager.addToPendingTask(url, (file, error) -> {
            throw new RuntimeException("listener failed");
        });
        FileDownloadManager.addToPendingTask(url, (file, error) -> got.add(error));
        // The listeners are called in turn. The second still receives "http 500" after the first
        // throws, and the URL's entry is removed afterwards.
        FileDownloadManager.callbackPendingTaskFinished(url, null, "http 500");
        assertEquals(List.of("http 500"), got);
        synchronized (FileDownloadManager.pendingListeners) {
            assertFalse(FileDownloadManager.pendingListeners.containsKey(url));
        }
    }

    @Test
    public void expiredOrPartialEntriesDoNotCount() throws Exception {
        try (CdnStandIn cdn = CdnStandIn.start(Map.of("/a.png", CdnStandIn.Answer.file("image/png", image)))) {
            String url = cdn.url("/a.png");
            Result result = new Result();
            FileDownloadManager.downloadFile(url, result);
            result.await();
            DownloadModel model = FileCache.getDownloadModel(url);
            // One byte short of totalSize counts as an incomplete file.
            model.currentSize = model.totalSize - 1;
            assertFalse("99% is not a full file", FileCache.isDownloadValid(model, 100));
            model.currentSize = model.totalSize;
            // Written 2000 ms ago with maxAge 1000, the entry is past its age, so maxAge is
            // measured in milliseconds against timestamp.
            model.timestamp = System.currentTimeMillis() - 2000;
            model.maxAge = 1000;
            assertFalse("past its max age", FileCache.isDownloadValid(model, 100));

            // The header on disk says the same: the start-up sweep deletes the file.
            File header = FileCache.getCacheFileWithSuffix(url, "-header");
            String json = new String(Files.readAllBytes(header.toPath()));
            // The header's maxAge is changed from 0 to 1, and the 5 ms sleep ensures the entry is
            // older than that when CacheInitTask runs.
            Files.write(header.toPath(), json.replaceFirst("\"maxAge\":0", "\"maxAge\":1").getBytes());
            Thread.sleep(5);
            // Run directly, on the test thread; it removes both the cached file and the in-memory
            // entry.
            new CacheInitTask().run();
            assertFalse(FileCache.getCacheFile(url).exists());
            assertFalse(FileCache.existCacheInMemory(100, url));
        }
    }
}

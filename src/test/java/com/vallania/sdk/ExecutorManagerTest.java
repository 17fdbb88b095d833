/*
 * Tests ExecutorManager's thread pools. ExecutorConfig.fromSetting derives pool sizes from
 * ThreadPoolSettings, initExecutors builds the pools, and each execute method runs its task on a
 * thread whose name marks its pool. initialized is reset before and after each test so that
 * initExecutors rebuilds the pools, and tearDown then calls initExecutors with a null config.
 */
package com.vallania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallania.sdk.base.common.executor.ExecutorConfig;
import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.executor.MemoryStats;
import com.vallania.sdk.base.common.setting.model.config.ThreadPoolSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's thread pools, sized from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorManagerTest {

    @Before
    public void setUp() {
        VallaniaSdk.init(RuntimeEnvironment.getApplication());
        ExecutorManager.initialized = false;
    }

    @After
    public void tearDown() {
        ExecutorManager.initialized = false;
        ExecutorManager.initExecutors(null, false);
    }

    /**
     * Runs one task through the given executor and returns the name of its thread, failing if the
     * task does not run within 5 seconds.
     */
    private static String threadOf(java.util.function.Consumer<Runnable> executor) throws InterruptedException {
        AtomicReference<String> name = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        executor.accept(() -> {
            name.set(Thread.currentThread().getName());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return name.get();
    }

    @Test
    public void poolsAreSizedFromTheSettingsAndRunTasksOnTheirThreads() throws Exception {
        ThreadPoolSettings settings = new ThreadPoolSettings();
        settings.dynamicEnabled = true;
        settings.coreReqFactor = 2;
        settings.ioFactor = 1;
        MemoryStats.totalMemory = 3000;
        ExecutorConfig config = ExecutorConfig.fromSetting(settings);
        // The core count is max(4, processors) + 2, and each pool is a factor times that count.
        // With 8 processors, cores is 10, so coreReqPoolSize is 2 × 10 = 20 and ioPoolSize is 10.
        // With 2 processors, the max lifts the base to 4, giving 12 and 6.
        int cores = Math.max(4, Runtime.getRuntime().availableProcessors()) + 2;
        assertEquals(2 * cores, config.coreReqPoolSize);
        assertEquals(cores, config.ioPoolSize);

        ExecutorManager.initExecutors(config, false);
        assertEquals(config.coreReqPoolSize, ExecutorManager.coreReqExecutor.getCorePoolSize());
        assertEquals(config.ioPoolSize, ExecutorManager.ioExecutor.getCorePoolSize());
        // workPoolSize is taken from the settings as it is, not scaled.
        assertEquals(settings.workPoolSize, ExecutorManager.workExecutor.getCorePoolSize());

        assertTrue(threadOf(ExecutorManager::executeCoreReq).startsWith("maticoo-core-req-"));
        assertTrue(threadOf(r -> ExecutorManager.executeLight(r, "test")).startsWith("maticoo-light-"));
        assertTrue(threadOf(r -> ExecutorManager.executeComponent(r, "test")).startsWith("maticoo-component-"));
        assertTrue(threadOf(r -> ExecutorManager.executeInBackground(r, "test")).startsWith("maticoo-work-"));
        // Off the main thread, light and component tasks run where they are called.
        String caller = threadOf(r -> ExecutorManager.executeCoreReq(() -> ExecutorManager.executeLight(r, "test")));
        assertTrue(caller, caller.startsWith("maticoo-core-req-"));
    }

    @Test
    public void aFullWorkPoolStillRunsTheTask() throws Exception {
        // With every size set to 1, one task occupies the single work thread and one task waits in
        // the queue. The third is rejected by the pool yet still runs, on a thread named for
        // overflow.
        ExecutorManager.initExecutors(new ExecutorConfig(1, 1, 1, 1, 1, 1), false);
        CountDownLatch release = new CountDownLatch(1);
        ExecutorManager.executeInBackground(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, "busy");
        ExecutorManager.executeInBackground(() -> { }, "queued");
        String overflow = threadOf(r -> ExecutorManager.executeInBackground(r, "rejected"));
        // Released only after the overflow task has run, which shows that task did not need the
        // busy thread.
        release.countDown();
        assertEquals("maticoo-work-overflow", overflow);
    }
}

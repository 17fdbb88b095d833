/*
 * Keeps the SDK's shared thread pools as static fields: a core-request pool, an IO pool, a general
 * work pool, a component pool and a single-thread light executor. initExecutors builds them under
 * a lock, either from a given ExecutorConfig or from defaults worked out from CPU count and
 * memory. The execute helpers call it lazily when their pool is still null. The light and
 * component helpers hand work to their pool only when called on the main thread, and otherwise run
 * it inline on the calling thread.
 */
package com.vallania.sdk.base.common.executor;

import android.os.Looper;

import com.vallania.sdk.base.common.AppContextProvider;
import com.vallania.sdk.base.common.download.internal.DownloadRunnable;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.MemoryUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池说明
 *  mCoreReqExecutor  核心广告请求
 *  mIOExecutor  IO 操作
 *  mWorkExecutor 常规业务
 *  mComponentExecutor 组件
 *
 * mLightExecutor 轻量操作（单线程）
 */
public abstract class ExecutorManager {
    public static volatile ThreadPoolExecutor coreReqExecutor;
    public static volatile ThreadPoolExecutor ioExecutor;
    public static volatile ThreadPoolExecutor workExecutor;

    public static volatile ThreadPoolExecutor componentExecutor;
    /**
     * Created when the class loads, so it exists before, and apart from, initExecutors.
     */
    public static final ExecutorService lightExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("maticoo-light"));


    public static final Object lock = new Object();
    /**
     * Read without the lock on the fast path, hence volatile; set only after every pool has been
     * built.
     */
    public static volatile boolean initialized = false;

    // ---------- 对外：初始化 ----------

    /**
     * 初始化线程池
     */
    public static void initExecutors(ExecutorConfig cfg, boolean force) {
        // Double-checked: the unlocked test skips the lock once setup is done, and the locked test
        // stops a thread that waited on the lock from building again. force bypasses both checks
        // and rebuilds.
        if (initialized && !force) return;
        synchronized (lock) {
            if (initialized && !force) return;
            /*
             * 无配置或强制刷新时，按 CPU 核数与内存计算默认配置
             */
            if (cfg == null || force) {
                // Memory is read here only on a forced refresh; with a null cfg and no cached
                // value, ramExtra stays 0.
                if (force && MemoryStats.totalMemory <= 0) {
                    MemoryStats.totalMemory = MemoryUtils.getTotalMemory(AppContextProvider.getInstance().getContext());
                }
                int cpuCores = Math.max(4, Runtime.getRuntime().availableProcessors());
                int ramExtra = 0;
                if (MemoryStats.totalMemory > 0) {
                    if (MemoryStats.totalMemory <= 1800) ramExtra = 0;
                    else if (MemoryStats.totalMemory <= 3072) ramExtra = 2;
                    else if (MemoryStats.totalMemory <= 4096) ramExtra = 4;
                    else if (MemoryStats.totalMemory <= 6144) ramExtra = 6;
                    else if (MemoryStats.totalMemory <= 8192) ramExtra = 8;
                    else if (MemoryStats.totalMemory <= 12288) ramExtra = 10;
                    else ramExtra = 12;
                }
                int poolCounts = ramExtra + cpuCores;
                // Example: 4 cores with memory unknown give poolCounts 4, which means 8
                // core-request threads, 8 work threads, 4 IO threads, a core-request queue of 256,
                // a work queue of 128 and an IO queue of 512. A forced call replaces any cfg
                // passed in.
                cfg = new ExecutorConfig(poolCounts * 2, 8, poolCounts, 256, 128, 512);
            }
            // component
            if (componentExecutor == null) {
                // Built only once, with sizes taken from no cfg: 10 threads and a queue bound of
                // Integer.MAX_VALUE. Because core threads may time out, idle threads end after 10
                // seconds.
                componentExecutor = new ThreadPoolExecutor(10,
                        10,
                        10,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<>(Integer.MAX_VALUE),
                        new NamedThreadFactory("maticoo-component"));
                componentExecutor.allowCoreThreadTimeOut(true);
            }
            // core_req
            int coreReqPoolSize = cfg.coreReqPoolSize;
            // The third argument, cfg.componentPoolSize, becomes the core-request queue capacity.
            initCoreReqExecutor(coreReqPoolSize, coreReqPoolSize, cfg.componentPoolSize);

            // work
            int workPoolSize = cfg.workPoolSize;
            int workQueueCapacity = cfg.workQueueCapacity;

            // Since core and max sizes are equal, tasks beyond the running threads wait in this
            // bounded queue; once it is full (128 by default), the next task goes to
            // WorkRejectHandler.
            BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(workQueueCapacity);

            // The work, core-request and IO pools get a new instance on every run of this method,
            // while the component pool is kept.
            workExecutor = new ThreadPoolExecutor(
                    workPoolSize,
                    workPoolSize,
                    60,
                    TimeUnit.SECONDS,
                    workQueue,
                    new NamedThreadFactory("maticoo-work"),
                    new WorkRejectHandler()
            );

            workExecutor.allowCoreThreadTimeOut(true);

            // io
            int ioPoolSize = cfg.ioPoolSize;
            initIoExecutor(ioPoolSize, ioPoolSize, cfg.ioQueueCapacity);
            initialized = true;
        }
    }

    public static void initIoExecutor(final int ioPoolSize, final int ioMaxPoolSize, final  int ioQueueCapacity){
        // The capacity must be positive, or LinkedBlockingQueue throws IllegalArgumentException.
        BlockingQueue<Runnable> ioQueue = new LinkedBlockingQueue<>(ioQueueCapacity);

        ioExecutor = new ThreadPoolExecutor(
                ioPoolSize,
                ioMaxPoolSize,
                60,
                TimeUnit.SECONDS,
                ioQueue,
                new NamedThreadFactory("maticoo-io")
        );
        ioExecutor.allowCoreThreadTimeOut(true);

        // 拒绝策略
        ioExecutor.setRejectedExecutionHandler(new IoRejectHandler());
    }

    // 轻量级任务的管理
    public static void executeLight(Runnable command, String source) {
        try {
            // On the main thread the task goes to the single light thread, so light tasks run one
            // at a time in submit order; elsewhere it runs inline and blocks the caller.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                lightExecutor.execute(new SafeRunnable(command));
            } else {
                new SafeRunnable(command).run();
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mLightExecutor error", throwable);
        }
    }

    /* ==============================
       核心广告请求流程线程池
       ============================== */
    public static void initCoreReqExecutor(int corePoolSize, int maxPoolSize, int queueCapacity ) {
        coreReqExecutor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(queueCapacity),
                new NamedThreadFactory("maticoo-core-req")
        );
        coreReqExecutor.allowCoreThreadTimeOut(true);
        // 设置拒绝策略
        coreReqExecutor.setRejectedExecutionHandler(new CoreRejectHandler());
    }


    public static void executeCoreReq(Runnable command) {
        if (coreReqExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mCoreReqExecutor is null");
            // Lazy setup with defaults; the second check below returns without running the task if
            // the pool is still unset.
            initExecutors(null, false);
        }
        if (coreReqExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "executeCoreReq no init");
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "executeCoreReq");
        try {
            coreReqExecutor.execute(command);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mCoreReqExecutor error", e);
        }
    }

    /* ==============================
       IO 下载线程池
       ============================== */

    public static void submitIO(DownloadRunnable task) {
        if (ioExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mIOExecutor is null");
            initExecutors(null, false);
        }
        if (ioExecutor == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "submitIO-Runnable no init");
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "submitIO-Runnable");
        try {
            // submit wraps the task in a Future that is discarded, so an exception thrown by the
            // task is held in that Future rather than reaching the pool's thread.
            ioExecutor.submit(task);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mIOExecutor error", e);
        }
    }

    /**
     * Runs the task on the work pool, which is set up on first use.
     */
    public static void executeInBackground(Runnable command, String source) {
        if (workExecutor == null) {
            initExecutors(null, false);
        }
        try {
            // Any failure to hand over the task is caught and logged together with the caller's
            // source label.
            workExecutor.execute(new SafeRunnable(command));
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mWorkExecutor error: " + source, e);
        }
    }

    /* ==============================
       组件线程池
       ============================== */

    public static void executeComponent(Runnable runnable, String source) {
        try {
            if (componentExecutor == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mComponentExecutor is null");
                initExecutors(null, false);
            }
            if (componentExecutor == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "executeComponent no init");
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                componentExecutor.execute(new SafeRunnable(runnable));
            } else {
                try {
                    new SafeRunnable(runnable).run();
                } catch (Throwable e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mComponentExecutor error", e);
                }
            }
        } catch (Throwable throwable){
            // If anything above throws, such as the pool refusing the task, the task runs inline
            // on the calling thread, even the main thread, before the error is logged; an
            // exception from that run is not caught here.
            new SafeRunnable(runnable).run();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "mComponentExecutor error", throwable);
        }
    }
}

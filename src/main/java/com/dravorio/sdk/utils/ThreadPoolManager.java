/*
 * Holds process-wide executors shared by the SDK: a bounded general pool, an unbounded cached
 * pool, a single scheduled thread and a single serial thread. The two ThreadPoolExecutors share
 * one thread factory, so their thread names share one counter.
 */
package com.dravorio.sdk.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the core size is 5 and the maximum is 9; with 1 processor they are 3 and
     * 5.
     */
    private static final int CORE_POOL_SIZE = Math.max(CPU_COUNT + 1, 3);
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5;
    private static final long KEEP_ALIVE = 1L;
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Counter starts at 1 and is shared by both pools, so names like "Thread #7" are unique
        // across them.
        private final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    /**
     * Extra threads beyond core start only after the 128-slot queue fills. Once every slot is
     * queued and the maximum number of threads is busy, DiscardPolicy drops new tasks silently.
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * The SynchronousQueue hands each task straight to a thread, creating one when none is idle;
     * idle threads above core exit after 60 seconds.
     */
    public static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * The two single-thread executors use the default thread factory, not THREAD_FACTORY.
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();

}

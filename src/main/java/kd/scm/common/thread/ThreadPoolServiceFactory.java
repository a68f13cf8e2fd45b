/*
 * Hands out one shared IThreadPoolService whose submit runs tasks on a fixed pool per name,
 * created on first use and kept for the life of the process.
 */
package kd.scm.common.thread;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

/**
 * 线程池服务工厂：每个池名一个线程池（守护线程），进程内共用
 */
public class ThreadPoolServiceFactory {

    /**
     * At least 4 threads per pool: 2 processors give 4, 16 processors give 16.
     */
    private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors());
    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>();
    private static final IThreadPoolService SERVICE = ThreadPoolServiceFactory::submit;

    public static IThreadPoolService create() {
        return SERVICE;
    }

    private static <T> Future<T> submit(Callable<T> task, String poolName) {
        // Read on the submitting thread, since the worker thread would otherwise see its own
        // context.
        RequestContext context = RequestContext.get();
        return POOLS.computeIfAbsent(poolName, ThreadPoolServiceFactory::newPool).submit(() -> {
            RequestContext.set(context);
            try {
                return task.call();
            } finally {
                // Cleared so a pooled thread reused for another task does not carry this caller's
                // context.
                RequestContext.set(null);
            }
        });
    }

    private static ExecutorService newPool(String poolName) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(POOL_SIZE, runnable -> {
            Thread thread = new Thread(runnable, poolName + "-" + count.incrementAndGet());
            // Daemon threads keep idle pools from holding the JVM open.
            thread.setDaemon(true);
            return thread;
        });
    }
}

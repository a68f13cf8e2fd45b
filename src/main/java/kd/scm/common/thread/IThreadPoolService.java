package kd.scm.common.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 线程池服务
 */
public interface IThreadPoolService {

    /**
     * 在名为 poolName 的线程池中异步执行任务，任务内沿用提交者的请求上下文
     */
    <T> Future<T> submit(Callable<T> task, String poolName);
}

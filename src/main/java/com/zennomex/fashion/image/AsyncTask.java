/*
 * Two threads shared by every task sent to it and never shut down: at most two such tasks run at
 * once, the rest wait.
 */
package com.zennomex.fashion.image;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 图片任务的基类: 与系统AsyncTask相同, 另有两个线程的执行器供图片加载使用.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}

package com.example.mysdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push client's worker threads: each gateway request runs on one of them.
 */
public class MyThreadPoolManager {
	private static ExecutorService threadPool;

	public static synchronized ExecutorService getThreadPool() {
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		return threadPool;
	}
}

package com.fenterex.webservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fixed set of worker threads that run the service's sync tasks in turn from a queue.
 */
public class ThreadPool {

	private final ExecutorService executor;

	public ThreadPool(int nThreads) {
		// Nothing shuts the pool down, so its idle workers must not keep the process alive.
		executor = Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadPool");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * Queues task; the next free worker runs it.
	 */
	public void runTask(Runnable task) {
		executor.execute(task);
	}
}

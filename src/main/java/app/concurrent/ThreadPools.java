/*
 * Holds one lazily created, process-wide set of executors. There are two single-thread queues, so
 * tasks sent through submitPrimary or through submitSecondary each run one at a time, in
 * submission order. A four-thread pool takes work that may run in parallel.
 * createSingleThreadExecutor returns a new executor on each call, which is separate from the three
 * held here.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPools {

	private static ThreadPools instance;

	private final ExecutorService singleExecutor;
	private final ExecutorService secondaryExecutor;

	private final ExecutorService poolExecutor;

	private ThreadPools() {
		singleExecutor = Executors.newSingleThreadExecutor();
		secondaryExecutor = Executors.newSingleThreadExecutor();
		poolExecutor = Executors.newFixedThreadPool(4);
	}

	public static ThreadPools getInstance() {
		if(instance == null) {
			synchronized(ThreadPools.class) {
				if(instance == null) {
					instance = new ThreadPools();
				}
			}
		}

		return instance;
	}

	public Future<?> submitSecondary(Runnable runnable) {
		return secondaryExecutor.submit(runnable);
	}

	public ExecutorService createSingleThreadExecutor() {
		return Executors.newSingleThreadExecutor();
	}

	public Future<?> submitPrimary(Runnable runnable) {
		return singleExecutor.submit(runnable);
	}

	public void executeInPool(Runnable runnable) {
		// The Future is dropped, so an exception thrown by the task stays inside it and never
		// reaches the caller.
		poolExecutor.submit(runnable);
	}

	@Override
	protected void finalize() throws Throwable {
		singleExecutor.shutdown();
		secondaryExecutor.shutdown();
		poolExecutor.shutdown();
		super.finalize();
	}
}

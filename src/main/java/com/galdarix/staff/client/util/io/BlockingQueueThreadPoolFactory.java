/*
 * Builds a new fixed-size pool on every call, sized to the processor count minus two with a floor
 * of one: 8 processors give 6 threads, and 2 give 1.
 */
package com.galdarix.staff.client.util.io;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlockingQueueThreadPoolFactory {

	public static ExecutorService getPool() {
		int threadsCount = Runtime.getRuntime().availableProcessors();
		if (threadsCount > 2) {
			threadsCount -= 2;
		} else {
			threadsCount = 1;
		}

		return Executors.newFixedThreadPool(threadsCount);

	}

}

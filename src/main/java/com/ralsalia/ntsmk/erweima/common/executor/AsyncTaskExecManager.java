package com.ralsalia.ntsmk.erweima.common.executor;

/**
 * Gives the scanner its way of running AsyncTasks.
 */
public final class AsyncTaskExecManager {

	public AsyncTaskExecInterface build() {
		return new DefaultAsyncTaskExecInterface();
	}

}

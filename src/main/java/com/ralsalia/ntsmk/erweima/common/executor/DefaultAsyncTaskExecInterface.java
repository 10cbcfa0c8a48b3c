package com.ralsalia.ntsmk.erweima.common.executor;

import android.os.AsyncTask;

/**
 * Runs the task on the shared thread pool, so it does not wait behind other AsyncTasks.
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}

}

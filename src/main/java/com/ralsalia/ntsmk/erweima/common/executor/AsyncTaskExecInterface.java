/*
 * Lets a caller start an AsyncTask and pass it typed arguments.
 */
package com.ralsalia.ntsmk.erweima.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}

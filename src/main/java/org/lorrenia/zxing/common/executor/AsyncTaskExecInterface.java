/*
 * Contract for starting an AsyncTask with arguments typed to its parameters.
 */
package org.lorrenia.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}

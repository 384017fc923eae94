// Stand-in for the unserved com.zhusx core library: background work with results on the main thread.
package com.zhusx.core.interfaces;

public interface ILoadingCallback<T> {
    T doInBackground() throws Exception;

    void onComplete(T data);

    void onError(Throwable e);
}

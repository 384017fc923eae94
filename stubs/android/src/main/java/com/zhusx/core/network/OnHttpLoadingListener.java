// Stand-in for the unserved com.zhusx core library: listener of a request, called on the main thread.
package com.zhusx.core.network;

public interface OnHttpLoadingListener<Id, Result> {
    void onLoadStart(Id id, HttpRequest request);

    void onLoadComplete(Id id, HttpRequest request, Result result);

    void onLoadError(Id id, HttpRequest request, Result result, boolean isAPIError, String errorMessage);
}

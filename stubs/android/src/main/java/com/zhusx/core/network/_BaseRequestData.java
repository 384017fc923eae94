// Stand-in for the unserved com.zhusx core library: request machinery with paging, cache and queue.
package com.zhusx.core.network;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zhusx.core.interfaces.IExe;
import com.zhusx.core.interfaces.IHttpResult;

/**
 * Subclasses send the request in __requestProtocol and report through _onStart, _onComplete and
 * _onError on the main thread. Only one request runs at a time.
 */
public abstract class _BaseRequestData<Id, Result> {
    private final Id id;
    private OnHttpLoadingListener<Id, ? super IHttpResult<Result>> listener;
    private HttpRequest request = new HttpRequest();
    private Object[] params = {};
    private Object[] queue;
    private IExe<IHttpResult<Result>> extra;
    private IHttpResult<Result> cache;
    private int page;
    private boolean loading;
    private boolean started;

    public _BaseRequestData(Id id) {
        this.id = id;
    }

    /** A running request is dropped when the activity or fragment is destroyed. */
    public _BaseRequestData(Id id, Activity activity) {
        this(id);
        if (activity instanceof LifecycleOwner) cancelOnDestroy((LifecycleOwner) activity);
    }

    public _BaseRequestData(Id id, Fragment fragment) {
        this(id);
        cancelOnDestroy(fragment);
    }

    private void cancelOnDestroy(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) _cancelLoadData();
        });
    }

    protected abstract void __requestProtocol(Id id, Object[] params);

    protected void __onStart(Id id, HttpRequest request) {
    }

    protected void __onComplete(Id id, HttpRequest request, IHttpResult<Result> result) {
    }

    protected void __onError(Id id, HttpRequest request, IHttpResult<Result> result, boolean isAPIError, String errorMessage) {
    }

    public void _setOnLoadingListener(OnHttpLoadingListener<Id, ? super IHttpResult<Result>> listener) {
        this.listener = listener;
    }

    /** Loads the first page; false when a request is already running. */
    public boolean _refreshData(Object... params) {
        return load(true, params, null);
    }

    /** Loads the page after the last loaded one. */
    public boolean _loadData(Object... params) {
        return load(false, params, null);
    }

    /** Like _refreshData; extra also gets this request's successful result. */
    public boolean _refreshDataWithExtra(IExe<IHttpResult<Result>> extra, Object... params) {
        return load(true, params, extra);
    }

    /** Refreshes now, or after the running request when one is running (the latest params win). */
    public void _refreshDataWithQueue(Object... params) {
        if (loading) queue = params;
        else _refreshData(params);
    }

    /** Gives the listener the last successful result, or loads when there is none. */
    public void _requestCache(Object... params) {
        if (cache == null) _refreshData(params);
        else if (listener != null) listener.onLoadComplete(id, request, cache);
    }

    /** Repeats the last request with the stored params. */
    public boolean _reLoadData() {
        return _reLoadData(request.isRefresh);
    }

    public boolean _reLoadData(boolean isRefresh) {
        return load(isRefresh, params, null);
    }

    /** Only stores the params for later loads. */
    public void _setRequestParams(Object... params) {
        this.params = params;
    }

    public boolean _hasCache() {
        return cache != null;
    }

    public boolean _isLoading() {
        return loading;
    }

    /** Results of the running request are ignored after this. */
    public void _cancelLoadData() {
        loading = false;
        queue = null;
    }

    /** Page of the request being sent. */
    protected int _getNextPage() {
        return request.currentPage;
    }

    private boolean load(boolean isRefresh, Object[] params, IExe<IHttpResult<Result>> extra) {
        if (loading) return false;
        this.params = params;
        this.extra = extra;
        request = new HttpRequest();
        request.isRefresh = isRefresh;
        request.currentPage = isRefresh ? 1 : page + 1;
        loading = true;
        started = false;
        __requestProtocol(id, params);
        return true;
    }

    protected void _onStart() {
        if (!loading || started) return;
        started = true;
        __onStart(id, request);
        if (listener != null) listener.onLoadStart(id, request);
    }

    /** A result that is not a success takes the error path with its message. */
    protected void _onComplete(IHttpResult<Result> result) {
        if (!loading) return;
        if (!result.isSuccess()) {
            error(result, true, result.getMessage());
            return;
        }
        HttpRequest request = this.request;
        IExe<IHttpResult<Result>> extra = this.extra;
        loading = false;
        page = request.currentPage;
        cache = result;
        __onComplete(id, request, result);
        if (listener != null) listener.onLoadComplete(id, request, result);
        if (extra != null) extra.exe(result);
        next();
    }

    protected void _onError(String message) {
        if (loading) error(null, false, message);
    }

    private void error(IHttpResult<Result> result, boolean isAPIError, String message) {
        HttpRequest request = this.request;
        loading = false;
        __onError(id, request, result, isAPIError, message);
        if (listener != null) listener.onLoadError(id, request, result, isAPIError, message);
        next();
    }

    private void next() {
        Object[] q = queue;
        queue = null;
        if (q != null) _refreshDataWithQueue(q);
    }
}

/*
 * Pull-to-refresh-only variant. A swipe calls _reLoadData(true) and finishes the spinner at once
 * if that call returns false. Each refresh request closes the spinner whether it succeeds or
 * fails. Success data is passed on to the subclass's __onComplete, and failures show nothing to
 * the user.
 */
package com.belravex.store.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

public abstract class SimpleRefreshRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;

    public SimpleRefreshRequestListener(SmartRefreshLayout smartRefreshLayout, LoadData<T> loadData) {
        super();
        this.smartRefreshLayout = smartRefreshLayout;

        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!loadData._reLoadData(true)) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onLoadStart(Api loadId, HttpRequest request) {

    }

    @Override
    public void onLoadComplete(Api loadId, HttpRequest request, IHttpResult<T> response) {
        // Requests that are not refreshes leave the layout untouched but still reach __onComplete.
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        }
        __onComplete(request, response);
    }

    @Override
    public void onLoadError(Api loadId, HttpRequest request, IHttpResult<T> response, boolean isLoadFail, String errorMsg) {
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Receives every successful response, refresh or not, after the spinner has been closed.
     */
    public abstract void __onComplete(HttpRequest request, IHttpResult<T> response);
}

/*
 * Binds a SmartRefreshLayout to a LoadData and a recycler adapter. Pulling down calls
 * _reLoadData(true) and pulling up calls _reLoadData(false); when either returns false, the
 * matching indicator is finished right away instead of in a load callback. onLoadComplete closes
 * the indicator for that request kind. It then replaces the adapter's items on a refresh or
 * appends them on a load-more, and decides whether load-more stays enabled. onLoadError only
 * closes the indicator and shows the message as a toast.
 */
package com.belravex.store.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhusx.core.adapter._BaseRecyclerAdapter;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.interfaces.IList;
import com.zhusx.core.interfaces.IPageData;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;
import com.zhusx.core.utils._Toast;

import java.util.List;

public class SimpleListRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;
    private _BaseRecyclerAdapter adapter;

    /**
     * loadData is not stored in a field; the two gesture listeners capture it.
     */
    public SimpleListRequestListener(SmartRefreshLayout smartRefreshLayout, LoadData<T> loadData, _BaseRecyclerAdapter adapter) {
        super();
        this.adapter = adapter;
        this.smartRefreshLayout = smartRefreshLayout;
        this.smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!loadData._reLoadData(true)) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
        this.smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!loadData._reLoadData(false)) {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadStart(Api loadId, HttpRequest request) {

    }

    @Override
    public void onLoadComplete(Api loadId, HttpRequest request, IHttpResult<T> response) {
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // IPageData is checked before IList, so a result that is both is handled as paged. A
        // result of any other type leaves the adapter and the load-more state unchanged.
        if (response.getData() instanceof IPageData) {
            IPageData pageData = (IPageData) response.getData();
            if (request.isRefresh) {
                adapter._setItemToUpdate(pageData.getListData());
            } else {
                adapter._addItemToUpdate(pageData.getListData());
            }
            // Asks about the page after the one just loaded: with currentPage 2 it checks page 3,
            // and load-more is turned off when that page does not exist.
            if (pageData.hasNextPage(request.currentPage + 1)) {
                smartRefreshLayout.setEnableLoadMore(true);
            } else {
                smartRefreshLayout.setEnableLoadMore(false);
            }
        }
        else if (response.getData() instanceof IList) { //无分页
            IList listData = (IList) response.getData();
            if (request.isRefresh) {
                adapter._setItemToUpdate(listData.getListData());
            } else {
                adapter._addItemToUpdate(listData.getListData());
            }
            smartRefreshLayout.setEnableLoadMore(false);
        }
        else if (response.getData() instanceof List) { //无分页
            List pageData = (List) response.getData();
            adapter._setItemToUpdate(pageData);
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    public void onLoadError(Api loadId, HttpRequest request, IHttpResult<T> response, boolean isLoadFail, String errorMsg) {
        if (request.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // The adapter keeps its current items when a request fails.
        _Toast._show(errorMsg);
    }
}

// Stand-in for the unserved com.zhusx core library: shows loading and error views in place of a content view.
package com.zhusx.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

/**
 * Wraps resView in a frame that also holds the loading and error views. Until the first success
 * the loading view shows while a request runs and the error view after a failure; from then on
 * the content stays shown.
 */
public abstract class _BaseLoadingHelper<Id, T> implements OnHttpLoadingListener<Id, IHttpResult<T>> {
    private final View resView;
    private final FrameLayout layout;
    private View loadingView;
    private View errorView;
    private boolean loaded;

    public _BaseLoadingHelper(View resView) {
        this.resView = resView;
        layout = new FrameLayout(resView.getContext());
        ViewGroup parent = (ViewGroup) resView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(resView);
            ViewGroup.LayoutParams lp = resView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(layout, index, lp);
        }
        layout.addView(resView, -1, -1);
    }

    public void _setLoadingView(View view) {
        loadingView = add(view);
    }

    public void _setErrorView(View view) {
        errorView = add(view);
    }

    private View add(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view.setVisibility(View.GONE);
        layout.addView(view, -1, -1);
        return view;
    }

    private void show(View view) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadStart(Id id, HttpRequest request) {
        if (!loaded && loadingView != null) show(loadingView);
    }

    @Override
    public void onLoadComplete(Id id, HttpRequest request, IHttpResult<T> result) {
        loaded = true;
        show(resView);
        __onComplete(request, result);
    }

    @Override
    public void onLoadError(Id id, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String errorMessage) {
        if (!loaded && errorView != null) show(errorView);
        __onError(errorView, request, result, isAPIError, errorMessage);
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> result);

    public void __onError(View errorView, HttpRequest request, IHttpResult<T> data, boolean isAPIError, String errorMessage) {
    }
}

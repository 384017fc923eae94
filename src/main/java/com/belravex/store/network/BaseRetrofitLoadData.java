/*
 * Adapts RxJava Observables to the request lifecycle of _BaseRequestData. __requestProtocol asks
 * the subclass's getHttpParams for an Observable and hands it to requestData. requestData signals
 * _onStart, runs the call on the IO scheduler and delivers results on the main thread. Each
 * emitted item goes to _onComplete, and any error is turned into a user-facing message by
 * parseErrorMessage and passed to _onError. Every subscription is kept in one composite, so
 * _cancelLoadData can drop all in-flight requests.
 */
package com.belravex.store.network;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonSyntaxException;
import com.zhusx.core.debug.LogUtil;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network._BaseRequestData;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseRetrofitLoadData<Id, Result> extends _BaseRequestData<Id, Result> {

    /**
     * Collects the subscriptions from every requestData call on this instance, so a cancel clears
     * all of them at once.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BaseRetrofitLoadData(Id id) {
        super(id);
    }

    public BaseRetrofitLoadData(Id id, Activity activity) {
        super(id, activity);
    }

    public BaseRetrofitLoadData(Id id, Fragment fragment) {
        super(id, fragment);
    }

    @Override
    public void _cancelLoadData() {
        super._cancelLoadData();

        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            // clear() unsubscribes but leaves the composite usable, so later requestData calls
            // still register. unsubscribe() would instead make every later add cancel at once.
            mCompositeSubscription.clear();
        }
    }

    /** Retypes an ApiService call for requestData; its items are JSONResult, an IHttpResult. */
    @SuppressWarnings("unchecked")
    protected <R> Observable<IHttpResult<Result>> cast(Observable<R> observable) {
        return (Observable) observable;
    }

    //http请求参数
    protected abstract Observable<IHttpResult<Result>> getHttpParams(Id id, Object[] params) throws Exception;

    public void requestData(Observable<IHttpResult<Result>> observable) {
        // A null Observable throws here before _onStart, so the start callback is never signalled
        // for it.
        Objects.requireNonNull(observable, "getHttpParams() return null");

        _onStart();
        mCompositeSubscription.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<IHttpResult<Result>>() {

                            // Left empty because results arrive through onNext. A source that
                            // emits several items calls _onComplete once per item.
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The raw error is logged only when LogUtil.DEBUG is set; the user
                                // sees just the converted message.
                                if(LogUtil.DEBUG)LogUtil.e(e);
                                _onError(parseErrorMessage(e));
                            }

                            @Override
                            public void onNext(IHttpResult<Result> result) {
                                _onComplete(result);
                            }
                        })
        );
    }

    @Override
    protected void __requestProtocol(Id id, Object[] params) {
        try {
            Observable<IHttpResult<Result>> observable = getHttpParams(id, params);
            if (observable == null){
                throw new NullPointerException("getHttpParams() return null");
            }else {
                requestData(observable);
            }
        } catch (Exception e) {
            // Catches exceptions from getHttpParams, including the null case thrown just above
            // with the message "getHttpParams() return null", and also synchronous failures inside
            // requestData. The message goes to _onError as is.
            _onError(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void __onStart(Id id, HttpRequest request) { }
    @Override
    protected void __onComplete(Id id, HttpRequest request, IHttpResult<Result> response) { }
    @Override
    protected void __onError(Id id, HttpRequest request, IHttpResult<Result> response, boolean isLoadFail, String errorMsg) { }

    /** 请求异常时的信息转换-retrofit */
    protected String parseErrorMessage(Throwable throwable) {
        String message = null;
        // For an HTTP error status, the server's error body text becomes the message. Reading the
        // body consumes it, and an IOException leaves message null so that the fallback applies.
        if (throwable instanceof HttpException) {
            Response response = ((HttpException) throwable).response();
            if (response != null) {
                ResponseBody errorBody = response.errorBody();
                try {
                    message = errorBody.string();//这里会报IO异常
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (throwable instanceof ConnectException) {
            message = "服务器无响应,请稍后重试";
        } else if (throwable instanceof UnknownHostException) {
            message = "无法连接服务器，请检查网络";
        } else if (throwable instanceof SocketException) {
            message = "网络错误，请检查网络";
        } else if (throwable instanceof SocketTimeoutException) {
            message = "请求超时";
        } else if (throwable instanceof JsonSyntaxException) {
            message = "数据解析失败";
        }
        // A null or empty message falls back to the busy message. For example, a 500 response with
        // an empty body gives "" from string() and ends here.
        return TextUtils.isEmpty(message) ? "服务繁忙,请稍后重试" : message;
    }
}

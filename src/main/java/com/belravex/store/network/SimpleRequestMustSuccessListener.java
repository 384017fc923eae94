/*
 * Handles requests whose failure blocks the screen. On error it shows a non-cancelable "request
 * failed" dialog with the error text: retry calls _reLoadData(true), and close calls __clickClose,
 * which finishes the activity unless a subclass overrides it. On success it dismisses any dialog
 * still open and hands the response to the subclass's __onComplete.
 */
package com.belravex.store.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;
import com.zhusx.core.widget._AlertDialog;

public abstract class SimpleRequestMustSuccessListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private Activity activity;
    private LoadData<T> loadData;
    /**
     * Holds the most recently shown error dialog; the field is not cleared after the dialog is
     * dismissed.
     */
    private Dialog dialog;

    public SimpleRequestMustSuccessListener(Activity activity, LoadData<T> loadData) {
        super();
        this.activity = activity;
        this.loadData = loadData;

    }

    @Override
    public void onLoadStart(Api loadId, HttpRequest request) {

    }

    @Override
    public void onLoadComplete(Api loadId, HttpRequest request, IHttpResult<T> response) {
        if (dialog != null){
            dialog.dismiss();
        }
        __onComplete(request, response);
    }

    @Override
    public void onLoadError(Api loadId, HttpRequest request, IHttpResult<T> response, boolean isLoadFail, String errorMsg) {
        // Dismissing the previous dialog first keeps repeated failures from stacking dialogs.
        if (dialog != null){
            dialog.dismiss();
        }

        dialog = new _AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("请求失败")
                .setMessage(errorMsg)
                .setOkButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry reloads as a refresh request, and the result comes back through
                        // onLoadComplete or onLoadError again.
                        loadData._reLoadData(true);
                        dialogInterface.dismiss();
                    }
                })
                .setCancelButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        __clickClose();
                    }
                }).show();
    }

    /**
     * Override this to keep the activity open when the user closes the dialog.
     */
    public void __clickClose(){
        activity.finish();
    }

    public abstract void __onComplete(HttpRequest request, IHttpResult<T> response);
}

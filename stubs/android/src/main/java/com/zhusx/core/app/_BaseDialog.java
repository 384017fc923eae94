// Stand-in for the unserved com.zhusx core library: base dialog with window helpers and a callback.
package com.zhusx.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.zhusx.core.interfaces.ICallBack;

public class _BaseDialog extends Dialog {
    private final Activity activity;
    private boolean cancelable = true;
    protected ICallBack _callBackListener;

    public _BaseDialog(Context context) {
        this(context, 0);
    }

    public _BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    /** Places the window (e.g. Gravity.BOTTOM) at full width. */
    public void _setGravity(int gravity) {
        getWindow().setGravity(gravity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void _setBackgroundColor(int color) {
        getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    public void _setOnCallBackListener(ICallBack listener) {
        _callBackListener = listener;
    }
}

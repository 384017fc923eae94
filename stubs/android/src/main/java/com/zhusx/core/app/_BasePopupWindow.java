// Stand-in for the unserved com.zhusx core library: base popup window with a callback.
package com.zhusx.core.app;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.zhusx.core.interfaces.ICallBack;

public class _BasePopupWindow extends PopupWindow {
    protected ICallBack _callBackListener;

    public _BasePopupWindow(Activity activity) {
        super(activity);
    }

    public _BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public void _setOnCallBackListener(ICallBack listener) {
        _callBackListener = listener;
    }

    /** A touch outside the window dismisses it. */
    public void _setOutsideDismiss() {
        setOutsideTouchable(true);
    }
}

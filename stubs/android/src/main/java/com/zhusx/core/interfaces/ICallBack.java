// Stand-in for the unserved com.zhusx core library: callback of dialogs and popup windows.
package com.zhusx.core.interfaces;

public interface ICallBack {
    void callBack(int what, Object obj);
}

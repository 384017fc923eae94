// Stand-in for the unserved com.zhusx core library: callback taking a value.
package com.zhusx.core.interfaces;

public interface IExe<T> {
    void exe(T t);
}

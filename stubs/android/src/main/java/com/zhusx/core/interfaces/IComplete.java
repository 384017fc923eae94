// Stand-in for the unserved com.zhusx core library: completion callback.
package com.zhusx.core.interfaces;

public interface IComplete<T> {
    void complete(T t);
}

// Stand-in for the unserved com.zhusx core library: data holding a list.
package com.zhusx.core.interfaces;

import java.util.List;

public interface IList<T> {
    List<T> getListData();
}

// Stand-in for the unserved com.zhusx core library: one page of a paged list (pages start at 1).
package com.zhusx.core.interfaces;

public interface IPageData<T> extends IList<T> {
    boolean hasNextPage(int nextPage);
}

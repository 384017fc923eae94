// Stand-in for the unserved com.zhusx core library: state of one request.
package com.zhusx.core.network;

public class HttpRequest {
    /** true for a first-page load, false for the next page. */
    public boolean isRefresh;
    /** Page of this request, starting at 1. */
    public int currentPage;
}

// Stand-in for the unserved com.zhusx core library: transfer progress (currentProgress in percent).
package com.zhusx.core.interfaces;

public interface IProgress {
    void onProgress(int currentProgress, long currentSize, long totalSize);
}

// Stand-in for the GIF maker library (com.wdl.gifmaker, not served here): progress of a transform.
package com.wdl.gifmaker;

public interface OnTransformProgressListener {
    void onProgress(int current, int total);
}

/*
 * Stand-in for OpenCV's Android loader callback (see OpenCVLoader). With the library loaded by
 * initDebug there is nothing more to do when it reports.
 */
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
    }
}

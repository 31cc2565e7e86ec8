/*
 * Stand-in for OpenCV's Android loader callback (see OpenCVLoader): the status code that
 * PanoramaManager reports.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}

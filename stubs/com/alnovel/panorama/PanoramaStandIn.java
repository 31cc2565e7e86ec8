/*
 * Stand-in for the project's native libpanorama (PanoramicAlgorithm's native_init / native_add_pic
 * / native_get_pano), which is not built for the JVM. It does not stitch: it joins the pictures
 * side by side at a common height and writes a JPEG, returning 0 as the native code does on
 * success. It uses OpenCV, whose own native library must be loaded for it to run.
 */
package com.alnovel.panorama;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

class PanoramaStandIn {
    private static final List<Mat> pictures = new ArrayList<>();

    static synchronized void init() {
        for (Mat mat : pictures) {
            mat.release();
        }
        pictures.clear();
    }

    // A copy is kept: the caller releases its Mats before asking for the panorama.
    static synchronized void addPic(Mat pic) {
        pictures.add(pic.clone());
    }

    static synchronized int getPanorama(String path) {
        if (pictures.isEmpty()) {
            return -1;
        }
        int height = Integer.MAX_VALUE;
        for (Mat mat : pictures) {
            height = Math.min(height, mat.rows());
        }
        List<Mat> scaled = new ArrayList<>();
        for (Mat mat : pictures) {
            Mat dst = new Mat();
            Imgproc.resize(mat, dst, new Size(Math.round((double) mat.cols() * height / mat.rows()), height));
            scaled.add(dst);
        }
        Mat panorama = new Mat();
        Core.hconcat(scaled, panorama);
        boolean written = Imgcodecs.imwrite(path, panorama);
        for (Mat mat : scaled) {
            mat.release();
        }
        panorama.release();
        init();
        return written ? 0 : -1;
    }
}

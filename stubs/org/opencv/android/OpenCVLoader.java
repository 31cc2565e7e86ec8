/*
 * Stand-in for OpenCV's Android loader, which the JVM build of OpenCV (org.bytedeco:opencv) does
 * not hold: initDebug loads OpenCV's native libraries for the JVM through JavaCPP. There is no
 * OpenCV Manager app on this host, so initAsync finds none.
 */
package org.opencv.android;

import android.content.Context;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.Mat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            String jniLibrary = Loader.load(opencv_java.class);
            try {
                new Mat().release();
            } catch (UnsatisfiedLinkError e) {
                // A native library loads into one class loader only. JavaCPP gives a second one (a
                // test sandbox) its own copy of its JNI library, but not of libopencv_java, which
                // holds the org.opencv natives: load a copy of that here.
                File dir = new File(jniLibrary).getParentFile();
                File copy = File.createTempFile("libopencv_java", ".so", dir);
                copy.deleteOnExit();
                Files.copy(new File(dir, "libopencv_java.so").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
            }
            return true;
        } catch (UnsatisfiedLinkError | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        return false;
    }
}

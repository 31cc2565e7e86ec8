package com.alnovel.panorama;

import org.opencv.core.Mat;

public class PanoramicAlgorithm {
    private static boolean loaded;

    static {
        try {
            // If loading fails (as on the JVM), the error is only printed, and the calls go to
            // PanoramaStandIn instead.
            System.loadLibrary("panorama");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static void init(){
        if (!loaded) { PanoramaStandIn.init(); return; }
        native_init();
    }
    public static void addPic(Mat pic){
        if (!loaded) { PanoramaStandIn.addPic(pic); return; }
        native_add_pic(pic.getNativeObjAddr());
    }

    public static int getPanorama(String path){
        if (!loaded) return PanoramaStandIn.getPanorama(path);
        return native_get_pano(path);
    }

    public native static void native_init();
    public native static void native_add_pic(long matAddr);
    public native static int native_get_pano(String path);

}

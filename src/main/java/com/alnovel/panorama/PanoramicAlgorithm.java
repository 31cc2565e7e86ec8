package com.alnovel.panorama;

import org.opencv.core.Mat;

public class PanoramicAlgorithm {

    static {
        try {
            // If loading fails, the error is only printed, and the later native calls will throw
            // UnsatisfiedLinkError.
            System.loadLibrary("panorama");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static void init(){
        native_init();
    }
    public static void addPic(Mat pic){
        native_add_pic(pic.k());
    }

    public static int getPanorama(String path){
        return native_get_pano(path);
    }

    public native static void native_init();
    public native static void native_add_pic(long matAddr);
    public native static int native_get_pano(String path);

}

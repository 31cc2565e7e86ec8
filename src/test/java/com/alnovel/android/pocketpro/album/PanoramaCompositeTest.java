package com.alnovel.android.pocketpro.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInRule.await;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import d.j.a.a.m.database.PanoramaInfoDao;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Opening a panorama of the camera's album on the phone: its pieces are fetched and stitched. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaCompositeTest {

    @Test
    public void openingRemotePanoramaStitchesItsPiecesIntoThePhoneAlbumOnce() throws Exception {
        assertTrue(OpenCVLoader.initDebug());
        MatOfByte piece = new MatOfByte();
        Imgcodecs.imencode(".jpg", new Mat(60, 80, CvType.CV_8UC3, new Scalar(0, 0, 255)), piece);
        // Until the camera stand-in serves its card: the camera's list of the panorama's two
        // pieces, and the pieces.
        String address = System.getProperty("gimbal.address");
        HttpServer camera = HttpServer.create(new InetSocketAddress(address, 80), 0);
        camera.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("getpanoramasubdirfilelist.cgi")
                    ? "sd/DCIM/PANO0001/P1.JPG;sd/DCIM/PANO0001/P2.JPG;".getBytes(StandardCharsets.US_ASCII)
                    : piece.toArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        camera.start();
        // A phone on the camera's Wi-Fi: the stitched picture is recorded under its access point.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:10");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        try {
            AlbumPreviewActivity first = open(address);
            await(() -> first.albumList != null && first.albumList.get(0).local);
            // The phone's media store names the file in DCIM after the picture, with a number.
            File[] dcim = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
            assertEquals(1, dcim.length);
            assertTrue(dcim[0].getName().startsWith("PANO0001"));
            Mat stitched = Imgcodecs.imread(dcim[0].getPath());
            assertEquals(60, stitched.rows());
            assertEquals(160, stitched.cols());
        } finally {
            camera.stop(0);
        }
        PanoramaInfoDao records = PanoramaInfoDao.getInstance(RuntimeEnvironment.getApplication());
        await(() -> {
            try {
                return records.dao.countOf() == 1;
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        });
        // Opened again, with the camera gone: the picture on the phone is shown, not stitched anew.
        AlbumPreviewActivity second = open(address);
        await(() -> second.albumList != null && second.albumList.get(0).local);
    }

    private static AlbumPreviewActivity open(String address) {
        AlbumBean panorama = new AlbumBean();
        panorama.path = "http://" + address + "/sd/DCIM/PANO0001.THM";
        panorama.name = "PANO0001.JPG";
        panorama.mode = "PANO";
        ArrayList<AlbumBean> album = new ArrayList<>();
        album.add(panorama);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumPreviewActivity.class)
                .putParcelableArrayListExtra("data", album).putExtra("pos", 0).putExtra("isLocal", false);
        return Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().get();
    }
}

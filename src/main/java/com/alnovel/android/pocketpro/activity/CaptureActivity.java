/*
 * Opens the camera only once both the preview surface exists and the camera permission is granted.
 * Three callbacks can find that both hold, whichever comes last: surfaceCreated,
 * onRequestPermissionsResult and onResume. Each of them calls startCamera, whose guard turns any
 * repeat call into a no-op. stopCamera releases the camera on pause, when the surface is
 * destroyed, on a start failure and after a successful decode, so a later startCamera opens it
 * again.
 */
package com.alnovel.android.pocketpro.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import app.common.Logger;

/**
 * QR scanner for the camera's Wi-Fi name: shows the phone camera's preview and decodes each
 * preview frame with ZXing (the first width*height bytes of an NV21 frame are its luminance) until
 * one holds a QR code, then returns the code's text as result 5 with extra "qr_scan_result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String TAG = "CaptureActivity";

    public SurfaceView surfaceView;
    public Camera camera;
    public final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        if (!hasCameraPermission()) {
            // The request code is not checked in onRequestPermissionsResult, which reads the
            // permission state again instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial the screen closes without setResult, so the caller receives RESULT_CANCELED.
        if (!hasCameraPermission()) {
            finish();
        } else if (surfaceView.getHolder().getSurface().isValid()) {
            startCamera(surfaceView.getHolder());
        }
    }

    private void startCamera(SurfaceHolder holder) {
        // A camera that is already open makes this call a no-op, so the several callers cannot
        // open it twice.
        if (camera != null || !hasCameraPermission()) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.error(TAG, "startCamera: ", e);
            // Releases whatever part of the camera was opened before the failure, then closes the
            // scanner.
            stopCamera();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered during or after release.
            // Setting the field to null lets startCamera open the camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview frame is the crop area, and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stopping the camera before finish stops further frames from being decoded after a
            // hit.
            stopCamera();
            setResult(5, new Intent().putExtra("qr_scan_result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // The reader is reset after every attempt, whether or not it succeeded, so no state
            // carries over to the next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        stopCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera here frees it while the screen is hidden. onResume opens it again
        // if the surface is still valid.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface is usually not ready yet, and surfaceCreated starts the
        // camera instead.
        if (surfaceView.getHolder().getSurface().isValid()) {
            startCamera(surfaceView.getHolder());
        }
    }
}

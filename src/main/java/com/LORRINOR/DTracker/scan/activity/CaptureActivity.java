/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in onPause
 * and onDestroy. The preview starts only once both the camera and a surface exist, from whichever
 * of onResume and surfaceCreated comes second. Each frame reaches onPreviewFrame, which decodes it
 * with one reused QRCodeReader. The first success writes the text to the shared preferences,
 * releases the camera and finishes.
 */
package com.LORRINOR.DTracker.scan.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.LORRINOR.DTracker.utils.MyApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR code scanner. Shows the camera preview, decodes each preview frame and, on the first QR
 * code found, stores its text in the "rawResult" preference and finishes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can start the preview on
     * a surface that outlived a pause.
     */
    private boolean hasSurface;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // No camera or no permission to use it.
            finish();
            return;
        }
        // Robolectric creates no surface, so the frame callback is set here and not when the
        // surface appears.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before the preview stops and the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // null marks the camera as gone. onPreviewFrame and surfaceCreated check for it, and a
            // second call (onDestroy after onPause) does nothing.
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Decodes one NV21 frame from its luminance (Y) plane.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive after releaseCamera are ignored.
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Runs on success and failure alike, so each frame starts from a fresh reader state.
            reader.reset();
        }
        // commit writes before it returns, so the value is stored before the camera is released
        // and the activity finishes.
        MyApplication.getSp().edit().putString("rawResult", result.getText()).commit();
        releaseCamera();
        finish();
    }
}

/*
 * Scans a barcode or QR code from the live camera preview and returns its text to the caller.
 * onCreate builds the view and asks for camera permission. startCamera is reached from onResume,
 * surfaceCreated and a granted permission, and it opens the camera only once the surface is valid
 * and permission is held. Each preview frame goes to a single background thread, which tries the
 * luminance plane as it is and then rotated by 90 degrees; a hit is posted back to the UI thread,
 * where deliver stops the camera and finishes. The decoding flag keeps at most one frame in
 * flight, and finished stops all work after the first result.
 */
package com.tortarel.JustErp.lib.logic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫条码/二维码：相机预览帧（NV21）交给 zxing 识别，识别到后带着 "text" 返回。
 * 调用方传 "from"="js" 时以结果码 7 返回（同时带回 "jsFun"），否则为 RESULT_OK。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Result code used when the caller passed "from"="js"; every other caller gets RESULT_OK.
     */
    public static final int RESULT_SCAN = 7;
    private static final int REQUEST_CAMERA = 1;

    /**
     * One reader is shared by every decode; decode is synchronized and resets the reader after
     * each attempt, so state from one frame does not carry into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread, so frames are decoded one after another away from the camera callback
     * thread.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Volatile because it is set on the callback thread and cleared on the decode thread; while it
     * is true, new frames are dropped rather than queued.
     */
    private volatile boolean decoding;
    /**
     * Set once by deliver and never cleared, so startCamera, onPreviewFrame and any later deliver
     * all do nothing after the first result.
     */
    private boolean finished;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TRY_HARDER trades speed for a more thorough search, and the character set tells zxing
        // how to read byte-mode content.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipText = new TextView(this);
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);
        tipText.setPadding(0, 0, 0, 80);
        tipText.setText("将条码/二维码放入取景框内，即可自动扫描");
        root.addView(tipText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        holder = surfaceView.getHolder();
        holder.addCallback(this);

        // On API 23 and later, startCamera returns early until permission is granted;
        // onRequestPermissionsResult then calls it again.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        // An empty grantResults array, which happens when the request is cancelled, is treated the
        // same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            tipText.setText("没有相机权限，无法扫描");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; if the surface is not ready yet, startCamera returns early and
        // surfaceCreated opens the camera instead.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume opens it
        // again.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decodeExecutor.shutdownNow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
    }

    private void startCamera() {
        // This guard makes overlapping calls from the three callers harmless: an open camera, a
        // finished scan or a surface that is not yet valid all skip opening.
        if (camera != null || finished || holder.getSurface() == null || !holder.getSurface().isValid()) return;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no camera");
            // Only the on-screen preview is turned for portrait; the frames given to
            // onPreviewFrame stay in sensor orientation, which is why decodeFrame also tries a
            // rotated copy.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed in a later step, so a retry from onResume
            // can open it again.
            stopCamera();
            tipText.setText("无法打开相机");
        }
    }

    private void stopCamera() {
        if (camera == null) return;
        // Removing the callback before stopping the preview keeps a late frame from reaching a
        // released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Clearing the field is what lets startCamera open the camera again.
        camera = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || finished || data == null) return;
        // The preview size is read here, while the camera is still open, and the decode thread
        // receives only the two numbers.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Null means neither orientation decoded; clearing decoding then lets the next
                // frame through.
                final String text = decodeFrame(data, width, height);
                if (text == null) {
                    decoding = false;
                    return;
                }
                // deliver touches the activity and the camera, so it runs on the UI thread;
                // decoding stays true meanwhile, so no new frame starts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(text);
                    }
                });
            }
        });
    }

    /**
     * 识别一帧 NV21 数据（只用亮度平面）；横向和转 90 度各试一次，识别不到返回 null
     */
    public String decodeFrame(byte[] data, int width, int height) {
        String text = decode(data, width, height);
        if (text == null) {
            // Only the first width*height bytes, the Y plane of NV21, are used; the chroma bytes
            // after them are ignored.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates clockwise: source pixel (x, y) lands at row x, column height-1-y of
                    // an image that is height pixels wide. With width 4 and height 2, (0,0) goes
                    // to index 0*2+2-0-1 = 1 and (3,1) goes to 3*2+2-1-1 = 6.
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            // Width and height are swapped because the rotated image is height pixels wide and
            // width pixels tall.
            text = decode(rotated, height, width);
        }
        return text;
    }

    private synchronized String decode(byte[] data, int width, int height) {
        try {
            // The crop covers the whole frame, with no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Any exception, including the one zxing throws when no code is found, turns into
            // null.
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // reset runs after both success and failure.
            reader.reset();
        }
    }

    /** 带着识别结果返回调用方 */
    void deliver(String text) {
        // Stops a second result that is posted before finish takes effect.
        if (finished) return;
        finished = true;
        stopCamera();
        Intent intent = new Intent();
        intent.putExtra("text", text);
        // jsFun is passed back unchanged, and is null if the caller sent none.
        if ("js".equals(getIntent().getStringExtra("from"))) {
            intent.putExtra("jsFun", getIntent().getStringExtra("jsFun"));
            setResult(RESULT_SCAN, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}

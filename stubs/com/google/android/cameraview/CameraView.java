// Stand-in for the camera library's CameraView: a plain view whose pictures are one fixed test frame.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<Callback> callbacks = new ArrayList<>();
    private boolean started;
    private int facing;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        // Opens no camera, unlike the library; it only marks the view as started and tints it.
        started = true;
        setBackgroundColor(Color.DKGRAY);
    }

    public void stop() {
        started = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean isStarted() {
        return started;
    }

    public int getFacing() {
        return facing;
    }

    // 0 = back, 1 = front.
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void takePicture() {
        if (!started) {
            return;
        }
        // Unlike the library, which captures from the camera, every picture is the same generated
        // JPEG, whatever facing is set.
        byte[] jpeg = frame();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPictureTaken(this, jpeg);
            }
        });
    }

    // A 640x480 dark grey frame with a red 80x80 square at x 40..120, y 40..120.
    private static byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        int[] red = new int[80 * 80];
        Arrays.fill(red, Color.RED);
        bitmap.setPixels(red, 0, 80, 40, 40, 80, 80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}

/*
 * Stands in for the phone's camera. It records every Camera opened, and on each call to frames
 * gives each previewing camera a preview frame at most every 33 ms. The frames are grey NV21
 * images made from the first picture the setting names. One static frame is shared by all cameras
 * and made again only when the pictures or the preview size change.
 */
package com.fenvatix.patiread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's camera (robolectric.properties names it): Robolectric's camera, whose open cameras the host finds to
 * hand each previewing one its frames, about thirty a second. A frame is what the lens sees: the picture that the
 * setting {@link #PICTURES} names first, fitted into the preview, or a blank frame without one.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    /**
     * The setting that names the pictures the phone has, separated by the path separator: the camera sees the first,
     * the gallery holds them all. A new phone (AppHost) has none.
     */
    static final String PICTURES = "patiread.camera";
    /**
     * A copy-on-write list, because frames removes released cameras while it is walking over it.
     */
    static final List<Camera> opened = new CopyOnWriteArrayList<>();
    /** The last frame made, and what it shows: the setting, its first picture as written, and the size. */
    private static String framed = "";
    /**
     * Shared by every camera and guarded by frame's lock.
     */
    private static byte[] frame;
    /**
     * Kept for each camera, so several previews are paced on their own.
     */
    private long lastFrame;

    @Implementation
    protected static Camera open() {
        // Every camera opened, by either overload, is recorded so that frames can reach it.
        Camera camera = ShadowCamera.open();
        opened.add(camera);
        return camera;
    }

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        opened.add(camera);
        return camera;
    }

    /** The picture files the setting names, in its order. */
    static List<File> pictures() {
        List<File> files = new ArrayList<>();
        // An unset setting splits into one empty entry, which is skipped, so the list is empty.
        for (String path : System.getProperty(PICTURES, "").split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                files.add(new File(path));
            }
        }
        return files;
    }

    /** What the lens sees, at the given size: the first picture fitted into it on black, or black. */
    static Bitmap view(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        List<File> pictures = pictures();
        // A file that can't be decoded gives null, so the frame stays black.
        Bitmap picture = pictures.isEmpty() ? null : BitmapFactory.decodeFile(pictures.get(0).getPath());
        if (picture != null) {
            // The picture is scaled to fit inside the frame without cropping. For example, 64x64
            // into 640x480 gives scale 7.5, a 480x480 image, shifted 80 pixels right and 0 down.
            float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
            Matrix fit = new Matrix();
            fit.setScale(scale, scale);
            fit.postTranslate((width - picture.getWidth() * scale) / 2, (height - picture.getHeight() * scale) / 2);
            new Canvas(frame).drawBitmap(picture, fit, null);
        }
        return frame;
    }

    /**
     * What the lens sees at the given size, in the NV21 format of a camera's preview; made again only when the
     * pictures or the size change, not for every frame.
     */
    static synchronized byte[] frame(int width, int height) {
        List<File> pictures = pictures();
        // The key includes the first file's modification time and length, so a picture rewritten
        // at the same path still gets a new frame.
        String shows = System.getProperty(PICTURES, "") + (pictures.isEmpty() ? "" : "@" + pictures.get(0).lastModified()
                + "+" + pictures.get(0).length()) + "/" + width + "x" + height;
        if (!shows.equals(framed)) {
            // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
            // resolution, w*h*3/2 bytes in all. 640x480 needs 460800 bytes.
            frame = new byte[width * height * 3 / 2];
            // 128 is neutral chroma, so the frame is grey.
            java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
            int[] pixels = new int[width * height];
            view(width, height).getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Luma weighted 299/587/114 out of 1000. A pure red pixel gives 299*255/1000 = 76.
                frame[i] = (byte) ((299 * (p >> 16 & 0xff) + 587 * (p >> 8 & 0xff) + 114 * (p & 0xff)) / 1000);
            }
            framed = shows;
        }
        // Every caller gets the same array, not a copy.
        return frame;
    }

    /** Hands each previewing camera its next frame once its time has come. */
    static void frames() {
        for (Camera camera : opened) {
            PhoneCamera shadow = (PhoneCamera) shadowOf(camera);
            // Released cameras are dropped here and get no more frames.
            if (shadow.isReleased()) {
                opened.remove(camera);
            } else if (shadow.isPreviewing() && SystemClock.uptimeMillis() - shadow.lastFrame >= 33) {
                shadow.lastFrame = SystemClock.uptimeMillis();
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The frame is made at the size the app asked for in its preview parameters.
                shadow.invokePreviewCallback(frame(size.width, size.height));
            }
        }
    }
}

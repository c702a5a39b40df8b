// Stand-in for PictureSelector 2.x's PictureSelectionModel: the chained options of one selection.
// forResult opens the system's picture picker (with the camera offered beside it when asked);
// readResult copies what was picked into the app's cache and makes the cropped and compressed
// JPEG copies asked for. The picker shows its own grid, preview and sounds, so imageSpanCount,
// previewImage and openClickSound change nothing. The crop keeps the whole picture (a free-style
// crop whose edges were not moved), written as its own JPEG.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    /** The selection whose answer is awaited (one at a time, as with any startActivityForResult). */
    private static PictureSelectionModel pending;

    /** Only until forResult has started the picker. */
    private Activity activity;
    private final Context context;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean camera = true;
    private boolean gif;
    private boolean crop;
    private boolean compress;
    /** In KB: files no larger than this are not compressed. */
    private int minimumCompressSize = 100;
    /** Where the camera writes its photo, when offered. */
    private Uri cameraUri;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    /** Also offer taking a new photo. */
    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /** Whether GIF pictures may be picked. */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean sound) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyle) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** In KB. */
    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        this.minimumCompressSize = sizeKb;
        return this;
    }

    private int limit() {
        return selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, maxSelectNum);
    }

    public void forResult(int requestCode) {
        if (pending != null) {
            pending.dropUnusedCameraEntry();
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (!gif) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp"});
        }
        if (limit() > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = pick;
        if (camera) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = newCameraEntry();
            if (cameraUri != null) {
                capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent = Intent.createChooser(pick, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        pending = this;
        activity.startActivityForResult(intent, requestCode);
        activity = null;
    }

    /** A new, empty picture entry for the camera to fill; null when the store refuses one. */
    private Uri newCameraEntry() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean hasContent(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && in.read() != -1;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The camera entry stays only if a photo was taken into it. */
    private void dropUnusedCameraEntry() {
        if (cameraUri != null && !hasContent(cameraUri)) {
            try {
                context.getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        cameraUri = null;
    }

    static List<LocalMedia> readResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel model = pending;
        if (model == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (model.cameraUri != null && model.hasContent(model.cameraUri)) {
            uris.add(model.cameraUri);
        }
        File dir = new File(model.context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        String stamp = "IMG_" + System.currentTimeMillis() + "_";
        for (Uri uri : uris) {
            if (result.size() >= model.limit()) {
                break;
            }
            if (!model.gif && "image/gif".equals(model.context.getContentResolver().getType(uri))) {
                continue;
            }
            LocalMedia media = model.toMedia(uri, new File(dir, stamp + result.size()));
            if (media != null) {
                result.add(media);
            }
        }
        // A camera thumbnail comes back in the extras when the camera had nowhere to write.
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (uris.isEmpty() && thumbnail instanceof Bitmap) {
            File base = new File(dir, stamp + "0");
            File file = new File(base.getPath() + ".jpg");
            if (writeJpeg((Bitmap) thumbnail, file, 100)) {
                result.add(model.finish(file, base));
            }
        }
        model.dropUnusedCameraEntry();
        return result;
    }

    /**
     * Copies the picked picture to base (plus its extension) and makes the asked-for copies, all
     * in the cache; a picture that already is a file is used where it is.
     */
    private LocalMedia toMedia(Uri uri, File base) {
        File original;
        if ("file".equals(uri.getScheme())) {
            original = new File(uri.getPath());
        } else {
            String type = context.getContentResolver().getType(uri);
            String extension = type != null && type.startsWith("image/") ? "." + type.substring(6) : ".jpg";
            original = new File(base.getPath() + extension);
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(original)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return finish(original, base);
    }

    /** The cropped and compressed copies are written next to base, named after it. */
    private LocalMedia finish(File original, File base) {
        LocalMedia media = new LocalMedia();
        media.setPath(original.getPath());
        File source = original;
        if (crop) {
            File cut = new File(base.getPath() + "_cut.jpg");
            if (recode(source, cut, 2048, 90)) {
                media.setCut(true);
                media.setCutPath(cut.getPath());
                source = cut;
            }
        }
        if (compress && source.length() > minimumCompressSize * 1024L) {
            File small = new File(base.getPath() + "_compress.jpg");
            if (recode(source, small, 1280, 80)) {
                media.setCompressed(true);
                media.setCompressPath(small.getPath());
            }
        }
        return media;
    }

    /** Writes the picture as a JPEG whose longer side is at most about maxSide pixels. */
    private static boolean recode(File from, File to, int maxSide, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(from, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(from, options);
        if (bitmap == null) {
            return false;
        }
        boolean written = writeJpeg(bitmap, to, quality);
        bitmap.recycle();
        return written;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, File to, int quality) {
        try (OutputStream out = new FileOutputStream(to)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}

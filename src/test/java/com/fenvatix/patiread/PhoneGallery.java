/*
 * Serves media-store picture rows from an in-memory map. Ids 1 to n map to the files that
 * PhoneCamera.pictures() lists at each access, and ids above 1000 map to empty files that insert
 * creates under DCIM/Camera. query, getType and openFile all resolve a uri's trailing id against
 * that shared map through entries(). entries() rebuilds the low ids on every read, so a change to
 * the setting shows on the next call while inserted ids survive. delete touches only inserted ids.
 */
package com.fenvatix.patiread;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The phone's media store (the "media" provider) for its pictures: those that the setting {@link PhoneCamera#PICTURES}
 * names, and the entries that apps add and write into. Thumbnails it has none.
 */
public class PhoneGallery extends ContentProvider {
    /**
     * A TreeMap keeps ids sorted, so query lists the named pictures first in setting order, then
     * inserted ones in insert order.
     */
    private final Map<Long, File> entries = new TreeMap<>();
    /**
     * The last id handed out by insert; starting at 1000 makes the first inserted id 1001, and the
     * same 1000 boundary separates inserted from named ids in entries() and delete.
     */
    private long added = 1000;

    @Override
    public boolean onCreate() {
        // Nothing to set up: the map is filled on each access through entries().
        return true;
    }

    /** The pictures that the setting names, each under its place in the setting, and the added entries. */
    private synchronized Map<Long, File> entries() {
        List<File> named = PhoneCamera.pictures();
        // Stale named ids go first, so shrinking the setting from three pictures to two removes id
        // 3 instead of leaving it mapped.
        entries.keySet().removeIf(id -> id <= 1000);
        for (int i = 0; i < named.size(); i++) {
            // Ids are 1-based, so the setting's first picture is id 1, the same numbering that
            // pictures() uses for its uris.
            entries.put(i + 1L, named.get(i).getAbsoluteFile());
        }
        return entries;
    }

    /** The uris of the pictures that the setting names. */
    static List<Uri> pictures() {
        // Builds the uris from the setting alone, without reading the map; each is
        // EXTERNAL_CONTENT_URI with 1, 2, … appended, so they resolve through file() once
        // entries() has run.
        List<Uri> uris = new ArrayList<>();
        for (int i = 1; i <= PhoneCamera.pictures().size(); i++) {
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i));
        }
        return uris;
    }

    private File file(Uri uri) throws FileNotFoundException {
        // parseId reads the trailing number; an unmapped id throws FileNotFoundException, which
        // openFile passes on and getType turns into null.
        File file = entries().get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a projection, the cursor carries only _ID and DATA.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Thumbnail queries always get an empty cursor that still has the requested columns.
        if (uri.getPath().contains("/thumbnails")) {
            return cursor;
        }
        String last = uri.getLastPathSegment();
        for (Map.Entry<Long, File> entry : entries().entrySet()) {
            // A non-numeric last segment, as on the collection uri, lists every entry; a numeric
            // one lists only that id, so an unknown id gives an empty cursor. selection,
            // selectionArgs and sortOrder are not read.
            if (!last.matches("\\d+") || Long.parseLong(last) == entry.getKey()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = value(columns[i], entry.getKey(), entry.getValue());
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Any column not listed yields null, so an arbitrary projection still fills its rows;
     * DATE_MODIFIED turns milliseconds into seconds, for example 5000 ms becomes 5.
     */
    private static Object value(String column, long id, File file) {
        switch (column) {
            case MediaStore.Images.Media._ID: return id;
            case MediaStore.Images.Media.DATA: return file.getPath();
            case MediaStore.Images.Media.DISPLAY_NAME: return file.getName();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return file.getParentFile().getName();
            case MediaStore.Images.Media.MIME_TYPE: return type(file);
            case MediaStore.Images.Media.SIZE: return file.length();
            case MediaStore.Images.Media.DATE_MODIFIED: return file.lastModified() / 1000;
            default: return null;
        }
    }

    private static String type(File file) {
        String name = file.getName().toLowerCase();
        // Judged by extension alone after lowercasing: PHOTO.PNG gives image/png, while .jpeg,
        // .webp or no extension all give image/jpeg.
        return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    @Override
    public String getType(Uri uri) {
        // Collection uris get the directory type without looking up a file.
        if (!uri.getLastPathSegment().matches("\\d+")) {
            return "vnd.android.cursor.dir/image";
        }
        try {
            return type(file(uri));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** A new, empty picture in the camera's folder, for the app to write; it can be deleted again. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The DISPLAY_NAME from values is used when given, else IMG_ plus the current milliseconds
        // plus .jpg; if that file already exists, createNewFile leaves it as it is and the new id
        // still points to it.
        String name = values == null || values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) == null
                ? "IMG_" + System.currentTimeMillis() + ".jpg" : values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        try {
            // mkdirs creates DCIM/Camera on the first insert; an IOException returns null before
            // any id is used.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        // Pre-increment, so the first insert gets 1001; this writes the field directly, and the
        // named ids are refreshed only on the next entries() call.
        entries.put(++added, file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, added);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        // Named pictures (id 1000 or below) are never deleted; an inserted id leaves the map even
        // when the file's delete then fails and 0 is returned.
        File file = id > 1000 ? entries.remove(id) : null;
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode such as "r" or "rw" into flags; an unknown id throws from file()
        // before anything opens.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }
}

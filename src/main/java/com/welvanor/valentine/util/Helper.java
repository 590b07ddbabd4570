package com.welvanor.valentine.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders, files, messages and sharing used by the screens.
 */
public class Helper
{
    private static final String TAG = "Helper";

    /**
     * The work folder. The frames are in its "temp" subfolder and the renders are written into it.
     */
    public static String getPath(Context context) {
        // mkdirs runs on every call, so asking for the path again after deleteFolder recreates the
        // folder.
        return folder(context.getExternalFilesDir(null), "work");
    }

    /**
     * The folder finished videos are saved in, outside the work folder.
     */
    public static String getOutputPath(Context context) {
        return folder(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "saved");
    }

    private static String folder(File parent, String name) {
        File folder = new File(parent, name);
        // The result is ignored: when a plain file sits at that path, its path is still returned
        // and later writes into it fail.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static void deleteFolder(File folder) {
        // Null for a plain file or an unreadable folder, so the same call also deletes single
        // files. Children go first because a folder must be empty before it can be deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }

    /**
     * Overwrites the target when it exists. Both streams close even when a read or write throws.
     */
    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The length of the MP4 video at path in milliseconds, read from its movie header; 0 when it
     * can't be read.
     */
    public static long getDuration(Context context, String path) {
        try (IsoFile isoFile = new IsoFile(path)) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            // Multiplying before dividing keeps the milliseconds: a duration of 90000 at timescale
            // 600 gives 150000 ms. The division truncates.
            return header.getDuration() * 1000 / header.getTimescale();
        } catch (Exception e) {
            showLog(TAG, e.toString());
            return 0;
        }
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(String tag, String message) {
        Log.d(tag, message);
    }

    public static void showLog(String message) {
        showLog(TAG, message);
    }

    public static void shareVideo(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share Video"));
    }
}

/*
 * Saves a finished picture to shared storage as a PNG and makes it visible to gallery apps.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.talvavan.rldphoto.frames.editor.hdnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageToStorage {
    /**
     * Writes the bitmap as a new PNG in the app's folder of the public Pictures folder and tells
     * the media scanner. Throws when the file can't be written.
     */
    public static void saveReal(Bitmap bitmap, Context context) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // The result is ignored: if a plain file already sits at this path, the FileOutputStream
        // below throws IOException instead.
        folder.mkdirs();
        File file = new File(folder, "Image-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Null MIME types let the scanner judge by the .png extension, and no callback is wanted.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}

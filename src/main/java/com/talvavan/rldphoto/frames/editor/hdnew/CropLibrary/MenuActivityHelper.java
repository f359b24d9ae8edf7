/*
 * Shares the crop state between screens: a folder under the app's private files, and the path of
 * the newest crop in it.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class MenuActivityHelper {
    /** Absolute path of the last crop, set by CropRotateImageActivity; null when none since. */
    static String cropImgPath;

    /**
     * The folder is made on every call, so callers never find it missing.
     */
    static File cropFolder(Context context) {
        File folder = new File(context.getFilesDir(), "crop");
        folder.mkdirs();
        return folder;
    }

    /** Empties the crop folder and forgets the last crop, so each pick starts clean. */
    public static void deleteFolder(Context context) {
        for (File file : cropFolder(context).listFiles()) {
            file.delete();
        }
        cropImgPath = null;
    }

    public static void callGalleryApp(Activity activity) {
        // Request code 201 is the code the caller must match in onActivityResult.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 201);
    }

    public static String getCropImgPath() {
        return cropImgPath;
    }
}

/*
 * Shows the error dialog used when a photo can't be read or cropped; its Ok button only dismisses
 * it.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant {
    public static void errorAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Error!")
                .setMessage("The image could not be loaded.")
                .setPositiveButton("Ok", null)
                .show();
    }
}

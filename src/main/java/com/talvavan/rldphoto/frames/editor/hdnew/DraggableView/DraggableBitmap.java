/*
 * Pairs a photo with its position; DraggableImageView sets left and top and moves them.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.DraggableView;

import android.graphics.Bitmap;

/** One photo on the canvas and its place: the top left corner, in the view's pixels. */
public class DraggableBitmap {
    public final Bitmap bitmap;
    public float left, top;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

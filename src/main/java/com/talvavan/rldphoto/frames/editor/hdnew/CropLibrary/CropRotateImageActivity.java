/*
 * Lets a person rotate and crop one photo before it goes on the canvas. onCreate decodes the photo
 * from the intent's data URI, overlays a yellow rectangle on the ImageView and wires the touch
 * listener and both buttons. onTouch moves that rectangle in view coordinates. onClick either
 * replaces photo with a turned copy, or maps the rectangle back to photo pixels and writes that
 * part out. The saved path goes back through MenuActivityHelper's static field, not the result
 * intent.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.CropLibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talvavan.rldphoto.frames.editor.hdnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Shows the photo of its data URI; Rotate turns it 90 degrees clockwise, a drag marks the part to
 * keep (the whole photo until then), and Done saves that part as a new file in the crop folder.
 */
public class CropRotateImageActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {
    private Bitmap photo;
    private ImageView cropImage;
    private final GradientDrawable selection = new GradientDrawable();
    private float startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_rotate);
        cropImage = findViewById(R.id.cropImage);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Left null: an unreadable photo ends in the alert below.
        }
        if (photo == null) {
            PhotoConstant.errorAlert(this);
            // The listeners stay unset, so the screen shows only the alert and its buttons do
            // nothing.
            return;
        }
        cropImage.setImageBitmap(photo);
        selection.setStroke(3, Color.YELLOW);
        cropImage.getOverlay().add(selection);
        cropImage.setOnTouchListener(this);
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.doneBtn).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Only DOWN moves the anchor; MOVE and UP stretch the rectangle from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        }
        // Min and max keep the bounds ordered whichever way the finger drags: down at (50,40) and
        // a move to (10,20) give 10,20,50,40.
        selection.setBounds((int) Math.min(startX, x), (int) Math.min(startY, y),
                (int) Math.max(startX, x), (int) Math.max(startY, y));
        cropImage.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotateBtn) {
            Matrix turn = new Matrix();
            turn.postRotate(90);
            // A 60x40 photo comes back 40x60, and each old column x becomes row x.
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), turn, true);
            cropImage.setImageBitmap(photo);
            // The old rectangle was drawn for the unturned photo, so it is cleared and Done keeps
            // the whole photo again.
            selection.setBounds(0, 0, 0, 0);
            return;
        }
        // The marked part, taken from the view's pixels back to the photo's.
        RectF keep = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        Rect marked = selection.getBounds();
        if (!marked.isEmpty()) {
            RectF part = new RectF(marked);
            Matrix toPhoto = new Matrix();
            // The image matrix maps photo pixels to view pixels, and its inverse takes the
            // rectangle back: with scale 2 and x offset 10, view x 30 becomes photo x 10.
            cropImage.getImageMatrix().invert(toPhoto);
            toPhoto.mapRect(part);
            // Clips the rectangle to the photo; a rectangle wholly outside it leaves keep
            // unchanged, so the whole photo is saved.
            keep.intersect(part);
        }
        Rect r = new Rect();
        keep.round(r);
        try {
            File file = File.createTempFile("crop", ".png", MenuActivityHelper.cropFolder(this));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A rectangle that rounds to zero width or height makes createBitmap throw, which
                // ends in the alert below.
                Bitmap.createBitmap(photo, r.left, r.top, r.width(), r.height())
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MenuActivityHelper.cropImgPath = file.getAbsolutePath();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            PhotoConstant.errorAlert(this);
        }
    }
}

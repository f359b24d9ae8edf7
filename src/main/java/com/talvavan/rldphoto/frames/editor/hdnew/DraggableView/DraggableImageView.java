/*
 * Lays photos over a frame and lets a finger move them. addOverlayBitmap centres a photo and
 * selects it. onTouchEvent picks the photo under a touch, moves it by the finger's deltas and
 * calls ImageSettingActivity when a gesture starts and when it ends. onDraw paints the photos in
 * list order above the frame.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.DraggableView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talvavan.rldphoto.frames.editor.hdnew.ActivitiesWork.ImageSettingActivity;

import java.util.ArrayList;
import java.util.List;

/** Draws its image (the frame), then the overlays in the order added; a finger drags them. */
public class DraggableImageView extends ImageView {
    public final List<DraggableBitmap> overlays = new ArrayList<>();
    private DraggableBitmap active;
    private float lastX, lastY;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the photo on top, centred, and selects it; returns its index. */
    public int addOverlayBitmap(DraggableBitmap bitmap) {
        // Centred by the view's current size: a 60x40 photo on a 320x470 view gets left 130 and
        // top 215.
        bitmap.left = (getWidth() - bitmap.bitmap.getWidth()) / 2f;
        bitmap.top = (getHeight() - bitmap.bitmap.getHeight()) / 2f;
        overlays.add(bitmap);
        active = bitmap;
        invalidate();
        return overlays.size() - 1;
    }

    /** 0 while an overlay is selected, -1 when none is. */
    public int ActiveBitmap() {
        return active != null ? 0 : -1;
    }

    public void removeAll() {
        overlays.clear();
        active = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn first, so the photos cover it.
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.left, overlay.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The last one added that lies under the finger is the topmost.
                active = null;
                for (DraggableBitmap overlay : overlays) {
                    if (x >= overlay.left && x < overlay.left + overlay.bitmap.getWidth()
                            && y >= overlay.top && y < overlay.top + overlay.bitmap.getHeight()) {
                        active = overlay;
                    }
                }
                ImageSettingActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_MOVE:
                if (active != null) {
                    // Moves the photo by the change since the last event: going from (110,110) to
                    // (140,130) shifts it 30 right and 20 down.
                    active.left += x - lastX;
                    active.top += y - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                ImageSettingActivity.showvisible(getContext());
                break;
        }
        // Stored for every action, so the first MOVE counts from the DOWN point.
        lastX = x;
        lastY = y;
        // Claiming the DOWN makes this view receive the MOVE and UP that follow.
        return true;
    }
}

/*
 * Lists the frame drawables; an index into imageGallery is how screens name a frame, as the grid's
 * result does.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.Constants;

import com.talvavan.rldphoto.frames.editor.hdnew.R;

public class Constant {
    /** The frames a person can pick; ImageSettingActivity starts with a random one of these 10. */
    public static final int[] imageGallery = {R.drawable.frame0, R.drawable.frame1,
            R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
            R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9};
}

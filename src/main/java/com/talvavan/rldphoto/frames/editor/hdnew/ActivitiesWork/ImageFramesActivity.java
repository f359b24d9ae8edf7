/*
 * Lets a person pick a frame from a grid and hands the choice back to the screen that started it
 * for a result. The anonymous adapter serves Constant.imageGallery by position, so a grid position
 * is also an index into that array. A tap sets RESULT_OK with that index and closes the screen.
 * Back leaves the Activity default, RESULT_CANCELED with no data.
 */
package com.talvavan.rldphoto.frames.editor.hdnew.ActivitiesWork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvavan.rldphoto.frames.editor.hdnew.Constants.Constant;
import com.talvavan.rldphoto.frames.editor.hdnew.R;

/** Shows every frame; the one tapped goes back as extra "result", its index as a String. */
public class ImageFramesActivity extends Activity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_frames);
        GridView framesGrid = findViewById(R.id.framesGrid);
        framesGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Constant.imageGallery.length;
            }

            @Override
            public Object getItem(int position) {
                return Constant.imageGallery[position];
            }

            @Override
            public long getItemId(int position) {
                // The id is the position, so onItemClick gets the gallery index either way.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view comes from this adapter, so it is always an ImageView; reusing
                // it avoids making a new view for each scrolled cell.
                ImageView thumb = convertView != null ? (ImageView) convertView
                        : new ImageView(ImageFramesActivity.this);
                thumb.setImageResource(Constant.imageGallery[position]);
                return thumb;
            }
        });
        framesGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
        finish();
    }
}

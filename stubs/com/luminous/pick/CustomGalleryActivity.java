// Stand-in for com.luminous.pick (MultipleImagePick library, not served): answers
// no.pelnora.ACTION_MULTIPLE_PICK with the device images in a grid (layout gallery); OK returns
// the picked paths as the all_path extra.
package com.luminous.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import no.pelnora.m2circle.R;

public class CustomGalleryActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        adapter = new GalleryAdapter(this, imageLoader);
        adapter.setMultiplePick(true);
        ArrayList<CustomGallery> images = new ArrayList<CustomGallery>();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = c.getString(0);
                images.add(item);
            }
            c.close();
        }
        adapter.addAll(images);
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        findViewById(R.id.imgNoMedia).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnGalleryOk).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.changeSelection(position);
    }

    @Override
    public void onClick(View v) {
        ArrayList<CustomGallery> selected = adapter.getSelected();
        String[] paths = new String[selected.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = selected.get(i).sdcardPath;
        }
        setResult(RESULT_OK, new Intent().putExtra("all_path", paths));
        finish();
    }
}

// Stand-in for com.luminous.pick (MultipleImagePick library, not served): grid of gallery_item
// cells showing images by path, with an optional selection mark per cell.
package com.luminous.pick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import no.pelnora.m2circle.R;

public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
    private boolean multiplePick;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void setMultiplePick(boolean multiplePick) {
        this.multiplePick = multiplePick;
    }

    public void addAll(ArrayList<CustomGallery> files) {
        data.clear();
        data.addAll(files);
        notifyDataSetChanged();
    }

    public ArrayList<CustomGallery> getSelected() {
        ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
        for (CustomGallery item : data) {
            if (item.isSeleted) selected.add(item);
        }
        return selected;
    }

    public void changeSelection(int position) {
        data.get(position).isSeleted = !data.get(position).isSeleted;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.gallery_item, null);
        imageLoader.displayImage("file://" + data.get(position).sdcardPath, (ImageView) view.findViewById(R.id.imgQueue));
        view.findViewById(R.id.imgQueueMultiSelected).setVisibility(multiplePick && data.get(position).isSeleted ? View.VISIBLE : View.GONE);
        return view;
    }
}

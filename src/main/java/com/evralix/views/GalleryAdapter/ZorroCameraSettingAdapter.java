/*
 * Builds the items of a camera setting gallery as text or image views. getView asks the gallery
 * for its selected position and highlights the matching item. The highlight changes only when the
 * gallery binds the items again.
 */
package com.evralix.views.GalleryAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.views.GduGallery;

/**
 * Items of a camera setting GduGallery: the texts, or the icons when isImage is set. The item the
 * gallery has selected is drawn highlighted.
 */
public class ZorroCameraSettingAdapter extends BaseAdapter {

    private final Context context;
    private final String[] texts;
    private final GduGallery gallery;
    private final boolean isImage;
    private final int[] images;

    public ZorroCameraSettingAdapter(Context context, String[] texts, GduGallery gallery, boolean isImage, int[] images) {
        this.context = context;
        // A null text array becomes empty, so text mode then has no items.
        this.texts = texts == null ? new String[0] : texts;
        this.gallery = gallery;
        // Image mode needs an image array. Without one the texts are used, so getCount and getItem
        // never read a null images array.
        this.isImage = isImage && images != null;
        this.images = images;
    }

    @Override
    public int getCount() {
        return isImage ? images.length : texts.length;
    }

    @Override
    public Object getItem(int position) {
        return isImage ? images[position] : texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Selection is read at bind time; with no gallery, nothing is highlighted.
        boolean selected = gallery != null && gallery.getSelectedItemPosition() == position;
        // 10 dp of horizontal padding, converted to pixels for the current screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        if (isImage) {
            // A recycled view is reused only when it is the kind this mode needs; otherwise a new
            // one is made.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            imageView.setImageResource(images[position]);
            // Icons mark selection through the view's selected state rather than through a colour.
            imageView.setSelected(selected);
            imageView.setPadding(pad, 0, pad, 0);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(texts[position]);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(pad, 0, pad, 0);
        // Selected text gets the highlight colour; other items stay white.
        textView.setTextColor(selected ? 0xFFFF8400 : Color.WHITE);
        textView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }
}

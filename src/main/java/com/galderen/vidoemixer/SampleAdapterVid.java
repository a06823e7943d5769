/*
 * Shows each dubbed video named in the list as a thumbnail row, reading the files from the app's
 * "myDubs" folder on external storage. getView looks up the file for the row position and decodes
 * a small frame from it each time the row is bound.
 */
package com.galderen.vidoemixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class SampleAdapterVid extends ArrayAdapter<String> {
    private final LayoutInflater mLayoutInflater;
    Context context;
    public List<String> list;

    boolean state;


    /**
     * Built in a field initializer, which runs after the super constructor, so getContext() is
     * available.
     */
    File dubDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getContext().getString(R.string.app_name) + File.separator + "myDubs");


    public SampleAdapterVid(Context context, int textViewResourceId,
                            List<String> list) {
        super(context, textViewResourceId, list);
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_sample_vid, parent, false);
            vh = new ViewHolder();
            vh.btnGo = (ImageView) convertView.findViewById(R.id.btn_go);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        File video = new File(dubDir, getItem(position));
        // The thumbnail is decoded again on every bind, on the calling thread.
        // createVideoThumbnail returns null for a file it cannot read, and setImageBitmap(null)
        // then leaves the row without an image.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(String.valueOf(video),
                MediaStore.Images.Thumbnails.MINI_KIND);
        vh.btnGo.setImageBitmap(thumb);

        return convertView;
    }

    static class ViewHolder {
        TextView txtLineOne;
        ImageView btnGo;
    }


}

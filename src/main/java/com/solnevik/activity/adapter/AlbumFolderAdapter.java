/*
 * Binds each AlbumInfo to one row of the album list: its cover is loaded from the album's path,
 * plus its name and photo count. Rows are recycled through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.solnevik.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.entity.AlbumInfo;

import java.util.List;

import galleren.com.utils.ImageLoadUtil;

/**
 * Album rows of the photo picker (FG_GalleryPhotoFolder): cover photo, album name and photo count.
 */
public class AlbumFolderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied, so changes the caller makes to the list appear after the
     * next notifyDataSetChanged.
     */
    private List<AlbumInfo> list;
    private ImageLoadUtil imageLoadUtil;
    private Context context;

    public AlbumFolderAdapter(Context context, List<AlbumInfo> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.imageLoadUtil = new ImageLoadUtil(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public AlbumInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item_album, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.album_name);
            holder.count = (TextView) convertView.findViewById(R.id.album_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumInfo album = list.get(position);
        imageLoadUtil.LoadImg(holder.cover, album.getPathFile());
        holder.name.setText(album.getNameAlbum());
        // An album whose photo list is null shows a count of 0. The count is put into the
        // gallery_photo_count format string, so for 12 photos that string receives 12.
        int size = album.getList() == null ? 0 : album.getList().size();
        holder.count.setText(context.getString(R.string.gallery_photo_count, size));
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}

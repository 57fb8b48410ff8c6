/*
 * Grid of one album's photos that lets the user choose one. onCreate reads the PhotoInfo list from
 * the "list" argument. onActivityCreated, which needs the view from onCreateView, builds the grid.
 * A tap marks only the tapped photo as chosen, redraws the grid, passes the same list to the
 * registered listener and, inside AC_SelectPhoto, asks the activity to return the choice. The
 * inner PhotoAdapter reads the fragment's list field directly, so the grid and the listener always
 * see the same objects.
 */
package com.solnevik.activity.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.solnevik.R;
import com.solnevik.entity.PhotoInfo;
import com.solnevik.entity.PhotoSerializable;

import java.util.ArrayList;
import java.util.List;

import galleren.com.utils.ImageLoadUtil;

/**
 * The photos of one album (argument "list") in a grid. Tapping a photo chooses it, reports the
 * list with its choose flags to the listener and hands the choice back to AC_SelectPhoto.
 */
public class FG_GalleryPhoto extends Fragment {

    /**
     * Optional. When it is not set, a tap still updates the flags and returns the choice to
     * AC_SelectPhoto.
     */
    private OnPhotoSelectClickListener onPhotoSelectClickListener;
    /**
     * Starts empty so the grid shows no cells when the argument is missing or holds a null list.
     */
    private List<PhotoInfo> list = new ArrayList<PhotoInfo>();
    private GridView gridView;
    private PhotoAdapter adapter;

    /**
     * Receives the whole list with its choose flags, not only the tapped photo.
     */
    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoInfo> list);
    }

    public void setOnPhotoSelectClickListener(OnPhotoSelectClickListener onPhotoSelectClickListener) {
        this.onPhotoSelectClickListener = onPhotoSelectClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            PhotoSerializable photoSerializable = (PhotoSerializable) args.getSerializable("list");
            if (photoSerializable != null && photoSerializable.getList() != null) {
                // The list inside the argument is used directly, so the choose flags are written
                // onto those PhotoInfo objects.
                list = photoSerializable.getList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment_photo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here only because onCreateView has already returned the inflated
        // layout.
        gridView = (GridView) getView().findViewById(R.id.gridView);
        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One photo is the avatar: choosing it clears the others.
                for (int i = 0; i < list.size(); i++) {
                    // Exactly one photo ends up chosen. Example: three photos with a tap on
                    // position 1 give the flags false, true, false, whatever they were before.
                    list.get(i).setChoose(i == position);
                }
                // The redraw comes before the listener and the return, so check boxes already
                // match the flags when the choice is handed on.
                adapter.notifyDataSetChanged();
                if (onPhotoSelectClickListener != null) {
                    onPhotoSelectClickListener.onPhotoSelectClickListener(list);
                }
                // Only AC_SelectPhoto is asked to return the result; in any other host activity
                // the fragment simply stays open.
                if (getActivity() instanceof AC_SelectPhoto) {
                    ((AC_SelectPhoto) getActivity()).goBackWithData();
                }
            }
        });
    }

    /**
     * Inner, non-static class, so it reads the fragment's current list on every call.
     */
    private class PhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageLoadUtil imageLoadUtil;

        PhotoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoadUtil = new ImageLoadUtil(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PhotoInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is used; the image and check box are looked up again for every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item_photo, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_check);
            PhotoInfo photo = list.get(position);
            imageLoadUtil.LoadImg(image, photo.getPathFile());
            // The check box only mirrors PhotoInfo.isChoose; taps go through the grid's item click
            // listener.
            check.setChecked(photo.isChoose());
            return convertView;
        }
    }
}

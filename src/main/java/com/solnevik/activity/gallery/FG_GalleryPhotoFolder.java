/*
 * Builds the picker's album list from the device's image MediaStore, scanned on a worker thread
 * newest-modified first while a looping animation plays. Each row whose file still exists becomes
 * a PhotoInfo, grouped by bucket display name into AlbumInfo entries. Every such photo also goes
 * into allPhotoInfoList, which becomes an extra album placed first. The list view is filled on the
 * UI thread, and tapping an album passes its photo list to the registered listener and sets the
 * activity title to the album name.
 */
package com.solnevik.activity.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnevik.R;
import com.solnevik.activity.adapter.AlbumFolderAdapter;
import com.solnevik.entity.AlbumInfo;
import com.solnevik.entity.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FG_GalleryPhotoFolder extends Fragment {

    private OnPageLoadingClickListener onPageLoadingClickListener;

    private ListView listView;
    /**
     * Albums are kept in order of first appearance in the scan. After the scan, index 0 is the
     * all-photos entry whenever any photo was found, and list positions map directly onto this
     * list.
     */
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    /**
     * Holds every kept photo in scan order and is shared as the photo list of the all-photos
     * album.
     */
    private List<PhotoInfo> allPhotoInfoList = new ArrayList<PhotoInfo>();
    private AlbumFolderAdapter listAdapter;
    private LinearLayout loadingLay;

    private ContentResolver cr;
    private Animation loadingAnim = null;
    private ImageView loadingImage;

    /**
     * Implemented by the hosting activity, and it must be set before an album is tapped, since the
     * click handler calls it without a check.
     */
    public interface OnPageLoadingClickListener {
        void onPageLoadingClickListener(List<PhotoInfo> list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_fragment_photofolder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listView);
        loadingLay = (LinearLayout) getView().findViewById(R.id.loadingLay);
        loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the repeating loading animation at a steady speed.
        loadingAnim.setInterpolator(lin);
        loadingImage = (ImageView) getView().findViewById(R.id.photo_loading_imageview);
        loadingImage.startAnimation(loadingAnim);

        cr = getActivity().getContentResolver();
        final FragmentActivity activity = getActivity();
        albumList.clear();
        new Thread(new Runnable() {
            public void run() {
                // Requests all columns sorted by newest modification first, so each album's first
                // photo, which becomes its cover, is its most recent one.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                HashMap<String, AlbumInfo> hashMap = new HashMap<String, AlbumInfo>();
                // A null or empty cursor skips the loop, which leaves no albums and only hides the
                // loading view.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        // A fresh list is made for each row, but it only becomes an album's list
                        // when the row starts a new album.
                        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
                        // Rows whose file no longer exists on disk are skipped.
                        if (isFileExist(path)) {

                            PhotoInfo photoInfo = new PhotoInfo();
                            // The album keeps its position in albumList, so albums stay in
                            // order of their newest photo.
                            if (hashMap.containsKey(albumName)) {
                                int index = 0;
                                // Albums are keyed by display name, so different folders that
                                // share a bucket name merge into one album.
                                AlbumInfo itemAlbum = hashMap.remove(albumName);
                                if (albumList.contains(itemAlbum)) {
                                    index = albumList.indexOf(itemAlbum);
                                }
                                photoInfo.setImageId(id);
                                photoInfo.setPathFile("file://" + path);
                                photoInfo.setPathAbsolute(path);
                                photoInfo.setFileName(fileName);
                                itemAlbum.getList().add(photoInfo);

                                allPhotoInfoList.add(photoInfo);
                                albumList.set(index, itemAlbum);
                                hashMap.put(albumName, itemAlbum);

                            } else {
                                AlbumInfo itemAlbum = new AlbumInfo();
                                list.clear();
                                photoInfo.setImageId(id);
                                photoInfo.setPathFile("file://" + path);
                                photoInfo.setPathAbsolute(path);
                                photoInfo.setFileName(fileName);
                                list.add(photoInfo);

                                allPhotoInfoList.add(photoInfo);
                                itemAlbum.setImageId(id);
                                itemAlbum.setPathFile("file://" + path);
                                itemAlbum.setPathAbsolute(path);
                                itemAlbum.setNameAlbum(albumName);
                                itemAlbum.setList(list);
                                // For example, rows A1 in X, B1 in Y and A2 in X give albumList
                                // [X{A1, A2}, Y{B1}] and allPhotoInfoList [A1, B1, A2].
                                albumList.add(itemAlbum);
                                Log.e("path", itemAlbum.getPathFile());
                                hashMap.put(albumName, itemAlbum);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The "all photos" entry goes in front of the real albums.
                if (allPhotoInfoList != null && !allPhotoInfoList.isEmpty()) {
                    AlbumInfo itemAlbum = new AlbumInfo();
                    // The cover is the first kept row, which is the newest photo overall.
                    PhotoInfo item = allPhotoInfoList.get(0);
                    itemAlbum.setImageId(item.getImageId());
                    itemAlbum.setPathFile(item.getPathFile());
                    itemAlbum.setPathAbsolute(item.getPathAbsolute());
                    // The activity is taken before the scan: getActivity is null once the fragment
                    // is detached, as when the user leaves or rotates the screen during the scan.
                    itemAlbum.setNameAlbum(activity.getString(R.string.title_all_photo));
                    itemAlbum.setList(allPhotoInfoList);
                    // Prepending turns the example above into [All{A1, B1, A2}, X{A1, A2}, Y{B1}].
                    albumList.add(0, itemAlbum);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading view is hidden even if the fragment has since been detached,
                        // but the adapter is built only while it is attached.
                        hideLoadingView();
                        if (getActivity() != null) {
                            listAdapter = new AlbumFolderAdapter(getActivity(), albumList);
                            listView.setAdapter(listAdapter);
                        }
                    }
                });
            }
        }).start();

        // Items exist only after the adapter is set at the end of the scan, so albumList is
        // complete by the time any click arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPageLoadingClickListener.onPageLoadingClickListener(albumList.get(position).getList());
                updateTitle(position);
            }
        });
    }

    /**
     * position is the same index used for the click, so the title and the photo list come from the
     * same album.
     */
    private void updateTitle(int position) {
        String albumName = albumList.get(position).getNameAlbum();
        getActivity().setTitle(albumName);
    }

    /**
     * The animation is stopped before its container is hidden.
     */
    private void hideLoadingView() {
        loadingAnim.cancel();
        loadingImage.clearAnimation();
        loadingLay.setVisibility(View.GONE);
    }

    public void setOnPageLoadingClickListener(OnPageLoadingClickListener onPageLoadingClickListener) {
        this.onPageLoadingClickListener = onPageLoadingClickListener;
    }

    /**
     * A null or empty path counts as missing without touching the file system.
     */
    public static boolean isFileExist(String filePath) {
        boolean isFileExist = false;
        if (isNotEmpty(filePath)) {
            File fileTemp = new File(filePath);
            if (fileTemp.exists()) {
                isFileExist = true;
            }
        }
        return isFileExist;
    }

    /**
     * Used by isFileExist to reject null or empty paths before a File is built.
     */
    public static boolean isNotEmpty(String content) {
        return null != content && !content.isEmpty();
    }
}

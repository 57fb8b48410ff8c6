/*
 * Hosts a two-level photo picker: first a folder-list fragment, then, once an album is tapped, a
 * photo-grid fragment for that album in the same container. backInt records which level is on
 * screen, and goBack uses it to either finish or return to the folder list. The grid reports its
 * selection through the listener into chosenList. goBackWithData, or a successful result for
 * request code 18, finishes the activity with a chosen path.
 */
package com.solnevik.activity.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.solnevik.R;
import com.solnevik.activity.BaseActivity;
import com.solnevik.entity.PhotoInfo;
import com.solnevik.entity.PhotoSerializable;
import com.solnevik.util.Utils_Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择图片
 */
public class AC_SelectPhoto extends BaseActivity implements FG_GalleryPhotoFolder.OnPageLoadingClickListener, FG_GalleryPhoto.OnPhotoSelectClickListener, View.OnClickListener {

    private FragmentManager manager;
    private FG_GalleryPhotoFolder fg_galleryPhotoFolder;
    /**
     * Holds 0 while the folder list is shown and 1 while an album's grid is shown; only goBack and
     * onPageLoadingClickListener change it.
     */
    private int backInt = 0;
    private List<PhotoInfo> chosenList;
    /**
     * Passed to the grid under "count"; nothing in this class assigns it, so it stays 0.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_selectphoto);
        initView();
        initChooseFolderView();
    }

    private void initChooseFolderView() {
        manager = this.getSupportFragmentManager();
        chosenList = new ArrayList<PhotoInfo>();
        fg_galleryPhotoFolder = new FG_GalleryPhotoFolder();
        fg_galleryPhotoFolder.setOnPageLoadingClickListener(AC_SelectPhoto.this);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.body, fg_galleryPhotoFolder);
        // Putting the folder fragment on the back stack makes it the base entry that goBack pops
        // back to.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {
        setTitle(R.string.title_gallery);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onClick(View v) {
        // Views route clicks here by a String tag, and only "back" is handled.
        String flag = (String) v.getTag();
        switch (flag) {
            case "back":
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        if (backInt == 0) {
            finish();
        } else if (backInt == 1) {
            setTitle(getString(R.string.title_gallery));
            backInt -= 1;
            // The selection is cleared so photos picked in one album are not carried into the
            // next.
            chosenList.clear();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(fg_galleryPhotoFolder).commit();

            // Pops every back-stack entry above the one with id 0, which removes the grid and
            // keeps the folder fragment in place.
            manager.popBackStack(0, 0);
        }
    }

    @Override
    public void onPageLoadingClickListener(List<PhotoInfo> list) {
        FG_GalleryPhoto fg_galleryPhoto = new FG_GalleryPhoto();
        fg_galleryPhoto.setOnPhotoSelectClickListener(this);
        Bundle args = new Bundle();
        PhotoSerializable photoSerializable = new PhotoSerializable();
        // Flags are reset before the grid receives the list, because the same PhotoInfo objects
        // from the folder fragment are passed again each time the album is opened.
        for (PhotoInfo item : list) {
            item.setChoose(false);
        }
        photoSerializable.setList(list);
        args.putInt("count", count);
        args.putSerializable("list", photoSerializable);
        fg_galleryPhoto.setArguments(args);
        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding is committed separately and not added to the back stack, which is why goBack
        // shows the folder fragment explicitly.
        transaction.hide(fg_galleryPhotoFolder).commit();
        transaction = manager.beginTransaction();
        transaction.add(R.id.body, fg_galleryPhoto);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
        backInt += 1;
    }

    @Override
    public void onPhotoSelectClickListener(List<PhotoInfo> list) {
        // Rebuilds the selection from scratch on every callback, so chosenList always mirrors the
        // grid's current flags.
        chosenList.clear();
        for (PhotoInfo photo : list) {
            if (photo.isChoose()) {
                chosenList.add(photo);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for every key still lets the system's own back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads each chosen file's width and height on a worker thread and stores them on its
     * PhotoInfo, then returns the first chosen path as "headImagePath". At least one photo must be
     * chosen, since element 0 is read. The result and finish run back on the UI thread.
     */
    public void goBackWithData() {
        final Intent intent = new Intent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < chosenList.size(); i++) {
                    int[] widthAndHeight = Utils_Bitmap.getFileBitmapWidthAndHeight(chosenList.get(i).getPathAbsolute());
                    chosenList.get(i).setWidthAndHeight(widthAndHeight);
                }
                intent.putExtra("headImagePath", chosenList.get(0).getPathAbsolute());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18:
                // Only a successful result is forwarded, and the child's data passes through
                // unchanged as this activity's result.
                if (RESULT_OK == resultCode) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

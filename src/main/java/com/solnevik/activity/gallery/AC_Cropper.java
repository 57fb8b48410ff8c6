/*
 * Loads an image file named in the launching intent, rotating it and enlarging narrow images, and
 * shows it in a crop view. When the confirm button is tapped, a worker thread saves the crop and a
 * chain of smaller PNG copies into the default image folder. It then posts the last path to a
 * main-thread handler. The handler closes the progress dialog and finishes the activity with that
 * path in the result under "headImagePath". Backing out finishes with RESULT_OK and no data.
 */
package com.solnevik.activity.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.solnevik.Constant;
import com.solnevik.R;
import com.solnevik.activity.BaseActivity;
import com.solnevik.util.LOGGER;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.Utils_Bitmap;
import com.solnevik.util.Utils_Dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AC_Cropper extends BaseActivity {

    private final String TAG = AC_Cropper.class.getSimpleName();

    private TextView back;
    private TextView ok;

    private CropImageView cropImageView;

    private SharedPreferencesUtil spf;

    private String filePath;
    private boolean isFixedAspectRatio;
    private boolean isNeedGuidelines;
    private int rotate;

    /**
     * This is the only message kind the handler acts on, and its data bundle carries the saved
     * path.
     */
    private final int MSG_GO_BACK_WITH_DATA = 0X0001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_cropper);
        spf = new SharedPreferencesUtil(this);
        // initData must run first, because initView configures the crop view and decodes the image
        // from the fields it fills.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with RESULT_OK but no data, so the caller receives no image path.
            case KeyEvent.KEYCODE_BACK:
                goBack(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("originalPath");
        // Missing extras fall back to a free aspect ratio, no guidelines and no rotation.
        isFixedAspectRatio = intent.getBooleanExtra("isFixedAspectRatio", false);
        isNeedGuidelines = intent.getBooleanExtra("isNeedShowGrid", false);
        rotate = intent.getIntExtra("rotate", 0);
    }

    private void initView() {
        back = (TextView) findViewById(R.id.back);
        ok = (TextView) findViewById(R.id.second_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AC_Cropper.this, "头像正在上传中...", Toast.LENGTH_LONG).show();
                Utils_Dialog.showProgressDialog(AC_Cropper.this);
                // Cropping and file writing run off the main thread, and the result comes back
                // through handler.
                new Thread(runnable).start();
                // Disabling the button keeps a second tap from starting another save thread while
                // the first one runs.
                ok.setClickable(false);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(null);
            }
        });

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setFixedAspectRatio(isFixedAspectRatio);
        // The guidelines flag is passed to the crop view as the int 1 or 0.
        if (isNeedGuidelines)
            cropImageView.setGuidelines(1);
        else
            cropImageView.setGuidelines(0);
        cropImageView.setImageBitmap(getLocalBitmap());
    }

    /**
     * Returns null when the file cannot be opened, because the IOException is logged and
     * swallowed; a missing file raises FileNotFoundException, which is a subclass of it.
     */
    private Bitmap getLocalBitmap() {

        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // Rotation is applied before the width check, so the check sees the rotated width.
            if (rotate != 0) {
                Log.e("照片不标准---需要翻转", "正在裁剪。。。");
                bitmap = Utils_Bitmap.toturn(bitmap, rotate);
            }
            // A file that cannot be decoded leaves bitmap null, and the view gets a null bitmap as
            // for a missing file.
            if (bitmap != null && bitmap.getWidth() < 800) {
                Log.e("照片过小", "放大中。。。");

                // Narrow images are scaled by a factor aimed at a width of 1800: a 600-pixel-wide
                // bitmap gives 1800/600 = 3.0.
                float scalew = 1800f / bitmap.getWidth();
                bitmap = Utils_Bitmap.boost(bitmap, scalew);
            }
        } catch (IOException e) {
            LOGGER.info(e);
        }
        return bitmap;
    }

    /**
     * Writes four PNGs in sequence, each stage reading the file the previous stage wrote through
     * this local filePath, which shadows the field. The stages are: the full crop to
     * USERID+"1.png", a 400x400-sampled copy to "3.png", a 72x72-sampled copy of that to "2.png",
     * then a 36x36-sampled copy to "1.png". The method returns the last path assigned.
     */
    private String getCroppedFilePath() {
        String filePath = "";
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            File folder = new File(Constant.DEFAULT_IMAGE_FOLDER);
            if (!folder.exists())
                folder.mkdirs();
            File f = new File(folder, spf.getString("USERID", "") + "1.png");
            // An existing file of the same name is deleted and recreated, so each run replaces the
            // previous output for this user id.
            if (f.exists())
                f.delete();
            f.createNewFile();
            filePath = f.getPath();

            FileOutputStream out = new FileOutputStream(filePath);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            if (cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }

        // Each stage has its own try, so a failure in one stage is logged and the next stage still
        // runs on whatever path filePath holds.
        try {
            Bitmap cropped = Utils_Bitmap.decodeSampledBitmapFromFile(filePath, 400, 400);
            File folder = new File(Constant.DEFAULT_IMAGE_FOLDER);
            if (!folder.exists())
                folder.mkdirs();
            File f = new File(folder, spf.getString("USERID", "") + "3.png");
            if (f.exists())
                f.delete();
            f.createNewFile();
            filePath = f.getPath();

            FileOutputStream out = new FileOutputStream(filePath);
            Log.e("1.png的宽度", cropped.getWidth() + "");
            if (cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }

        try {
            Bitmap cropped = Utils_Bitmap.decodeSampledBitmapFromFile(filePath, 72, 72);
            File folder = new File(Constant.DEFAULT_IMAGE_FOLDER);
            if (!folder.exists())
                folder.mkdirs();
            File f = new File(folder, spf.getString("USERID", "") + "2.png");
            if (f.exists())
                f.delete();
            f.createNewFile();
            filePath = f.getPath();

            FileOutputStream out = new FileOutputStream(filePath);
            Log.e("2.png的宽度", cropped.getWidth() + "");

            if (cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }

        try {
            Bitmap cropped = Utils_Bitmap.decodeSampledBitmapFromFile(filePath, 36, 36);
            File folder = new File(Constant.DEFAULT_IMAGE_FOLDER);
            if (!folder.exists())
                folder.mkdirs();
            // This uses the same name as the first stage's file, so the full-size crop is
            // overwritten by the smallest copy.
            File f = new File(folder, spf.getString("USERID", "") + "1.png");
            if (f.exists())
                f.delete();
            f.createNewFile();
            filePath = f.getPath();

            FileOutputStream out = new FileOutputStream(filePath);
            Log.e("3.png的宽度", cropped.getWidth() + "");

            if (cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            LOGGER.info(e);
        }


        return filePath;
    }

    /**
     * Runs on the worker thread started by the ok button, so it hands the path to handler instead
     * of finishing the activity itself.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Bundle bdl = new Bundle();
            bdl.putString("headImagePath", getCroppedFilePath());
            Message msg = new Message();
            msg.what = MSG_GO_BACK_WITH_DATA;
            msg.setData(bdl);
            handler.sendMessage(msg);
        }
    };

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity, and handleMessage runs on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_BACK_WITH_DATA:
                    Utils_Dialog.dismissProgressDialog();
                    goBack(msg.getData().getString("headImagePath"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null or empty path gives RESULT_OK with no intent, so callers tell a finished crop from a
     * cancel by whether data is present, not by the result code.
     */
    private void goBack(String filePath) {
        Log.d(TAG, "--> goBack() filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent();
            intent.putExtra("headImagePath", filePath);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending result message so goBack is not called after the activity is gone; the
        // save thread itself keeps running.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }
}

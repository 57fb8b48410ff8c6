/*
 * Robolectric tests drive the avatar change end to end. A logged-in profile page asks through the
 * bridge for a new avatar, and a dialog offers camera, album or cancel. The chosen picture goes
 * through the crop screen, is uploaded, and is reported back to the page. The static helpers are
 * called in flow order: profile logs in and opens the page, photos seeds a media provider and
 * picture files, then takePhoto or shoot, albums, open and crop walk the screens. deliver hands
 * each finished screen's result to its caller. Each test stops the school server afterwards, so
 * uploads and the new photo never carry over.
 */
package com.solnevik.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.AppHost;
import com.solnevik.Constant;
import com.solnevik.R;
import com.solnevik.activity.BaseWebViewActivity;
import com.solnevik.activity.HtmlBackActivity;
import com.solnevik.activity.ScanPushRewardTest;
import com.solnevik.entity.AlbumInfo;
import com.solnevik.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Map;

import schoolserver.SchoolServer;

/** Changing the avatar: camera or album, crop, upload, report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /** The uploads and the new photo stay on the server: the next test gets a fresh one. */
    @After
    public void freshServer() {
        SchoolServer.stop();
    }

    /** A picture file of the given size and colour, as a camera or another app leaves it. */
    static File picture(File file, int w, int h, int color) throws Exception {
        // The parent directory is created first because the album folders under DCIM do not exist
        // yet, and the stream would fail to open without them.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // The data is JPEG even when the name ends in .png, as with the Screenshots row; the tests
        // only depend on size, colour and whether the file exists.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The device's media provider (authority "media"): its images table, answered in the order asked for; a scan waits while a test holds the class (a slow scan). */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so the images table starts empty each time
            // the provider is created.
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore constants that photos writes; INTEGER PRIMARY KEY
            // lets SQLite assign the id that insert returns.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, _display_name TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // leavingTheAlbumsWhileTheyLoad holds this same lock, so any query blocks until that
            // test lets go, which imitates a slow scan.
            synchronized (MediaProvider.class) {
                // The uri is ignored, so every query reads the images table, and sortOrder is
                // passed straight to SQLite, so the caller's order decides the row order.
                return db.query("images", projection, selection, args, null, null, sortOrder);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id from db.insert is appended to the uri; a failed insert gives -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }

    /** Pictures the device holds: each {album, file name, date modified}, a file in DCIM/album and its media store row. */
    static void photos(Object[]... rows) throws Exception {
        // Registers MediaProvider under the media authority, so the app's queries on
        // MediaStore.Images reach the table below.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        for (Object[] row : rows) {
            // Each row becomes DCIM/<album>/<name> on external storage, a 600x400 picture in one
            // colour.
            File f = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + row[0] + "/" + row[1]), 600, 400, 0xff3366cc);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, (String) row[0]);
            v.put(MediaStore.Images.Media.DISPLAY_NAME, (String) row[1]);
            // The date must be given as a Long such as 100L; an Integer fails this cast with a
            // ClassCastException.
            v.put(MediaStore.Images.Media.DATE_MODIFIED, (Long) row[2]);
            // Going through the resolver lands in MediaProvider.insert, so the file and its row
            // always match until a test deletes the file.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    /** From the start: the mine tab, logged in as user 20001 by its page, and the profile page its link opens. */
    static HtmlBackActivity profile() throws Exception {
        BaseWebViewActivity mine = ScanPushRewardTest.tab("tab5");
        // The login gives userId 20001 and headPicUrl OLD_PIC, so USERPIC starts as OLD_PIC, and
        // waitForUpload watches for it to change.
        String login = "{\"username\":\"zhangsan\",\"token\":\"tk-20001-1\",\"orgId\":\"1001\",\"userId\":\"20001\","
                + "\"orgCode\":\"sch1001\",\"clientKey\":\"ck\",\"headPicUrl\":\"" + OLD_PIC + "\"}";
        AppHost.bridge(mine, "yxtapp:ntv_util:user_login?param=" + URLEncoder.encode(login, "UTF-8") + "&CBPluginName=login");
        // Following the link is simulated by handing the info URL to the web view client, which
        // makes the app start the screen that startNext then returns.
        shadowOf(mine.webView).getWebViewClient().shouldOverrideUrlLoading(mine.webView, "http://" + AppHost.domain() + "/m/student/info");
        return (HtmlBackActivity) AppHost.startNext();
    }

    /** The page asks to change the avatar and the user picks camera, album or cancel in the dialog. */
    static void takePhoto(BaseWebViewActivity page, int button) {
        // The param is an URL-encoded empty JSON object; the plugin name userphoto comes back in
        // the page callback that albumPhotoBecomesTheAvatar checks.
        AppHost.bridge(page, "yxtapp:ntv_util:user_takephoto?param=%7B%7D&CBPluginName=userphoto");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.takePhoto), ((Button) offer.findViewById(R.id.btn_take_camera)).getText().toString());
        assertEquals(page.getString(R.string.takefromalbum), ((Button) offer.findViewById(R.id.btn_take_album)).getText().toString());
        // button is btn_take_camera, btn_take_album or btn_take_cancel; the two text checks above
        // confirm that the latest dialog is the chooser.
        offer.findViewById(button).performClick();
    }

    /** The system hands a finished screen's result back to the screen that started it. */
    static void deliver(Activity caller, Intent started, Activity finished) {
        // Feeds the caller's onActivityResult with the finished screen's result code and intent,
        // and idle then runs whatever that posts.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle();
    }

    /** The crop screen the page opened; the user confirms (or goes back); its result goes back to the page. */
    static AC_Cropper crop(BaseWebViewActivity page, boolean confirm) throws Exception {
        // The screen started next must be the crop screen; anything else fails this cast.
        final AC_Cropper crop = (AC_Cropper) AppHost.startNext();
        // Confirming clicks the view with id second_cancel; otherwise back is clicked.
        crop.findViewById(confirm ? R.id.second_cancel : R.id.back).performClick();
        // The result is read only once the crop screen is finishing.
        DownloadHost.waitFor("the crop", crop::isFinishing);
        deliver(page, crop.getIntent(), crop);
        return crop;
    }

    /** The album screen the page opened, once it lists the albums. */
    static AC_SelectPhoto albums() throws Exception {
        AC_SelectPhoto pick = (AC_SelectPhoto) AppHost.startNext();
        ListView albums = (ListView) pick.findViewById(R.id.listView);
        // The list gets its adapter only after the media scan, so a non-null adapter means the
        // albums are loaded.
        DownloadHost.waitFor("the albums", () -> albums.getAdapter() != null);
        return pick;
    }

    /** Opens an album; returns its photo grid. */
    static GridView open(AC_SelectPhoto pick, int album) {
        // Position 0 is the all-pictures entry and the named albums follow, as
        // albumsListAllPhotosFirstSkipGoneFilesAndGoBack shows.
        shadowOf((ListView) pick.findViewById(R.id.listView)).performItemClick(album);
        AppHost.idle();
        GridView grid = (GridView) pick.findViewById(R.id.gridView);
        // Lays out the grid's children so callers can click getChildAt(0).
        shadowOf(grid).populateItems();
        return grid;
    }

    static String userPic(Activity a) {
        // Returns an empty string when USERPIC was never saved.
        return new SharedPreferencesUtil(a).getString("USERPIC", "");
    }

    /** Waits for the upload and report of the avatar (or a toast), then the page's 800 ms. */
    static void waitForUpload(final Activity page) throws Exception {
        // Stops on success, when USERPIC no longer equals OLD_PIC, or on failure, when the latest
        // toast starts with the upload-failure text that failedCropToasts checks in full.
        DownloadHost.waitFor("the upload", () -> !OLD_PIC.equals(userPic(page)) || ShadowToast.getTextOfLatestToast().startsWith("头像上传失败"));
        AppHost.advance(800);
    }

    /**
     * The head picture URL sent at login; tests compare USERPIC to it to tell whether the avatar
     * changed.
     */
    static final String OLD_PIC = "http://school.example/files/img/avatar-20001.png";

    @Test
    public void albumPhotoBecomesTheAvatar() throws Exception {
        HtmlBackActivity page = profile();
        photos(new Object[] {"Camera", "IMG_1.jpg", 100L}, new Object[] {"WeiXin", "wx_1.jpg", 200L});
        takePhoto(page, R.id.btn_take_album);
        AC_SelectPhoto pick = albums();
        // Albums are WeiXin (date 200) and Camera (date 100) after all-pictures, so position 2 is
        // Camera, and its first grid item is IMG_1.jpg.
        GridView grid = open(pick, 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        DownloadHost.waitFor("the chosen photo", pick::isFinishing);
        deliver(page, pick.getIntent(), pick);
        // The crop screen is told the picked file through originalPath.
        assertTrue(shadowOf(page).peekNextStartedActivity().getStringExtra("originalPath").endsWith("DCIM/Camera/IMG_1.jpg"));
        crop(page, true);
        waitForUpload(page);
        String pic = userPic(page);
        // The expected URL has the user id, a numeric segment, and the file 200013.png, which is
        // user id 20001 followed by 3.
        assertTrue(pic, pic.matches("http://school\\.example/upload/avatar/20001/\\d+/200013\\.png"));
        // The server's photos map, keyed by user id, holding the same URL shows that the report
        // reached the server.
        assertEquals(pic, ((Map<?, ?>) SchoolServer.start().state.get("photos")).get("20001"));
        assertEquals("javascript:window.y_bridge_public.ntvCB('" + URLEncoder.encode("{\"pluginname\":\"userphoto\",\"tagname\":\"\",\"param\":{}}", "UTF-8") + "')",
                AppHost.lastUrl(page));
        // Three sizes are saved as user id plus 1 to 3, for example 200011.png at 36 px wide and
        // 200013.png at 400 px.
        int[] widths = {36, 72, 400};
        for (int i = 0; i < 3; i++) {
            assertEquals(widths[i], BitmapFactory.decodeFile(Constant.DEFAULT_IMAGE_FOLDER + "20001" + (i + 1) + ".png").getWidth());
        }
    }

    /** The camera: the user's shot and what the camera app answers. */
    static Intent shoot(BaseWebViewActivity page, int resultCode, int exifOrientation) throws Exception {
        takePhoto(page, R.id.btn_take_camera);
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the file the camera should write through EXTRA_OUTPUT; the test acts as
        // the camera and writes there.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // An orientation of 0 writes no file, like a camera that saved nothing; ORIENTATION_NORMAL
        // is above 0, so it writes an unrotated shot.
        if (exifOrientation > 0) {
            picture(shot, 800, 600, 0xff33aa66);
            ExifInterface exif = new ExifInterface(shot.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        // The result intent is null because the picture is delivered through the EXTRA_OUTPUT file
        // and not in the result.
        shadowOf(page).receiveResult(camera, resultCode, null);
        AppHost.idle();
        return camera;
    }

    @Test
    public void cameraShotIsTurnedCroppedAndUploaded() throws Exception {
        HtmlBackActivity page = profile();
        // A cancelled camera must start nothing.
        shoot(page, Activity.RESULT_CANCELED, ExifInterface.ORIENTATION_NORMAL);
        assertNull(shadowOf(page).getNextStartedActivity());
        Intent camera = shoot(page, Activity.RESULT_OK, ExifInterface.ORIENTATION_ROTATE_90);
        Intent cropping = shadowOf(page).peekNextStartedActivity();
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), cropping.getStringExtra("originalPath"));
        // An EXIF orientation of ROTATE_90 reaches the crop screen as rotate 90.
        assertEquals(90, cropping.getIntExtra("rotate", 0));
        // Going back from the crop screen uploads nothing, so USERPIC stays OLD_PIC.
        crop(page, false);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(OLD_PIC, userPic(page));
        shoot(page, Activity.RESULT_OK, ExifInterface.ORIENTATION_NORMAL);
        crop(page, true);
        waitForUpload(page);
        assertTrue(userPic(page).endsWith("/200013.png"));
    }

    @Test
    public void cameraShotReachesThePageStartedAgainAfterTheAppWasKilled() throws Exception {
        HtmlBackActivity page = profile();
        takePhoto(page, R.id.btn_take_camera);
        Intent camera = shadowOf(page).getNextStartedActivity();
        Bundle saved = new Bundle();
        // Saving the state and building a new page from it mirrors the system recreating the
        // screen after the process was killed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(page, saved);
        HtmlBackActivity again = Robolectric.buildActivity(HtmlBackActivity.class, page.getIntent()).setup(saved).get();
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        // The shot's path must survive through the saved state, since only the recreated page
        // receives the camera result.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), shadowOf(again).peekNextStartedActivity().getStringExtra("originalPath"));
    }

    @Test
    public void failedCropToasts() throws Exception {
        HtmlBackActivity page = profile();
        // Orientation 0 leaves no file at the output path, so confirming the crop ends in the
        // failure toast below and not an upload.
        shoot(page, Activity.RESULT_OK, 0);
        crop(page, true);
        waitForUpload(page);
        assertEquals("头像上传失败：图片格式错误：file1", ShadowToast.getTextOfLatestToast());
        assertEquals(OLD_PIC, userPic(page));
    }

    @Test
    public void albumsListAllPhotosFirstSkipGoneFilesAndGoBack() throws Exception {
        HtmlBackActivity page = profile();
        // Dates 100 to 400 set the order: WeiXin's newest is 300 and Camera's newest is IMG_2.jpg
        // at 200, and all-pictures begins with wx_1.jpg.
        photos(new Object[] {"Camera", "IMG_1.jpg", 100L}, new Object[] {"WeiXin", "wx_1.jpg", 300L},
                new Object[] {"Camera", "IMG_2.jpg", 200L}, new Object[] {"Screenshots", "s_1.png", 400L});
        // The Screenshots row stays in the table but its file is gone, so that album is left out
        // and all-pictures counts 3 and not 4.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots/s_1.png").delete();
        // Cancelling the chooser starts nothing.
        takePhoto(page, R.id.btn_take_cancel);
        assertNull(shadowOf(page).getNextStartedActivity());
        takePhoto(page, R.id.btn_take_album);
        AC_SelectPhoto pick = albums();
        ListAdapter list = ((ListView) pick.findViewById(R.id.listView)).getAdapter();
        String[] names = {"所有图片", "WeiXin", "Camera"};
        String[] newest = {"wx_1.jpg", "wx_1.jpg", "IMG_2.jpg"};
        int[] counts = {3, 1, 2};
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            AlbumInfo album = (AlbumInfo) list.getItem(i);
            assertEquals(names[i], album.getNameAlbum());
            assertTrue(album.getPathAbsolute().endsWith(newest[i]));
            assertEquals(counts[i], album.getList().size());
        }
        assertEquals(3, open(pick, 0).getAdapter().getCount());
        assertEquals("所有图片", pick.getTitle().toString());
        // The first back leaves the grid for the album list and restores the list title; only the
        // second back finishes the screen.
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        assertEquals("相册", pick.getTitle().toString());
        assertTrue(pick.findViewById(R.id.listView).isShown());
        assertFalse(pick.isFinishing());
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle();
        assertTrue(pick.isFinishing());
        // Delivering the finished album screen's result after backing out starts no crop screen.
        deliver(page, pick.getIntent(), pick);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void shotCutShortOpensTheCrop() throws Exception {
        HtmlBackActivity page = profile();
        Intent camera = shoot(page, Activity.RESULT_OK, 0);
        // shoot with orientation 0 wrote nothing, so the full shot is written here and then cut to
        // 100 bytes before the crop screen reads it.
        File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 800, 600, 0xff33aa66);
        RandomAccessFile cut = new RandomAccessFile(shot, "rw"); // the camera's write broke off
        cut.setLength(100);
        cut.close();
        // The crop screen still opens on the cut file; going back leaves USERPIC unchanged.
        crop(page, false);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(OLD_PIC, userPic(page));
    }

    @Test
    public void leavingTheAlbumsWhileTheyLoad() throws Exception {
        photos(new Object[] {"Camera", "IMG_1.jpg", 100L});
        final Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread are recorded in crash instead of reaching the default
        // handler; the finally block restores the saved handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        View loading;
        // Holding the provider's lock keeps the album scan from finishing while the screen is
        // built, backed out of and destroyed.
        synchronized (MediaProvider.class) {
            ActivityController<AC_SelectPhoto> pick = Robolectric.buildActivity(AC_SelectPhoto.class).setup();
            loading = pick.get().findViewById(R.id.loadingLay);
            pick.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            pick.pause().stop().destroy();
        }
        try {
            // Once the lock is released the scan runs to its end: either it throws and crash is
            // set, or the loading view is hidden.
            DownloadHost.waitFor("the scan", () -> crash[0] != null || loading.getVisibility() == View.GONE);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
        assertNull(crash[0]);
    }
}

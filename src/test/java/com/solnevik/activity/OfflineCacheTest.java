/*
 * Drives the offline course cache end to end under Robolectric. A course page sends req_down over
 * its web bridge, the chooser queues lessons, and DownloadManager fetches them from SchoolServer.
 * The cache tab, the course manager and the viewers then read the results back from DBHelperDaoImp
 * and from the files on disk. The static helpers do most of the work: chooser and cache go from a
 * page to queued lessons, downloaded and DownloadHost.waitFor block until background work lands,
 * and texts lays out a ListView before reading its rows. Each test begins with
 * AppHost.setUp(true), and tearDown resets the network, drains the download workers and stops the
 * server after every test.
 */
package com.solnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.myvideo.download.DownloadFileUtil;
import com.galleren.myvideo.download.DownloadHost;
import com.galleren.myvideo.download.DownloadManager;
import com.solnevik.AppHost;
import com.solnevik.R;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.Course;
import com.solnevik.download.entity.CourseWare;
import com.solnevik.entity.StudyModule;
import com.solnevik.pdf.BaseViewerActivity;
import com.solnevik.widget.RoundProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

/** The offline course cache: chooser, cache tab, course download manager, offline opening. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    /**
     * Base URL of the lesson files the server serves. A lesson's URL is this plus a path such as
     * "video/401.mp4", and slow matches that same path under "/files/".
     */
    static final String FILES = "http://school.example/files/";

    @After
    public void tearDown() throws Exception {
        // Order of teardown: the network setting is reset and the main looper idled, then the
        // workers are drained, and the server stops only after that.
        DownloadHost.setNetwork(-1);
        AppHost.idle();
        DownloadHost.drainWorkers();
        SchoolServer.stop();
    }

    /**
     * Covers the chooser from both of its entry points, the page's req_down message and the player
     * menu's Download row, and checks what confirming writes to the database and to disk.
     */
    @Test
    public void chooseLessonsFromThePageOrTheMenuAndQueueThem() throws Exception {
        AppHost.setUp(true);
        HtmlBackActivity page = coursePage();
        DownLoadCacheActivity chooser = chooser(page, "3001");
        ListView list = (ListView) chooser.findViewById(R.id.downItemCacheList);
        assertEquals(Arrays.asList("1.1 安装开发工具", "1.2 课程导读（音频）", "2.1 讲义", "2.2 项目结构图", "2.3 直播回放", "2.4 界面截图"),
                texts(list, R.id.cache_title));
        // The chapter name shows only on the first lesson of each chapter, and texts reports a
        // hidden view as "", so rows 1, 3, 4 and 5 read empty.
        assertEquals(Arrays.asList("第一章 环境搭建", "", "第二章 学习资料", "", "", ""), texts(list, R.id.cache_chapter));
        TextView selectAll = (TextView) chooser.findViewById(R.id.selectall);
        // Select-all is a toggle: the first click chooses every row and relabels the button, and
        // the second clears them again, so nothing is chosen before the taps below.
        selectAll.performClick();
        assertEquals("取消全选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选", selectAll.getText().toString());
        // Each tap toggles one row, so an odd number of taps leaves it chosen. Row 3 is tapped
        // three times and ends chosen, which gives rows 0, 2 and 3: lessons 401, 403 and 404
        // below.
        tap(list, 0);
        tap(list, 2);
        tap(list, 3);
        tap(list, 3);
        tap(list, 3);
        chooser.findViewById(R.id.confirm_cache).performClick();
        assertEquals("已加入缓存队列", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
        // A fresh DAO on the same context reads what the chooser stored: the course record, with a
        // total count of three, and its three lesson records in list order.
        DBHelperDaoImp dao = new DBHelperDaoImp(page);
        assertEquals("Android 开发入门", dao.getallCourse("3001").getCourseName());
        assertEquals(3, dao.getallCourse("3001").getTotalCount());
        assertEquals(Arrays.asList("401", "403", "404"), ids(dao.getall("3001")));
        // The video and the picture land under the local paths DownloadFileUtil derives from their
        // URLs.
        downloaded("3001");
        assertTrue(local(FILES + "video/401.mp4").exists() && local(FILES + "pic/404.png").exists());

        // a lesson already cached is refused; confirming nothing is refused
        chooser = chooser(page, "3001");
        list = (ListView) chooser.findViewById(R.id.downItemCacheList);
        tap(list, 0);
        // Row 0 was queued above, so tapping it only shows the refusal toast. Confirming then
        // finds nothing chosen, and the chooser stays open.
        assertEquals("已加入缓存或已下载", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.confirm_cache).performClick();
        assertEquals("请选择加入缓存的课程", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        // the player's menu: Download opens the chooser of the course the player shows
        DialogActivity menu = AppHost.start(DialogActivity.class, new Intent(page, DialogActivity.class)
                .putExtra("isShare", "no").putExtra("isDownload", "yes").putExtra("scid", "3002"));
        ListView items = (ListView) menu.findViewById(R.id.menuList);
        // Download is the menu's last row. The menu was started with scid 3002, so the chooser it
        // opens lists that course's two lessons, not those of course 3001.
        tap(items, items.getAdapter().getCount() - 1);
        list = (ListView) loaded((DownLoadCacheActivity) AppHost.startNext()).findViewById(R.id.downItemCacheList);
        assertEquals(Arrays.asList("1.1 变量与类型", "1.2 语法速查"), texts(list, R.id.cache_title));
    }

    /**
     * Reaches the cache tab through the launch path. The launcher intent starts WelcomeActivity, a
     * 5000 ms clock advance leads to FirstpageActivity, and the tab's intent is taken from the
     * TabHost spec.
     */
    @Test
    public void cacheTabListsCachedCoursesAndDropsEmptiedOnes() throws Exception {
        AppHost.setUp(true);
        internalStorage();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost.start(WelcomeActivity.class, launcher);
        AppHost.advance(5000);
        final FirstpageActivity main = (FirstpageActivity) AppHost.startNext();
        DownloadHost.waitFor("the tab bar", () -> main.findViewById(R.id.radio_button3).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.radio_button3).performClick();
        // TabHost holds the tab as an intent, so the test builds that activity through its own
        // controller. Pausing and resuming that controller below is what brings the list up to
        // date.
        Intent tabIntent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(main.getTabHost().getCurrentTabTag())).getContentAsIntent();
        ActivityController<DownLoadActivity> tab = Robolectric.buildActivity(DownLoadActivity.class, tabIntent).setup();
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.download_null).getVisibility());
        // These figures come from the internalStorage stats, shown in decimal units.
        assertEquals("已占用25.77 GB,剩余8.59 GB可用", text(tab.get(), R.id.store));

        tab.pause();
        HtmlBackActivity page = coursePage();
        cache(page, "3003");
        cache(page, "3004");
        downloaded("3003", "3004");
        tab.resume();
        ListView courses = (ListView) tab.get().findViewById(R.id.downList);
        assertEquals(View.GONE, tab.get().findViewById(R.id.download_null).getVisibility());
        // Courses are listed in the order they were cached. 3004 carries the expired mark after
        // its name, and each count is finished lessons over all lessons.
        assertEquals(Arrays.asList("数据结构", "网页设计（已过期）"), texts(courses, R.id.course_name));
        assertEquals(Arrays.asList("已下载2/2", "已下载1/1"), texts(courses, R.id.course_count));
        assertEquals(Arrays.asList("已完成", "已完成"), texts(courses, R.id.course_status));

        // every lesson of a course deleted: the course leaves the tab
        tab.pause();
        // Row 1 is course 3004. Selecting all of its lessons and deleting them finishes the
        // manager and removes the course record, so the resumed tab keeps only 3003.
        DownLoadItemActivity manager = open(courses, 1);
        manager.findViewById(R.id.edit).performClick();
        manager.findViewById(R.id.selectall).performClick();
        manager.findViewById(R.id.delete).performClick();
        assertTrue(manager.isFinishing());
        tab.resume();
        assertEquals(Arrays.asList("数据结构"), texts(courses, R.id.course_name));
        assertNull(new DBHelperDaoImp(page).getallCourse("3004"));
    }

    /**
     * The three videos are slowed, so 431 of course 3004 is still running when lessons 421 and 422
     * of course 3003 queue behind it. Row 1 of the tab is course 3003.
     */
    @Test
    public void courseManagerShowsProgressPausesResumesAndDeletes() throws Exception {
        AppHost.setUp(true);
        slow("video/431.mp4", "video/421.mp4", "video/422.mp4");
        HtmlBackActivity page = coursePage();
        cache(page, "3004");
        cache(page, "3003");
        String other = FILES + "video/431.mp4", first = FILES + "video/421.mp4", second = FILES + "video/422.mp4";
        // Statuses are also read from DownloadManager by course id and URL, so each step checks
        // the stored state as well as the row text.
        DownLoadItemActivity manager = open(cacheTab(), 1);
        final ListView list = (ListView) manager.findViewById(R.id.downItemList);
        assertEquals("数据结构", text(manager, R.id.downItemTitle));
        assertEquals(Arrays.asList("等待中", "等待中"), texts(list, R.id.course_down_status));

        // a waiting lesson tapped goes first: the running download pauses
        statusArea(list, 1);
        // After 422's status area is tapped, 431 moves to 13, 421 stays at 11 and 422 takes 12.
        // growing then confirms that only 422's file receives bytes.
        assertEquals(Arrays.asList(13, 11, 12), Arrays.asList(status("3004", other), status("3003", first), status("3003", second)));
        assertEquals(Arrays.asList("等待中", "下载中"), texts(list, R.id.course_down_status));
        // The bar is row 1's own view. waitFor polls until it passes the value read now, so
        // progress must arrive while the download runs.
        final RoundProgressBar bar = (RoundProgressBar) list.getChildAt(1).findViewById(R.id.roundProgressBar2);
        final int before = bar.getProgress();
        DownloadHost.waitFor("live progress", () -> bar.getProgress() > before);
        // 422's file is 128.00 KB, so at 8 KB/s it needs about 16 seconds and is still partway
        // through here.
        assertTrue(texts(list, R.id.course_item_size).get(1).endsWith("/128.00KB"));
        assertTrue(growing(second));
        assertFalse(growing(first) || growing(other));

        // the running lesson tapped pauses and the next waiting one starts; tapped again it waits
        statusArea(list, 1);
        // Tapping the running 422 pauses it at 13 and hands the slot to 421, which takes 12 and
        // starts growing.
        assertEquals(Arrays.asList(12, 13), Arrays.asList(status("3003", first), status("3003", second)));
        assertEquals(Arrays.asList("下载中", "暂停中"), texts(list, R.id.course_down_status));
        assertTrue(growing(first));
        statusArea(list, 1);
        assertEquals(Arrays.asList("下载中", "等待中"), texts(list, R.id.course_down_status));

        TextView all = (TextView) manager.findViewById(R.id.allstart);
        // The all-button is a toggle whose label names its next action. Pausing all stops every
        // file from growing; starting all brings back one running lesson with the other waiting.
        all.performClick();
        assertEquals("全部开始", all.getText().toString());
        assertEquals(Arrays.asList("暂停中", "暂停中"), texts(list, R.id.course_down_status));
        assertFalse(growing(first) || growing(second));
        all.performClick();
        assertEquals("全部暂停", all.getText().toString());
        assertEquals(Arrays.asList("下载中", "等待中"), texts(list, R.id.course_down_status));

        // In edit mode a tap selects a row instead of toggling its download. Deleting the selected
        // 422 removes both its row and its file.
        manager.findViewById(R.id.edit).performClick();
        tap(list, 1);
        manager.findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("1.1 顺序表"), texts(list, R.id.course_item_title));
        assertFalse(local(second).exists());
        // The swipe slides row 0 left by exactly its holder's width. Clicking the holder deletes
        // that lesson alone, leaving an empty list, no file and no lesson records for 3003.
        manager.findViewById(R.id.edit).performClick();
        View row = swipe(list, 0);
        assertTrue(row.getScrollX() > 0);
        assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());
        row.findViewById(R.id.holder).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(local(first).exists());
        assertEquals(0, new DBHelperDaoImp(manager).getall("3003").size());
    }

    /**
     * Rows 0, 2 and 3 of course 3001 give one lesson for each viewer: video 401, document 403 and
     * picture 404. Course 3004, cached second, supplies the expired case.
     */
    @Test
    public void cachedLessonsOpenOfflineInTheirViewers() throws Exception {
        AppHost.setUp(true);
        HtmlBackActivity page = coursePage();
        cache(page, "3001", 0, 2, 3);
        cache(page, "3004");
        downloaded("3001", "3004");
        ListView courses = cacheTab();
        ListView list = (ListView) open(courses, 0).findViewById(R.id.downItemList);

        tap(list, 0);
        // peekNextStartedActivity reads the intent without removing it. The player receives the
        // local file path rather than the URL, along with the ISLOCAL flag.
        Intent video = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(DownloadFileUtil.getDownloadFilePathByUrl(FILES + "video/401.mp4"), video.getStringExtra("url"));
        assertTrue(video.getBooleanExtra("ISLOCAL", false));
        Activity player = AppHost.startNext();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // close walks the back path, so the next tap starts again from the manager.
        close(player);

        tap(list, 1);
        Intent doc = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(BaseViewerActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("2.1 讲义", ((StudyModule) doc.getSerializableExtra("STUDYMODULE")).title);
        // The document opens as a file URI whose first bytes are the PDF header, so the intent
        // points at the downloaded document itself.
        assertTrue(new String(Files.readAllBytes(new File(doc.getData().getPath()).toPath()), "UTF-8").startsWith("%PDF"));
        Activity reader = AppHost.startNext();
        assertEquals("2.1 讲义", text(reader, R.id.title));
        assertFalse(reader.isFinishing());
        close(reader);

        tap(list, 2);
        Intent picture = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("file://" + local(FILES + "pic/404.png"), picture.getStringExtra("url"));
        final Activity viewer = AppHost.startNext();
        assertEquals("2.2 项目结构图", viewer.getTitle().toString());
        // The image appears only after the viewer has started, so waitFor polls for a drawable.
        // Its intrinsic width is then the picture's 320 pixels.
        DownloadHost.waitFor("the picture", () -> ((ImageView) viewer.findViewById(R.id.image_load)).getDrawable() != null);
        assertEquals(320, ((ImageView) viewer.findViewById(R.id.image_load)).getDrawable().getIntrinsicWidth());

        // an expired course's lesson is refused with its message
        list = (ListView) open(courses, 1).findViewById(R.id.downItemList);
        tap(list, 0);
        assertEquals("此课程已过期!", ShadowToast.getTextOfLatestToast());
        // A refused lesson starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * A course's status follows its lessons: it is 4 right after 3003 is queued, and 6 for 3001
     * once its two lessons queue behind the slowed 411 of course 3002.
     */
    @Test
    public void courseStatusFollowsItsLessons() throws Exception {
        AppHost.setUp(true);
        HtmlBackActivity page = coursePage();
        DBHelperDaoImp dao = new DBHelperDaoImp(page);
        cache(page, "3003");
        assertEquals(4, dao.getallCourse("3003").getStatus());
        downloaded("3003");
        // Slowing 411 keeps 3002 downloading long enough that 3001's lessons are still waiting
        // when the tab reads them.
        slow("video/411.mp4");
        cache(page, "3002");
        cache(page, "3001", 2, 3);
        assertEquals(6, dao.getallCourse("3001").getStatus());
        internalStorage();
        ActivityController<DownLoadActivity> tab = Robolectric.buildActivity(DownLoadActivity.class,
                new Intent(page, DownLoadActivity.class)).setup();
        ListView courses = (ListView) tab.get().findViewById(R.id.downList);
        assertEquals(Arrays.asList("数据结构", "Java 基础", "Android 开发入门"), texts(courses, R.id.course_name));
        assertEquals(Arrays.asList("已完成", "下载中", "等待中"), texts(courses, R.id.course_status));
        assertEquals(Arrays.asList("已下载2/2", "已下载0/2", "已下载0/2"), texts(courses, R.id.course_count));

        // 403 is course 3001's document and 404 its picture. They are paused one at a time through
        // the shared DownloadManager, and each pause and resume of the tab recomputes the row.
        DownloadManager manager = DownloadManager.getInstance(page);
        manager.pauseProgramTask(FILES + "doc/403.pdf");
        tab.pause().resume();
        // paused and waiting lessons: no rule names the mix, the course keeps its last status
        assertEquals("等待中", texts(courses, R.id.course_status).get(2));
        manager.pauseProgramTask(FILES + "pic/404.png");
        tab.pause().resume();
        assertEquals("已暂停", texts(courses, R.id.course_status).get(2));
        manager.startProgramTask(FILES + "doc/403.pdf");
        manager.pauseProgramTask(FILES + "video/411.mp4");
        // Once 403 restarts and 411 is paused, 403 is left to run. The wait holds until it reports
        // 15, the same status downloaded() waits for.
        DownloadHost.waitFor("the document", () -> status("3001", FILES + "doc/403.pdf") == 15);
        tab.pause().resume();
        assertEquals(Arrays.asList("已完成", "已暂停", "已暂停"), texts(courses, R.id.course_status));
        // 3001 counts 1/2 because 403 finished while 404 stays paused.
        assertEquals(Arrays.asList("已下载2/2", "已下载1/2", "已下载1/2"), texts(courses, R.id.course_count));
    }

    /**
     * The chooser and the manager show the external card in binary units. The cache tab shows the
     * data partition in decimal units, and its bar uses the same numbers.
     */
    @Test
    public void storageFiguresOfTheCardAndTheDevice() throws Exception {
        AppHost.setUp(true);
        HtmlBackActivity page = coursePage();
        assertEquals("已占用2.00GB,剩余2.00GB可用", text(chooser(page, "3002"), R.id.store));
        // With ShadowStatFs's 4096-byte blocks, 1<<20 blocks make 4,294,967,296 bytes. The 3000
        // available blocks are 12,288,000 bytes, which is 11.72 MB free in binary units; the
        // remaining 4,282,679,296 bytes are the 3.99 GB used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 3000, 3000);
        cache(page, "3002");
        downloaded("3002");
        DownLoadItemActivity manager = open(cacheTab(), 0);
        assertEquals("已占用3.99GB,剩余11.72MB可用", text(manager, R.id.store));
        List<String> sizes = texts((ListView) manager.findViewById(R.id.downItemList), R.id.course_item_size);
        // The first lesson's size is checked only against a 190 to 199.99 KB range, while the
        // 295-byte file prints in Byte units.
        assertTrue(sizes.get(0), sizes.get(0).matches("19\\d\\.\\d\\dKB/19\\d\\.\\d\\dKB"));
        assertEquals("295Byte/295Byte", sizes.get(1));

        assertEquals("已占用25.77 GB,剩余8.59 GB可用", text(AppHost.start(DownLoadActivity.class, new Intent(page, DownLoadActivity.class)), R.id.store));
        // Same 4,294,967,296-byte partition with 25000 blocks in use. That is 102,400,000 bytes
        // used, shown as 102 MB, and 4,192,567,296 bytes free, shown as 4.19 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, (1 << 20) - 25000, (1 << 20) - 25000);
        DownLoadActivity tab = AppHost.start(DownLoadActivity.class, new Intent(page, DownLoadActivity.class));
        assertEquals("已占用102 MB,剩余4.19 GB可用", text(tab, R.id.store));
        View bar = tab.findViewById(R.id.progress);
        // The bar's counts are private fields read by reflection. Their ratio must match used over
        // total, 0.102 / 4.29, within 0.001.
        assertEquals(0.102f / 4.29f, (float) ReflectionHelpers.getField(bar, "currentCount") / (float) ReflectionHelpers.getField(bar, "maxCount"), 0.001f);

        // A German locale prints decimals with a comma. The same ratio is checked again, so the
        // bar's counts must not depend on how the figures are formatted.
        RuntimeEnvironment.setQualifiers("de-rDE");
        tab = AppHost.start(DownLoadActivity.class, new Intent(page, DownLoadActivity.class));
        bar = tab.findViewById(R.id.progress);
        assertEquals(0.102f / 4.29f, (float) ReflectionHelpers.getField(bar, "currentCount") / (float) ReflectionHelpers.getField(bar, "maxCount"), 0.001f);
    }

    /**
     * Offline opening obeys the limits stored for each course, which are refreshed when its
     * manager opens. Each of the logged-in user's four courses either refuses or opens its
     * viewers.
     */
    @Test
    public void studyLimitsOfTheStoredCourseGateOfflineOpening() throws Exception {
        AppHost.setUp(true);
        HtmlBackActivity page = coursePage();
        // Signs in a user through the page's bridge before any course is cached.
        AppHost.bridge(page, message("user_login", "{\"username\":\"zhangsan\",\"token\":\"tk-20001-1\",\"orgId\":\"1001\","
                + "\"userId\":\"20001\",\"orgCode\":\"sch1001\",\"clientKey\":\"k\",\"headPicUrl\":\"\"}"));
        for (String scid : new String[] {"3005", "3007", "3002", "3003"}) {
            cache(page, scid);
        }
        downloaded("3005", "3007", "3002", "3003");
        ListView courses = cacheTab();
        // opened returns, for each tapped row, the started class name or the toast. 3005 and 3007
        // refuse at row 0, 3002 opens both of its lessons, and 3003 opens its video but refuses
        // the second lesson.
        assertEquals(Arrays.asList("您在本课程的学习已被暂停，请联系管理员"), opened(courses, 0, true, 0));
        assertEquals(Arrays.asList("无法以会员身份学习此课程!"), opened(courses, 1, true, 0));
        assertEquals(Arrays.asList(BaiduPlayerViewActivity.class.getName(), BaseViewerActivity.class.getName()), opened(courses, 2, true, 0, 1));
        assertEquals(Arrays.asList(BaiduPlayerViewActivity.class.getName(), "此课时已无学习次数!"), opened(courses, 3, true, 0, 1));

        // The served data is changed in place. After studyMinutes of the second course record is
        // set to 0, reopening row 2 refuses once the refreshed limits are stored.
        SchoolServer.start().data().getJSONArray("courses").getJSONObject(1).put("studyMinutes", 0);
        assertEquals(Arrays.asList("此课程已无学习时间!"), opened(courses, 2, true, 0));
        // limitsChange is false because the limits stay as they were, and waiting for a change
        // would not end. The deleted video gives the missing-file toast instead, and none of the
        // refusals removes a course from the tab.
        local(FILES + "video/411.mp4").delete();
        assertEquals(Arrays.asList("播放文件不存在"), opened(courses, 2, false, 0));
        assertEquals(Arrays.asList("项目管理", "会员专享课", "Java 基础", "数据结构"), texts(cacheTab(), R.id.course_name));
    }

    /** Course 3003 cached; its lesson 421's file is also a lesson of course 3009; its lesson screen opened. */
    private DownLoadItemActivity lessonsOfACourseSharingAFile() throws Exception {
        // Lesson 421's record is copied as 921 under course 3009 with the same URL, so both
        // courses point at one local file.
        AppHost.setUp(true);
        cache(coursePage(), "3003");
        downloaded("3003");
        DBHelperDaoImp dao = new DBHelperDaoImp(RuntimeEnvironment.getApplication());
        CourseWare shared = dao.getCourseWareByScwId("421");
        shared.setScwID("921");
        shared.setScID("3009");
        dao.saveAllCourseWare(Arrays.asList(shared), "3009");
        return open(cacheTab(), 0);
    }

    @Test
    public void deletingKeepsAFileAnotherCourseStillUses() throws Exception {
        // Delete with nothing selected only shows a toast. After that, each holder click deletes
        // row 0.
        DownLoadItemActivity manager = lessonsOfACourseSharingAFile();
        DBHelperDaoImp dao = new DBHelperDaoImp(RuntimeEnvironment.getApplication());
        ListView list = (ListView) manager.findViewById(R.id.downItemList);
        manager.findViewById(R.id.edit).performClick();
        manager.findViewById(R.id.delete).performClick();
        assertEquals("请选择删除的视频", ShadowToast.getTextOfLatestToast());
        manager.findViewById(R.id.edit).performClick();
        // texts lays the list out so that getChildAt(0) returns a row. Deleting 421 keeps its file
        // because 921 still uses it, and 3009's download keeps status 15.
        texts(list, R.id.course_item_title);
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        assertTrue(local(FILES + "video/421.mp4").exists());
        assertEquals(15, status("3009", FILES + "video/421.mp4"));
        texts(list, R.id.course_item_title);
        // No other course uses 422, so its file is removed. Only 921 still refers to 421's URL,
        // and course 3003 has no lessons left.
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        assertFalse(local(FILES + "video/422.mp4").exists());
        assertEquals(Arrays.asList("921"), ids(dao.getCourseWaresByUrl(FILES + "video/421.mp4")));
        assertTrue(dao.getall("3003").isEmpty());
    }

    @Test
    public void deletingSelectedLessonsDecidesTheFileOfEach() throws Exception {
        // The multi-select delete decides each file separately: 421's file stays for course 3009,
        // while 422's file goes.
        DownLoadItemActivity manager = lessonsOfACourseSharingAFile();
        ListView list = (ListView) manager.findViewById(R.id.downItemList);
        manager.findViewById(R.id.edit).performClick();
        tap(list, 0);
        tap(list, 1);
        manager.findViewById(R.id.delete).performClick();
        assertTrue(local(FILES + "video/421.mp4").exists());
        assertFalse(local(FILES + "video/422.mp4").exists());
    }

    /**
     * Exercises the DAO on records written directly. A second save of course "1" replaces the
     * first, lessons are found by id or by URL, and deletes act per lesson, per course's lessons
     * or per course.
     */
    @Test
    public void daoFindsLessonsByIdOrUrl() {
        DBHelperDaoImp dao = new DBHelperDaoImp(RuntimeEnvironment.getApplication());
        dao.save("1", 4, "", "A", 0, 2, 0, 0, "2099-01-01T00:00:00", 0, 0, 0, null);
        dao.save("1", 7, "", "A", 2, 2, 9, 1, "2099-01-01T00:00:00", 60, 1, 60101, "paused");
        dao.saveAllCourseWare(Arrays.asList(lesson("11", "u1"), lesson("12", "u2")), "1");
        dao.saveAllCourseWare(Arrays.asList(lesson("21", "u1")), "2");
        Course course = dao.getallCourse("1");
        assertEquals(1, dao.getAllCourse().size());
        // From the second save's arguments, 7 comes back as the status, 60101 as the code and 60
        // as the remaining study times.
        assertEquals(Arrays.asList(7, 60101, 60), Arrays.asList(course.getStatus(), course.getCode(), course.getRemainderStudyTimes()));
        assertEquals("paused", course.getMessage());
        assertNull(dao.getallCourse("2"));

        // "12" updates a single lesson by its id, while "u1" updates lessons 11 and 21 of two
        // courses through their shared URL.
        dao.updateCourseWare("12", 13, 5, 10);
        dao.updateCourseWare("u1", 15, 10, 10);
        assertEquals(Arrays.asList(15, 13, 15), Arrays.asList(dao.getCourseWareByScwId("11").getDownloadstatus(),
                dao.getCourseWareByScwId("12").getDownloadstatus(), dao.getCourseWareByScwId("21").getDownloadstatus()));
        assertEquals(5, dao.getCourseWareByScwId("12").getCurrentSize());
        assertEquals(Arrays.asList("11", "21"), ids(dao.getCourseWaresByUrl("u1")));
        assertEquals("2", dao.getScID("21"));
        assertEquals(Arrays.asList("11", "12"), ids(dao.getall("1")));

        // Deleting lesson 11 leaves 21 on the same URL. deleteAllCourseWare("1") then removes only
        // course 1's lessons, and deleteCourse removes the course record itself.
        dao.deleteCourseWare("11");
        assertEquals(Arrays.asList("21"), ids(dao.getCourseWaresByUrl("u1")));
        dao.deleteAllCourseWare("1");
        assertEquals(Arrays.asList("21"), ids(dao.getAllCourseWare()));
        dao.deleteCourse("1");
        assertTrue(dao.getAllCourse().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Opens a course of the cache tab (with limitsChange: until its refreshed limits are stored) and taps the
     * rows: what each tap started, or the toast it showed.
     */
    static List<String> opened(ListView courses, int course, final boolean limitsChange, int... rows) throws Exception {
        // The course record is read before its manager opens. The wait compares message plus
        // remaining study times against the current record and ends once they differ, or at once
        // when limitsChange is false.
        final DBHelperDaoImp dao = new DBHelperDaoImp(RuntimeEnvironment.getApplication());
        final Course stored = dao.getallCourse(((Course) courses.getAdapter().getItem(course)).getScID());
        DownLoadItemActivity manager = open(courses, course);
        DownloadHost.waitFor("the course's limits", () -> !limitsChange || !String.valueOf(stored.getMessage() + stored.getRemainderStudyTimes())
                .equals(dao.getallCourse(stored.getScID()).getMessage() + dao.getallCourse(stored.getScID()).getRemainderStudyTimes()));
        List<String> out = new ArrayList<String>();
        for (int row : rows) {
            // Clearing the toast first means a row that shows none yields null rather than the
            // previous row's text. getNextStartedActivity removes the intent, so each row reads
            // only its own.
            ShadowToast.reset();
            tap((ListView) manager.findViewById(R.id.downItemList), row);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            out.add(next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast());
        }
        // Finishing the manager lets the next call open a fresh one from the course list.
        manager.finish();
        return out;
    }

    /** The user goes back from a viewer: it pauses, stops and is destroyed. */
    static void close(Activity activity) {
        // Instrumentation calls the lifecycle methods directly, and idle then runs whatever they
        // posted.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        AppHost.idle();
    }

    static CourseWare lesson(String id, String url) {
        // Only the id and URL are set, which is all the DAO lookups in daoFindsLessonsByIdOrUrl
        // need.
        CourseWare lesson = new CourseWare();
        lesson.setScwID(id);
        lesson.setUrl(url);
        return lesson;
    }

    static HtmlBackActivity coursePage() {
        // The page loads /m/course/detail on AppHost's domain, and its bridge carries the req_down
        // and user_login messages.
        return AppHost.start(HtmlBackActivity.class, new Intent(RuntimeEnvironment.getApplication(), HtmlBackActivity.class)
                .putExtra("webview_url", "http://" + AppHost.domain() + "/m/course/detail"));
    }

    static String message(String cmd, String json) throws Exception {
        // The JSON is URL-encoded into the param. For example, message("req_down",
        // "{\"id\":\"3001\"}") gives
        // "yxtapp:ntv_util:req_down?param=%7B%22id%22%3A%223001%22%7D&CBPluginName=cb".
        return "yxtapp:ntv_util:" + cmd + "?param=" + URLEncoder.encode(json, "UTF-8") + "&CBPluginName=cb";
    }

    static DownLoadCacheActivity chooser(BaseWebViewActivity page, String scid) throws Exception {
        // req_down with a course id makes the page start the chooser, which startNext launches;
        // loaded then waits for its lessons.
        AppHost.bridge(page, message("req_down", "{\"id\":\"" + scid + "\"}"));
        return loaded((DownLoadCacheActivity) AppHost.startNext());
    }

    static DownLoadCacheActivity loaded(DownLoadCacheActivity chooser) throws Exception {
        final ListView list = (ListView) chooser.findViewById(R.id.downItemCacheList);
        // The lessons arrive after the chooser has started, so waitFor polls until the list has an
        // adapter.
        DownloadHost.waitFor("the course's lessons", () -> list.getAdapter() != null);
        return chooser;
    }

    /** Chooses the given rows (none: all) and confirms. */
    static void cache(BaseWebViewActivity page, String scid, int... rows) throws Exception {
        DownLoadCacheActivity chooser = chooser(page, scid);
        // Passing no rows means all: one select-all click chooses every lesson. Otherwise each
        // listed row is tapped once.
        if (rows.length == 0) {
            chooser.findViewById(R.id.selectall).performClick();
        }
        for (int row : rows) {
            tap((ListView) chooser.findViewById(R.id.downItemCacheList), row);
        }
        chooser.findViewById(R.id.confirm_cache).performClick();
    }

    static void downloaded(final String... scids) throws Exception {
        final DBHelperDaoImp dao = new DBHelperDaoImp(RuntimeEnvironment.getApplication());
        // Done means every lesson of every listed course reports 15. A course with no stored
        // lessons adds no condition.
        DownloadHost.waitFor("the downloads", () -> {
            for (String scid : scids) {
                for (CourseWare lesson : dao.getall(scid)) {
                    if (status(scid, lesson.getUrl()) != 15) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** The cache tab with the device's internal storage figures. */
    static ListView cacheTab() {
        // The internal figures are registered before the tab starts and reads them.
        internalStorage();
        return (ListView) AppHost.start(DownLoadActivity.class, new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class))
                .findViewById(R.id.downList);
    }

    static void internalStorage() {
        // With 4096-byte blocks, 8<<20 blocks are 34,359,738,368 bytes. Of these, 2<<20 blocks,
        // 8,589,934,592 bytes, are available, which leaves 25,769,803,776 used: 25.77 GB used and
        // 8.59 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 2 << 20, 2 << 20);
    }

    static DownLoadItemActivity open(ListView courses, int row) throws Exception {
        // Tapping a course row starts its manager, which startNext launches.
        tap(courses, row);
        return (DownLoadItemActivity) AppHost.startNext();
    }

    /** Lesson files served at 8 KB/s, so their downloads are still running while a test looks. */
    static void slow(String... paths) throws Exception {
        // Sets a rate on each server file entry whose path matches. 8192 bytes per second
        // throttles the listed files, and files not listed keep their rate.
        org.json.JSONArray files = SchoolServer.start().data().getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            for (String path : paths) {
                if (files.getJSONObject(i).getString("path").equals("/files/" + path)) {
                    files.getJSONObject(i).put("rate", 8192);
                }
            }
        }
    }

    static void tap(ListView list, int row) {
        // performItemClick with a null view calls the list's item-click listener directly, and
        // idle then runs the work the click posted.
        list.performItemClick(null, row, row);
        AppHost.idle();
    }

    /** A finger drags the row to the left: the row slides over to show its delete button. */
    static View swipe(ListView list, int row) {
        // Laying the list out first makes getChildAt return real rows with positions.
        texts(list, R.id.course_item_title);
        View view = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        float y = view.getTop() + view.getHeight() / 2f;
        // x moves from 1000 to 700 to 200 at the row's middle height, an 800-pixel drag to the
        // left, and lifts at 200. Every event shares the same timestamps.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] move : moves) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], move[1], y, 0));
        }
        return view;
    }

    static void statusArea(ListView list, int row) {
        // The same layout step makes the row and its status area exist before the click.
        texts(list, R.id.course_down_status);
        list.getChildAt(row).findViewById(R.id.download_rel).performClick();
        AppHost.idle();
    }

    /** The text of one view in each row as the list lays them out now ("" for a hidden one). */
    static List<String> texts(ListView list, int id) {
        // A fixed, exact size of 1080 by 4000 gives the list room to create a view for every row
        // these tests use, and measuring and laying out now fills the children before they are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView with this id, or the cast or the call fails.
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            out.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> ids(List<CourseWare> lessons) {
        List<String> out = new ArrayList<String>();
        for (CourseWare lesson : lessons) {
            out.add(lesson.getScwID());
        }
        return out;
    }

    static int status(String scid, String url) {
        // The download item is keyed by course id and URL, so one file under two courses has a
        // status for each, as with 3003 and 3009.
        return DownloadManager.getInstance(RuntimeEnvironment.getApplication()).getDownloadItemByDownloadUrl(scid, url).getDownloadStatus();
    }

    /** Whether the lesson's file grows while the device works for a second. */
    static boolean growing(String url) throws Exception {
        // The first size is taken after 300 ms. The file counts as growing only if it is larger
        // after a further second and an idle.
        Thread.sleep(300);
        long size = local(url).length();
        Thread.sleep(1000);
        AppHost.idle();
        return local(url).length() > size;
    }

    static File local(String url) {
        // The local path depends only on the URL, so lessons that share a URL share one file.
        return new File(DownloadFileUtil.getDownloadFilePathByUrl(url));
    }
}

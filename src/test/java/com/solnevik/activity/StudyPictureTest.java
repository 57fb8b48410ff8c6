/*
 * Opens picture lessons from the first tab page with the bridge's play_doc message and checks each
 * one. A lesson must start ImageLoadActivity with its file URL, title and decoded picture width,
 * while an unsupported lesson only toasts. The test reuses StudyPlayerTest's tabPage, lesson and
 * started helpers, and stops the SchoolServer after each test.
 */
package com.solnevik.activity;

import static com.solnevik.activity.StudyPlayerTest.lesson;
import static com.solnevik.activity.StudyPlayerTest.started;
import static com.solnevik.activity.StudyPlayerTest.tabPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galleren.myvideo.download.DownloadHost;
import com.solnevik.AppHost;
import com.solnevik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** A picture lesson opened from a page in ImageLoadActivity. */
@RunWith(RobolectricTestRunner.class)
public class StudyPictureTest {

    @After
    public void freshServer() {
        SchoolServer.stop();
    }

    @Test
    public void pictureItemsOpenTheViewerWithTheirTitleAndPicture() throws Exception {
        // false opens the page as a guest, without the login bridge message.
        BaseWebViewActivity page = tabPage(false);
        // Each row holds the lesson uid, the expected title, the file path under files/ and the
        // expected bitmap width in pixels.
        String[][] pictures = {{"404", "2.2 项目结构图", "pic/404.png", "320"}, {"453", "动图示例", "pic/453.gif", "200"},
                {"454", "网页示例", "pic/454.png", "200"}};
        for (String[] p : pictures) {
            AppHost.bridge(page, lesson("play_doc", p[0], false));
            // started polls, because the intent is recorded only after the server has answered for
            // the lesson.
            Intent intent = started();
            assertEquals("http://school.example/files/" + p[2], intent.getStringExtra("url"));
            // The recorded intent is started by hand, since Robolectric only records it.
            ImageLoadActivity viewer = AppHost.start(ImageLoadActivity.class, intent);
            assertEquals(p[1], viewer.getTitle().toString());
            ImageView image = (ImageView) viewer.findViewById(R.id.image_load);
            // The picture loads asynchronously, so the test waits for a BitmapDrawable; its width
            // then shows the file's own picture was decoded, for example 320 for 404.png.
            DownloadHost.waitFor("the picture " + p[2], () -> image.getDrawable() instanceof BitmapDrawable);
            assertEquals(Integer.parseInt(p[3]), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        // Lesson 406 is refused with a toast after the server's answer, so the test waits for the
        // toast and then finds no started activity.
        AppHost.bridge(page, lesson("play_doc", "406", false));
        DownloadHost.waitFor("the refusal", () -> "不支持此数据类型".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

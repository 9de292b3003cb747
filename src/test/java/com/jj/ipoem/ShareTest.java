/*
 * Tests for the share dialog that a row's shareMark opens: saving to the gallery and posting to
 * four platforms. share() opens the dialog, waits for it to show, clicks one button and checks
 * that the dialog closed, idling the main looper around each step. Posts are read back from
 * ShareManager.mController in the order they were made. The second test shows that DetailActivity
 * alone cannot share until MainActivity has been launched.
 */
package com.jj.ipoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jj.base.common.ShareManager;
import com.jj.base.share.UmengShare;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static void share(View row, int button) {
        row.findViewById(R.id.shareMark).performClick();
        // The dialog is shown through the main looper, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().getDecorView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Unlike AppTestSupport.row, this returns a laid-out child of the list, so its width and
     * height are real and can be compared with the screenshot's size.
     */
    private static View row(ListView list, int position) throws Exception {
        AppTestSupport.waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void feedRowIsSavedToTheGalleryAndPostedToEachPlatform() throws Exception {
        View row = row(AppTestSupport.launchMain().getListView(), 0);
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "ipoem");
        // Both save buttons save a file and report success with the same toast.
        for (int button : new int[] {R.id.save_text, R.id.save_image}) {
            share(row, button);
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        }
        // A JPEG file starts with the bytes FF D8, so byte 1 identifies the saved image format.
        assertEquals((byte) 0xD8, Files.readAllBytes(dir.listFiles()[0].toPath())[1]); // a JPEG
        // The first broadcast asks the media scanner to index a file inside the ipoem pictures
        // folder.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(dir, new File(scan.getData().getPath()).getParentFile());

        // Each case gives the icon id, the label id, the expected platform and the expected
        // content class. Icon and label share the same way, and QZONE also uses QQShareContent.
        Object[][] cases = {
                {R.id.wichat_image, R.id.wichat_textview, SHARE_MEDIA.WEIXIN, WeiXinShareContent.class},
                {R.id.circle_image, R.id.circle_textview, SHARE_MEDIA.WEIXIN_CIRCLE, CircleShareContent.class},
                {R.id.qq_image, R.id.qq_textview, SHARE_MEDIA.QQ, QQShareContent.class},
                {R.id.qqzone_image, R.id.qqzone_textview, SHARE_MEDIA.QZONE, QQShareContent.class}};
        int n = 0;
        for (Object[] c : cases) {
            for (int i = 0; i < 2; i++) {
                share(row, (Integer) c[i]);
                assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
                // n counts every share made in this test, so posts are matched in order: 4
                // platforms times 2 buttons gives 8 posts.
                UMSocialService.Post post = ShareManager.mController.getPosts().get(n++);
                assertEquals(c[2], post.getPlatform());
                assertEquals(c[3], post.getMedia().getClass());
                Bitmap shot = ((BaseShareContent) post.getMedia()).getShareImage().getBitmap();
                assertEquals(row.getWidth(), shot.getWidth());
                assertEquals(row.getHeight(), shot.getHeight());
                // The bottom-right pixel must be white, so the screenshot's padding is painted
                // white rather than left black.
                assertEquals(Color.WHITE, shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1)); // padding, not black
            }
        }
    }

    @Test
    public void detailShareFailsUntilTheFeedRegisteredThePlatforms() throws Exception {
        // Restored after a process restart, without the feed; opened as from a message.
        Intent intent = new Intent().putExtra("poemid", "p1");
        // Only a "poemid" is given and MainActivity has not been launched in this test, so the
        // platforms are not yet registered.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> detail.commentArray != null);
        View row = row(detail.getListView(), 1);
        share(row, R.id.wichat_image);
        // The failed share leaves no recorded post.
        assertEquals("分享失败 : error code : 40000", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareManager.mController.getPosts().isEmpty());

        // Launching MainActivity registers the platforms, after which the same row shares
        // successfully and its post is the first one recorded.
        AppTestSupport.launchMain();
        share(row, R.id.circle_textview);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareManager.mController.getPosts().get(0).getPlatform());
    }

    @Test
    public void umengShareSetsWeChatContentOnTheSharedService() {
        // A bare Activity is enough for UmengShare. Each add call puts its content on the shared
        // controller, so the later call replaces the earlier one.
        UmengShare share = new UmengShare(Robolectric.buildActivity(Activity.class).get());
        share.addWXShare();
        assertTrue(ShareManager.mController.getShareMedia() instanceof WeiXinShareContent);
        share.addFriendCircleShare();
        assertTrue(ShareManager.mController.getShareMedia() instanceof CircleShareContent);
        assertTrue(UMServiceFactory.isPlatformRegistered(SHARE_MEDIA.WEIXIN_CIRCLE));
    }
}

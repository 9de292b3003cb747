/*
 * Robolectric tests for theme selection, its persistence and its effect on open screens, and for
 * several app wiring details. settings() opens SettingActivity from MainActivity's forward button.
 * navi, bg and borders read the title bar colour, the content background's top-left pixel and the
 * selection borders, so a theme change can be observed on several screens at once. Further tests
 * check that destroyed screens unregister their broadcast receivers, the bundled about page, the
 * speech voice saved in preferences, the WeChat callback activity and the update URLs.
 */
package com.jj.ipoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jj.base.activity.BaseWebActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.Xunfei;
import com.jj.ipoem.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static ActivityController<SettingActivity> settings(Activity main) {
        main.findViewById(R.id.imagebutton_forward).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the button started is replayed into a fully set-up SettingActivity, and its
        // controller is returned so a test can pause, resume or destroy it.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static int navi(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.layout_titlebar).getBackground()).getColor();
    }

    private static int bg(Activity screen) {
        return ((BitmapDrawable) screen.findViewById(R.id.layout_content).getBackground()).getBitmap().getPixel(0, 0);
    }

    private static String borders(Activity screen) {
        String marks = "";
        for (int i = 0; i < 3; i++) {
            // This relies on the three selection image ids being consecutive, starting at
            // selection_img0.
            int res = shadowOf(screen.findViewById(R.id.selection_img0 + i).getBackground())
                    .getCreatedFromResId();
            // "B" marks the bordered (selected) image, "-" a transparent border and "?" anything
            // else. For example "B--" means the first theme is selected.
            marks += res == R.drawable.img_border ? "B" : res == R.drawable.img_border_trans ? "-" : "?";
        }
        return marks;
    }

    @Test
    public void pickedThemeIsSavedAndRethemesOpenScreens() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ActivityController<SettingActivity> controller = settings(main);
        SettingActivity settings = controller.get();
        View cell = settings.findViewById(R.id.bg_setting);
        // Each of the three preview images in the background cell must have a background before
        // any theme is picked.
        for (int id : new int[] {R.id.bgcell_image0, R.id.bgcell_image1, R.id.bgcell_image2}) {
            assertNotNull(cell.findViewById(id).getBackground());
        }
        TextView badge = cell.findViewById(R.id.bgcell_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("New", badge.getText().toString());

        cell.performClick();
        SelectionActivity selection = AppTestSupport.next(settings, SelectionActivity.class);
        // The selection images load asynchronously, so this waits until all three have drawables.
        AppTestSupport.waitUntil(() -> IntStream.range(0, 3).allMatch(i -> ((ImageView)
                selection.findViewById(R.id.selection_img0 + i)).getDrawable() != null));
        assertEquals("B--", borders(selection));
        assertEquals(0xFFE3EEFA, bg(main)); // blueorange's bg.png

        // Tapping the second image picks pink. Idling delivers the change, and both the already
        // open MainActivity and SettingActivity take the new title bar colour and background.
        selection.findViewById(R.id.selection_img1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-B-", borders(selection));
        assertEquals("pink", settings.getSharedPreferences("theme", Context.MODE_PRIVATE)
                .getString("currenttheme", null));
        assertEquals(0xFFE91E63, navi(main)); // pink's navicolor
        assertEquals(0xFFE91E63, navi(settings));
        assertEquals(0xFFFCE4EC, bg(main)); // pink's bg.png
        assertEquals(0xFFFCE4EC, bg(settings));

        // After the selection screen has been visited, a pause and resume of settings leaves the
        // "New" badge GONE.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());

        AppTestSupport.reset(); // as on a restart
        // CThemeManager still reports pink after reset, which the test takes as the pick surviving
        // a restart.
        assertEquals("pink", CThemeManager.getCurrentTheme());
    }

    @Test
    public void closedScreensStopListeningForBroadcasts() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // The private mReceivers map of the support LocalBroadcastManager holds one entry per
        // registered receiver, so its size counts live registrations. MainActivity stays open, so
        // its receivers are part of "before".
        Field field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        field.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) field.get(BaseApplication.getBroadcastManager());
        int before = receivers.size();
        ActivityController<SettingActivity> settings = settings(main);
        // Tapping row 0 starts DetailActivity, which is built from that started intent.
        main.getListView().getAdapter().getView(0, null, main.getListView()).performClick();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // SettingActivity and DetailActivity register four receivers between them, and destroying
        // both must remove all four.
        assertEquals(before + 4, receivers.size());
        settings.pause().stop().destroy();
        detail.pause().stop().destroy();
        assertEquals(before, receivers.size());
    }

    @Test
    public void aboutShowsTheBundledPage() throws Exception {
        SettingActivity settings = settings(AppTestSupport.launchMain()).get();
        settings.findViewById(R.id.about).performClick();
        BaseWebActivity web = AppTestSupport.next(settings, BaseWebActivity.class);
        // The about screen loads the page bundled in the app's assets, with its title from
        // text_about.
        assertEquals("file:///android_asset/about.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.text_about),
                ((TextView) web.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void speakerReadsInTheSavedVoice() {
        // commit() writes synchronously, so the voice in "guidemark"/"lastopen" is stored before
        // SpeakNow reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("guidemark", Context.MODE_PRIVATE).edit()
                .putString("lastopen", "xiaomei").commit();
        Xunfei.getInstance().SpeakNow("晨雾");
        SpeechSynthesizer tts = SpeechSynthesizer.getSynthesizer();
        assertEquals("晨雾", tts.getSpeakingText());
        assertEquals("xiaomei", tts.getParameter(SpeechConstant.VOICE_NAME));
    }

    @Test
    public void wechatCallbackIsRegisteredAndUpdateUrlsUseTheChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException when the activity is not declared in the
        // manifest, so this line checks that WXEntryActivity is declared.
        app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0);
        Robolectric.buildActivity(WXEntryActivity.class).setup();
        // The channel is part of both URL paths. getApkUrl keeps a %s slot in the pattern for a
        // later String.format.
        assertEquals("http://ipoem.example:7088/ID_0001_official/version.json",
                JJConst.getInstance().getCheckUpdateUrl());
        assertEquals("http://ipoem.example:7088/ID_0001_official/iPicpic_%s_0001.apk",
                JJConst.getInstance().getApkUrl());
    }
}

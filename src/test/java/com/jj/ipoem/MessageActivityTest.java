package com.jj.ipoem;

import static com.jj.ipoem.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jj.base.common.BaseApplication;
import com.jj.ipoem.data.CComment;
import com.jj.ipoem.data.CMessage;
import com.jj.ipoem.data.CUser;

import androidx.test.platform.app.InstrumentationRegistry;

import apistub.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * alice is logged in, and her p1 has one praise and one comment from bob in the seed, so 2
 * messages are unread.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.login("alice");
    }

    /** Settings as the main screen opens it once its unread count (1 praise + 1 comment) came. */
    private static ActivityController<SettingActivity> settings(MainActivity main) throws Exception {
        // The array lets the lambda hand out the intent. The button is tapped again until the
        // unread count has arrived and reads 2.
        Intent[] it = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            main.findViewById(R.id.imagebutton_forward).performClick();
            it[0] = shadowOf(main).getNextStartedActivity();
            return it[0].getIntExtra("badage", 0) == 2;
        });
        return Robolectric.buildActivity(SettingActivity.class, it[0]).setup();
    }

    private static TextView badge(SettingActivity s) {
        View right = s.findViewById(R.id.my_message).findViewById(R.id.textViewRight);
        // The badge is the sibling at index 1 of textViewRight's parent.
        return (TextView) ((ViewGroup) right.getParent()).getChildAt(1);
    }

    private static MessageActivity open(SettingActivity s) {
        s.findViewById(R.id.my_message).performClick();
        return AppTestSupport.next(s, MessageActivity.class);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.contentView)).getText().toString();
    }

    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.contentView)).getTypeface();
        // A null typeface counts as not bold.
        return t != null && t.getStyle() == Typeface.BOLD;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return BaseApplication.getContext().getSharedPreferences("message", 0);
    }

    @Test
    public void repliesWithoutANicknameShowTheAccountName() throws Exception {
        JSONObject notify = ApiServer.notifys().get(0);
        // Without a nickname, both a notify and a comment fall back to the account name.
        notify.remove("nickname");
        assertEquals("bob", new CMessage(notify).getSupportNick());
        JSONObject comment = ApiServer.comments("p1").get(0);
        comment.remove("nickname");
        assertEquals("bob", new CComment(comment).getNick());
    }

    @Test
    public void messagesAreFetchedCachedAndClearTheBadge() throws Exception {
        // This is in seconds, like the messageUpTo mark it is compared with.
        long start = System.currentTimeMillis() / 1000;
        ActivityController<SettingActivity> sc = settings(AppTestSupport.launchMain());
        assertEquals(View.VISIBLE, badge(sc.get()).getVisibility());
        assertEquals("2", badge(sc.get()).getText().toString());

        MessageActivity m = open(sc.get());
        AppTestSupport.waitUntil(() -> m.getListView().getAdapter().getCount() == 2);
        assertEquals("你的文艺“晨雾”被“bob”夸奖", text(row(m, 0)));
        assertEquals("你的文艺“晨雾”被“bob”评论", text(row(m, 1)));
        assertTrue(bold(row(m, 0)) && bold(row(m, 1)));
        String upTo = prefs().getString("messageUpTo", "0");
        assertTrue(Long.parseLong(upTo) >= start);
        // The badge is re-read on resume, so pause and resume are needed to see it clear.
        sc.pause().resume();
        assertEquals(View.GONE, badge(sc.get()).getVisibility());

        row(m, 0).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getStringExtra("poemid"));
        row(m, 1).findViewById(R.id.mainImg).performClick();
        Intent his = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), his.getComponent().getClassName());
        assertEquals("bob", his.getStringExtra("un"));
        assertEquals("hispoem", his.getStringExtra("type"));

        // A socket that never answers holds the request; closing it fails it, after the observer is set.
        ApiServer.stop();
        MessageActivity cached;
        boolean[] failed = {false};
        try {
            // The backlog lets the request connect, but nothing answers. Leaving the block closes
            // the socket and fails the request.
            try (ServerSocket mute = new ServerSocket(ApiServer.PORT, 5, InetAddress.getByName("127.0.0.1"))) {
                cached = open(sc.get());
                assertEquals(2, cached.getListView().getAdapter().getCount());
                cached.getListView().getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        failed[0] = true;
                    }
                });
            }
            AppTestSupport.waitUntil(() -> failed[0]);
        } finally {
            ApiServer.start(AppTestSupport.SEED);
        }
        // After the failure the cached rows stay. They are no longer bold, and messageUpTo is
        // unchanged.
        assertEquals(2, cached.getListView().getAdapter().getCount());
        assertFalse(bold(row(cached, 0)));
        assertEquals(upTo, prefs().getString("messageUpTo", ""));

        // With messageUpTo set to this fixed mark, the next fetch moves it on, and only the first
        // message counts as unread again.
        prefs().edit().putString("messageUpTo", "1700055000").commit();
        MessageActivity again = open(sc.get());
        AppTestSupport.waitUntil(() -> !prefs().getString("messageUpTo", "").equals("1700055000"));
        assertEquals(2, again.getListView().getAdapter().getCount());
        assertTrue(bold(row(again, 0)));
        assertFalse(bold(row(again, 1)));
    }

    @Test
    public void logoutClearsTheBadgeAndMessagesThenNeedLogin() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ActivityController<SettingActivity> sc = settings(main);
        CUser.getInstance().logout();
        // The logout broadcast is followed by idle() so its receiver runs before the badge is
        // read.
        BaseApplication.getBroadcastManager().sendBroadcast(new Intent("LogoutAction"));
        shadowOf(Looper.getMainLooper()).idle();
        sc.pause().resume();
        assertEquals(View.GONE, badge(sc.get()).getVisibility());
        sc.get().findViewById(R.id.my_message).performClick();
        AppTestSupport.next(sc.get(), LoginActivity.class);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the main screen
        main.findViewById(R.id.imagebutton_forward).performClick();
        // The -1 default tells a missing extra apart from a real 0.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("badage", -1));
    }
}

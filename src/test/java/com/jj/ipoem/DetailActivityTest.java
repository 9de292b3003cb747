/*
 * Robolectric tests for DetailActivity, the poem detail screen, run against the in-process
 * ApiServer. Each test opens the detail in one of two ways: it taps a feed row in a launched
 * MainActivity, or it builds the activity from a "poemid" extra. Where the reply matters, the test
 * then waits until goodArray is non-null. Assertions read rows of the detail's ListView and
 * compare them with server state read back through ApiServer.poem and ApiServer.comments, so both
 * the screen and the server must agree. Toasts, started intents and dialogs are checked through
 * Robolectric shadows.
 */
package com.jj.ipoem;

import static com.jj.ipoem.AppTestSupport.row;
import static com.jj.ipoem.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.base.common.BaseApplication;

import apistub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** Text of the first supporter in support row 3, 4 or 5. */
    private static TextView supporter(DetailActivity d, int position) {
        // The first supporter is child 1 of the row's layoutLine group. The tests expect "bob"
        // there in row 3 and the same no-supporter text in rows 4 and 5.
        return (TextView) ((ViewGroup) row(d, position).findViewById(R.id.layoutLine)).getChildAt(1);
    }

    /** Taps a feed row and waits for the detail's poemdetail reply. */
    private static DetailActivity openFromFeed(int feedRow) throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ListView list = main.getListView();
        // getView with a null convertView inflates a fresh row. Clicking it runs the row's
        // listener, which starts DetailActivity; next() then builds that started screen from main.
        list.getAdapter().getView(feedRow, null, list).performClick();
        return loaded(AppTestSupport.next(main, DetailActivity.class));
    }

    private static DetailActivity byId(Activity from, String poemid) {
        Intent it = new Intent(from, DetailActivity.class).putExtra("poemid", poemid);
        // setup() takes the activity through create, start and resume but does not wait for the
        // server reply. Tests can therefore see what the screen shows from local data alone.
        return Robolectric.buildActivity(DetailActivity.class, it).setup().get();
    }

    private static DetailActivity loaded(DetailActivity d) throws Exception {
        // The detail reply is asynchronous, so this polls until goodArray is set, which the tests
        // take as the reply having been applied.
        AppTestSupport.waitUntil(() -> d.goodArray != null);
        return d;
    }

    private static int count(String poemid, String key) {
        // optInt yields 0 for a missing key. The poem is read fresh from the server on every call,
        // so it can be used inside waitUntil.
        return ApiServer.poem(poemid).optInt(key);
    }

    private static void assertOpens(Activity from, Class<?> type, String un, String nick) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive starts in order.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        // A null un means only the target class is checked, as for the login screen. Otherwise the
        // extras must match what MainActivityTest reads for an author's list.
        if (un != null) {
            assertEquals(un, it.getStringExtra("un"));
            assertEquals(nick, it.getStringExtra("nick"));
            assertEquals("hispoem", it.getStringExtra("type"));
        }
    }

    @Test
    public void feedRowOpensPoemWithServersSupportersAndComments() throws Exception {
        // Feed row 2 is p1 (feeds are newest first). The expected 7 rows are the title bar row,
        // the poem in row 1, three supporter rows 3 to 5 and one seeded comment in row 6.
        DetailActivity d = openFromFeed(2);
        assertEquals("晨雾", text(d.findViewById(R.id.layout_titlebar), R.id.text_title));
        assertEquals("雾从河面升起", text(row(d, 1), R.id.content));
        assertEquals("bob", supporter(d, 3).getText().toString());
        assertEquals("暂无", supporter(d, 4).getText().toString());
        assertEquals("暂无", supporter(d, 5).getText().toString());
        assertEquals(7, d.getListView().getAdapter().getCount());
        assertEquals("bob", text(row(d, 6), R.id.authorText));
        assertEquals("好诗", text(row(d, 6), R.id.contentText));
    }

    @Test
    public void poemIdFromDbElsePlaceholderThenServersCopy() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        // main has already loaded the feed, which stores p3 locally, so title and content show
        // without waiting for loaded().
        DetailActivity saved = byId(main, "p3");
        assertEquals("夜车", text(saved.findViewById(R.id.layout_titlebar), R.id.text_title));
        assertEquals("灯一盏盏后退", text(row(saved, 1), R.id.content));

        // p4 is on the server but was never in a feed; p9 is nowhere
        ApiServer.start(AppTestSupport.SEED.replace("p2", "p4"));
        DetailActivity fresh = byId(main, "p4");
        // With no local copy, the title is a placeholder until the reply fills row 1 from the
        // server.
        assertEquals("加载中", text(fresh.findViewById(R.id.layout_titlebar), R.id.text_title));
        assertEquals("旧书", text(row(loaded(fresh), 1), R.id.title));
        // For an id the server lacks, the detail reply has an empty Poems array, so the
        // placeholder and "?" counts remain after loading.
        DetailActivity unknown = loaded(byId(main, "p9"));
        assertEquals("加载中", text(row(unknown, 1), R.id.title));
        assertEquals("?", text(row(unknown, 1), R.id.goodcount));
    }

    @Test
    public void praiseAndPanInDetailCountOnScreenAndServer() throws Exception {
        DetailActivity d = openFromFeed(2);
        // The screen count moves from 5 to 6 at once. The server gets +1 from its attitude
        // handler, which is awaited because the request runs in the background.
        row(d, 1).findViewById(R.id.goodMark).performClick();
        assertEquals("阳春白雪!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("6", text(row(d, 1), R.id.goodcount));
        AppTestSupport.waitUntil(() -> count("p1", "goodcount") == 6);

        row(d, 1).findViewById(R.id.badMark).performClick();
        assertEquals("下里巴人!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(row(d, 1), R.id.badcount));
        AppTestSupport.waitUntil(() -> count("p1", "badcount") == 2);
    }

    @Test
    public void authorAndSupporterNamesOpenTheirPoems() throws Exception {
        DetailActivity d = openFromFeed(2);
        // Each of the three views in the poem row opens alice's poem list. assertOpens consumes
        // one intent per click, so the loop checks three separate starts.
        for (int id : new int[] {R.id.authorLine, R.id.headurl, R.id.dateLine}) {
            row(d, 1).findViewById(id).performClick();
            assertOpens(d, MainActivity.class, "alice", "小艾");
        }
        supporter(d, 3).performClick();
        // The supporter's intent carries un "bob" and no "nick" extra, hence null.
        assertOpens(d, MainActivity.class, "bob", null);
    }

    @Test
    public void commentNeedsLoginAndTextThenGoesOnTop() throws Exception {
        DetailActivity d = openFromFeed(2);
        TextView input = d.findViewById(R.id.input_sms);
        View send = d.findViewById(R.id.send_sms);
        // Without a login, both the input and the send button start LoginActivity and the input
        // stays unfocusable.
        input.performClick();
        assertOpens(d, LoginActivity.class, null, null);
        send.performClick();
        assertOpens(d, LoginActivity.class, null, null);
        assertFalse(input.isFocusable());

        AppTestSupport.login("bob");
        // Focusability changes only after the LoginSuccessAction broadcast is delivered, which
        // needs the main looper to run.
        BaseApplication.getBroadcastManager().sendBroadcast(new Intent("LoginSuccessAction"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.isFocusable());

        send.performClick();
        // An empty input is refused locally with a toast and nothing is posted.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("写得真好");
        send.performClick();
        // A successful post grows the list from 7 to 8 rows. The new comment takes row 6, pushing
        // the seeded one to row 7, and the input is cleared.
        AppTestSupport.waitUntil(() -> d.getListView().getAdapter().getCount() == 8);
        assertEquals("写得真好", text(row(d, 6), R.id.contentText));
        assertEquals("bob", text(row(d, 6), R.id.authorText));
        assertEquals("好诗", text(row(d, 7), R.id.contentText));
        assertEquals("", input.getText().toString());
        // The server now holds two comments for p1, and its comment handler has raised
        // commentcount by one to match.
        assertEquals(2, ApiServer.comments("p1").size());
        assertEquals(2, count("p1", "commentcount"));
    }

    @Test
    public void commentPostedAfterTheDetailFailedStillGoesOnTop() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ListView list = main.getListView();
        DetailActivity d;
        // Stopping the server makes the detail request fail. The finally block restarts it even if
        // the wait fails, so the comment post and later tests reach a server.
        ApiServer.stop();
        try {
            list.getAdapter().getView(2, null, list).performClick();
            d = AppTestSupport.next(main, DetailActivity.class);
            // The failure is detected only through the network-fail toast, because goodArray is
            // never set.
            AppTestSupport.waitUntil(() -> d.getString(R.string.text_network_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiServer.start(AppTestSupport.SEED);
        }
        AppTestSupport.login("bob");
        ((TextView) d.findViewById(R.id.input_sms)).setText("写得真好");
        d.findViewById(R.id.send_sms).performClick();
        // Even after the failed load, the posted comment is inserted at row 6, making 7 rows.
        AppTestSupport.waitUntil(() -> d.getListView().getAdapter().getCount() == 7);
        assertEquals("写得真好", text(row(d, 6), R.id.contentText));
    }

    @Test
    public void onlyAdminDeletesAfterConfirm() throws Exception {
        // alice is p1's author, yet the delete button stays hidden for her. Only demo_admin gets
        // it on screen, though the server would accept either.
        AppTestSupport.login("alice");
        TextView button = openFromFeed(2).findViewById(R.id.button_forward);
        assertFalse(button.getVisibility() == View.VISIBLE);

        AppTestSupport.login("demo_admin");
        DetailActivity d = openFromFeed(2);
        button = d.findViewById(R.id.button_forward);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("删除", button.getText().toString());
        button.performClick();
        // Idling lets the confirmation dialog show. Its positive button sends the delete, and the
        // server then drops p1 together with its comments, notifys and shares.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApiServer.poem("p1"));
    }
}

/*
 * Robolectric tests for the poem lists MainActivity shows: the launcher feed, one author's poems
 * opened from a row, and the lists the settings screen opens. The checks run against the
 * in-process ApiServer data. open(from) builds the MainActivity that a screen started last and
 * waits until its adapter has rows, because lists fill from an asynchronous reply. Other tests
 * cover praise and pan counts with the server notifys they create, placeholder rendering in
 * PoemListItemViewHolder, and the row tap that hands a CPoemItem to DetailActivity.
 */
package com.jj.ipoem;

import static com.jj.ipoem.AppTestSupport.row;
import static com.jj.ipoem.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CPoemItem;

import apistub.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    /** Creates the list screen that from started last and waits for its poems. */
    private static MainActivity open(Activity from) throws Exception {
        MainActivity main = AppTestSupport.next(from, MainActivity.class);
        AppTestSupport.waitUntil(() -> main.getListView().getAdapter().getCount() > 0);
        return main;
    }

    private static String title(Activity screen) {
        // The title is looked up from the decor view, so the same helper works for MainActivity
        // and DetailActivity layouts.
        return text(screen.getWindow().getDecorView(), R.id.text_title);
    }

    @Test
    public void launcherShowsTheServersPoemsNewestFirst() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ListView list = main.getListView();
        // The seed gives three poems, ordered by createat newest first: alice's p3 at row 0 and
        // bob's poem at row 1. The author line shows the nickname, not the user name.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.app_name), title(main));

        View row = row(main, 0);
        assertEquals("夜车", text(row, R.id.title));
        assertEquals("灯一盏盏后退", text(row, R.id.content));
        assertEquals("小艾", text(row, R.id.authorLine));
        // The expected date is computed with the app's own formatter from the server's updateat,
        // so no formatted time is hard-coded.
        assertEquals(Util.convertTimeToFormat(ApiServer.poem("p3").getLong("updateat")), text(row, R.id.dateLine));
        assertEquals("0", text(row, R.id.goodcount));
        assertEquals("7", text(row, R.id.badcount));
        assertEquals("4", text(row, R.id.sharecount));
        // The row icons must be the very drawable instances CThemeManager holds, hence assertSame.
        // The assertNotNull rules out two nulls passing.
        assertNotNull(CThemeManager.dingImg);
        assertSame(CThemeManager.dingImg, ((ImageView) row.findViewById(R.id.goodicon)).getDrawable());
        assertSame(CThemeManager.caiImg, ((ImageView) row.findViewById(R.id.badicon)).getDrawable());
        assertSame(CThemeManager.shareImg, ((ImageView) row.findViewById(R.id.shareicon)).getDrawable());
        assertEquals("bob", text(row(main, 1), R.id.authorLine));

        // a placeholder poem (counts and time -1) shows "?"
        View unknown = PoemListItemViewHolder.getView(new CPoemItem("px"), 0, null, list);
        assertEquals("?", text(unknown, R.id.goodcount));
        assertEquals("?", text(unknown, R.id.badcount));
        assertEquals("?", text(unknown, R.id.sharecount));
        assertEquals("?", text(unknown, R.id.dateLine));

        // the feed is kept in the DB: detail by id shows the poem before any reply
        Intent byId = new Intent(main, DetailActivity.class).putExtra("poemid", "p1");
        // Only create() runs and no reply is awaited, so the title comes from the locally stored
        // feed.
        assertEquals("晨雾", title(Robolectric.buildActivity(DetailActivity.class, byId).create().get()));
    }

    @Test
    public void avatarAuthorAndDateOpenTheAuthorsPoems() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        MainActivity his = null;
        // Each of the three views starts the author's list. his is replaced on every pass, and the
        // final one is inspected after the loop.
        for (int id : new int[] {R.id.headurl, R.id.authorLine, R.id.dateLine}) {
            row(main, 0).findViewById(id).performClick();
            his = open(main);
            Intent it = his.getIntent();
            assertEquals("alice", it.getStringExtra("un"));
            assertEquals("小艾", it.getStringExtra("nick"));
            assertEquals("hispoem", it.getStringExtra("type"));
        }
        assertEquals("小艾", title(his));
        // alice has two poems, newest first: p3 then p1.
        assertEquals(2, his.getListView().getAdapter().getCount());
        assertEquals("夜车", text(row(his, 0), R.id.title));
        assertEquals("晨雾", text(row(his, 1), R.id.title));

        row(main, 1).findViewById(R.id.authorLine).performClick();
        MainActivity bobs = open(main);
        assertEquals("bob", title(bobs));
        assertEquals(1, bobs.getListView().getAdapter().getCount());
    }

    @Test
    public void settingsCellsOpenTheirLists() throws Exception {
        // p1 most shared, p3 most panned: the two lists differ
        ApiServer.start(AppTestSupport.SEED.replace("\"sharecount\":2", "\"sharecount\":8"));
        AppTestSupport.login("alice");
        MainActivity main = AppTestSupport.launchMain();
        main.findViewById(R.id.imagebutton_forward).performClick();
        SettingActivity setting = AppTestSupport.next(main, SettingActivity.class);

        int[] cells = {R.id.my_poem, R.id.my_share, R.id.most_good, R.id.most_bad, R.id.most_share};
        int[] titles = {R.string.setting_mypoem, R.string.setting_myshare, R.string.setting_mostgood,
                R.string.setting_mostbad, R.string.setting_mostshare};
        // For the "most" lists the server sorts the newest-first list by good, bad or share count
        // (the type minus its "most" prefix) with a stable sort, so ties keep newest-first order.
        String[] first = {"夜车", "旧书", "旧书", "夜车", "晨雾"};
        // alice wrote two poems and shared one. The three "most" lists contain every poem.
        int[] counts = {2, 1, 3, 3, 3};
        for (int i = 0; i < cells.length; i++) {
            setting.findViewById(cells[i]).performClick();
            MainActivity list = open(setting);
            assertEquals(setting.getString(titles[i]), title(list));
            assertEquals(first[i], text(row(list, 0), R.id.title));
            assertEquals(counts[i], list.getListView().getAdapter().getCount());
        }
    }

    @Test
    public void praisePanAndRowTap() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        row(main, 0).findViewById(R.id.goodMark).performClick();
        assertEquals("阳春白雪!!!", ShadowToast.getTextOfLatestToast());
        // The row counts change on screen at once: good 0 to 1 and bad 7 to 8. The server copy
        // catches up asynchronously.
        assertEquals("1", text(row(main, 0), R.id.goodcount));
        row(main, 0).findViewById(R.id.badMark).performClick();
        assertEquals("下里巴人!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("8", text(row(main, 0), R.id.badcount));
        AppTestSupport.waitUntil(() -> ApiServer.poem("p3").optInt("goodcount") == 1
                && ApiServer.poem("p3").optInt("badcount") == 8);
        int forAlice = 0;
        // Each praise or pan adds one notify addressed to the poem's author, so two taps on p3
        // give two for alice.
        for (JSONObject n : ApiServer.notifys()) {
            if ("p3".equals(n.optString("poemid")) && "alice".equals(n.optString("author_un"))) {
                forAlice++;
            }
        }
        assertEquals(2, forAlice);

        row(main, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // A row tap passes the whole CPoemItem as the serializable "poemitem" extra, whereas
        // opening by id uses a "poemid" string.
        assertEquals("p3", ((CPoemItem) detail.getSerializableExtra("poemitem")).getStrPoemId());
    }
}

package com.jj.ipoem;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsTheServersPoemsNewestFirst() throws Exception {
        ListView list = AppTestSupport.launchMain().getListView();
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("夜车", text(row, R.id.title));
        assertEquals("灯一盏盏后退", text(row, R.id.content));
        assertEquals("小艾", text(row, R.id.authorLine));
        assertEquals("7", text(row, R.id.badcount));
        assertEquals("4", text(row, R.id.sharecount));
        assertEquals("bob", text(list.getAdapter().getView(1, null, list), R.id.authorLine));
    }
}

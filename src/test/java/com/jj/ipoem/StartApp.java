package com.jj.ipoem;

import static com.jj.ipoem.AppTestSupport.text;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README (mvn -q test -Dtest=StartApp): starts the API stand-in with its
 * sample data, launches MainActivity as the launcher does and prints the poems its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This uses the sample data rather than the test seed.
        ApiServer.startWithSample();
        ListView list = AppTestSupport.launchMain().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView per index prints every poem, including those the list has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.title) + " — " + text(row, R.id.authorLine) + ", "
                    + text(row, R.id.dateLine) + "  [夸奖 " + text(row, R.id.goodcount) + " · 拍砖 "
                    + text(row, R.id.badcount) + " · 分享 " + text(row, R.id.sharecount) + "]");
            System.out.println("    " + text(row, R.id.content).replace("\n", "\n    "));
        }
        // Stopping the server frees the port for whatever runs next.
        ApiServer.stop();
    }
}

/*
 * Shared helpers for the screen tests. reset seeds the server with SEED and clears static state,
 * and login stores a user as the login screen would. launchMain, next and waitUntil let a test
 * move from screen to screen while replies arrive off the main thread. Tests call reset first,
 * because statics and the singleton user outlive each test.
 */
package com.jj.ipoem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jj.base.activity.BaseActivity;
import com.jj.base.activity.BaseListActivity;
import com.jj.base.common.CThemeManager;
import com.jj.ipoem.data.CUser;
import com.umeng.socialize.controller.UMServiceFactory;

import apistub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Seeds the server stand-in and clears what the app keeps in statics between tests. */
public class AppTestSupport {

    /**
     * Three users, three poems, one comment, one notify and one share; the second user has no
     * nickname, which tests use for the name fallback.
     */
    static final String SEED = "{\"users\":["
            + "{\"un\":\"alice\",\"pw\":\"secret\",\"nickname\":\"小艾\"},"
            + "{\"un\":\"bob\",\"pw\":\"bobpw\"},"
            + "{\"un\":\"demo_admin\",\"pw\":\"admin\"}],"
            + "\"poems\":["
            + "{\"poemid\":\"p1\",\"title\":\"晨雾\",\"content\":\"雾从河面升起\",\"author\":\"alice\",\"createat\":1700000000,\"goodcount\":5,\"badcount\":1,\"sharecount\":2},"
            + "{\"poemid\":\"p2\",\"title\":\"旧书\",\"content\":\"翻开泛黄的纸\",\"author\":\"bob\",\"createat\":1700100000,\"goodcount\":9},"
            + "{\"poemid\":\"p3\",\"title\":\"夜车\",\"content\":\"灯一盏盏后退\",\"author\":\"alice\",\"createat\":1700200000,\"badcount\":7,\"sharecount\":4}],"
            + "\"comments\":[{\"commentid\":\"c1\",\"author\":\"bob\",\"poemid\":\"p1\",\"content\":\"好诗\",\"createat\":1700050000}],"
            + "\"notifys\":[{\"messageid\":\"n1\",\"type\":\"goodcount\",\"support_un\":\"bob\",\"poemid\":\"p1\",\"updateat\":1700060000}],"
            + "\"shares\":[{\"un\":\"alice\",\"poemid\":\"p2\",\"sharedate\":1700150000}]}";

    static void reset() throws Exception {
        ApiServer.start(SEED);
        // These statics are cleared so a screen does not reuse a database or theme kept by an
        // earlier test.
        setStatic(BaseActivity.class, "db", null);
        setStatic(BaseListActivity.class, "db", null);
        setStatic(CThemeManager.class, "currentTheme", null);
        CUser.getInstance().logout();
        UMServiceFactory.reset();
    }

    /** Logs the user in as the login screen does: the server's record saved as CUser. */
    static void login(String un) throws Exception {
        // SetData fills CUser from the server's record, and Save then stores it.
        CUser.getInstance().SetData(ApiServer.user(un));
        CUser.getInstance().Save();
    }

    /** Starts the app as the launcher does and waits for the feed. */
    static MainActivity launchMain() throws InterruptedException {
        // The launcher intent carries no extras, so MainActivity opens the main feed.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jj.ipoem");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A filled adapter means the poems reply has been handled.
        waitUntil(() -> main.getListView().getAdapter().getCount() > 0);
        return main;
    }

    /** Creates the screen that from started last, with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is built
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the very intent that was started, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row the screen's list adapter makes for a position. */
    static View row(BaseListActivity screen, int position) {
        ListView list = screen.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; replies come from worker threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds of sleep, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs the callbacks that worker threads posted, so a reply handled on the main
            // thread can change the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields are private; the null receiver targets the static field.
        field.setAccessible(true);
        field.set(null, value);
    }
}

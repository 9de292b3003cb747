/*
 * Robolectric checks of Util and ActivityTaskManager: the shipped theme plist, URL encoding and
 * MD5 format, the borders of the time-ago text, and which removal finishes a screen.
 */
package com.jj.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void shippedThemePlistHasTheThreeThemes() {
        // Reads the real asset, so this breaks if the themes in the plist change order, count or
        // first colour.
        List<PListObject> themes = Util.readPlistAssets("theme/bgTemplate.plist");
        assertEquals(3, themes.size());
        String[] names = {"blueorange", "pink", "house"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((Dict) themes.get(i)).getConfiguration("name").getValue());
        }
        assertEquals("#3f7fbf", ((Dict) themes.get(0)).getConfigurationString("navicolor", null));
    }

    @Test
    public void encodingAndDigest() {
        // A LinkedHashMap keeps insertion order, which urlEncodeUTF8 follows through entrySet, so
        // the expected string is stable.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("title", "晨 雾");
        params.put("q", "a&b=c");
        // The space becomes + and the & and = inside a value are escaped, so they cannot split the
        // pairs.
        assertEquals("title=%E6%99%A8+%E9%9B%BE&q=a%26b%3Dc", Util.urlEncodeUTF8(params));
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", Util.stringToMD5("secret"));
        // This digest begins with zero digits, which checks that %032x keeps the leading zeros a
        // plain BigInteger toString would drop.
        assertEquals("0000000018e6137ac2caab16074784a6", Util.stringToMD5("jk8ssl"));
    }

    @Test
    public void timeAgoRanges() {
        long now = System.currentTimeMillis() / 1000;
        long m = 60, h = 60 * m, d = 24 * h;
        // Values below a border leave 2 s so a clock tick during the test can't cross it.
        assertEquals("刚刚", Util.convertTimeToFormat(now - m + 2));
        // Exactly 60 s is already one minute; a clock tick during the test only moves further into
        // the same bucket.
        assertEquals("1分钟前", Util.convertTimeToFormat(now - m));
        assertEquals("59分钟前", Util.convertTimeToFormat(now - h + 2));
        assertEquals("1小时前", Util.convertTimeToFormat(now - h));
        assertEquals("23小时前", Util.convertTimeToFormat(now - d + 2));
        assertEquals("1天前", Util.convertTimeToFormat(now - d));
        assertEquals("29天前", Util.convertTimeToFormat(now - 30 * d + 2));
        assertEquals("1个月前", Util.convertTimeToFormat(now - 30 * d));
        // 365 days less 2 s, divided by 30 days, gives 12, so the month text reaches 12 before
        // years start.
        assertEquals("12个月前", Util.convertTimeToFormat(now - 365 * d + 2));
        assertEquals("1年前", Util.convertTimeToFormat(now - 365 * d));
    }

    @Test
    public void taskManagerFinishesOnlyOnRemove() {
        Activity kept = Robolectric.buildActivity(Activity.class).create().get();
        Activity dropped = Robolectric.buildActivity(Activity.class).create().get();
        ActivityTaskManager tm = ActivityTaskManager.getInstance();
        // Negative keys keep clear of real layout ids in the shared singleton map.
        tm.putActivity(-1, kept);
        tm.putActivity(-2, dropped);
        tm.removeActivity(-1);
        assertTrue(kept.isFinishing());
        tm.simpleRemoveActivity(-2);
        // The entry is already gone, so this remove finds nothing to finish.
        tm.removeActivity(-2);
        assertFalse(dropped.isFinishing());
    }
}

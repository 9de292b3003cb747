/*
 * Holds the active skin as static state shared across the app: a theme name, four color strings
 * and four icon drawables. getCurrentTheme loads lazily on its first call, matching the name saved
 * in the "theme" preferences against the entries of theme/bgTemplate.plist. updateCurrentTheme
 * replaces every field when a different theme is chosen and can broadcast the change. getIcon
 * resolves images in the theme's asset folder with theme/common as fallback, and the refresh
 * methods apply the cached values to views, so they need a theme loaded first.
 */
package com.jj.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.ipoem.JJConst;
import com.jj.ipoem.R;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class CThemeManager {

    /**
     * Name of the loaded theme; null until the first load, which getCurrentTheme uses as its
     * trigger.
     */
    private static String currentTheme = null;

    //字体的颜色
    public static String titlefontcolor = null;
    public static String sharefontcolor = null;

    //导航的底色
    public static String navicolor = null;

    //分隔线颜色
    public static String linecolor = null;

    //图标
    public static Drawable dingImg = null;
    public static Drawable caiImg = null;
    public static Drawable shareImg = null;
    public static Drawable backImg = null;

    //默认值
    public static String titlefontcolorDefault = "#ffffff";
    public static String sharefontcolorDefault = "#000000";

    public static String linecolorDefault = "#ffffff";
    public static String navicolorDeafult = "#ffffff";

    //获取当前皮肤，首次调用时按保存的设置加载
    public static String getCurrentTheme() {
        // A saved name that is empty or not in the plist falls back to the first entry; false
        // means this startup load sends no change broadcast.
        if (currentTheme == null) {
            SharedPreferences themes = BaseApplication.getContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
            String themeCurrent = themes.getString("currenttheme", "");
            List themeCollections = Util.readPlistAssets("theme/bgTemplate.plist");
            int index = CThemeManager.indexOfTheme(themeCollections, themeCurrent);
            updateCurrentTheme((PListObject) themeCollections.get(index), false);
        }
        return currentTheme;
    }

    /**
     * Returns the index of the first entry whose "name" equals themeCurrent, or 0 for an empty
     * name, an empty list or no match; for entries a, b, c, "b" gives 1 and "z" gives 0.
     */
    private static Integer indexOfTheme(List themes, String themeCurrent) {
        Integer ret = 0;
        if (themeCurrent == null || themeCurrent.length() <= 0 || themes.size() <= 0) {
            return ret;
        }

        for (int i = 0; i < themes.size(); i++) {
            Dict dict = (Dict) themes.get(i);
            String theme = dict.getConfiguration("name").getValue();
            if (theme.equals(themeCurrent)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    //更新当前皮肤
    public static void updateCurrentTheme(PListObject theme) {
        CThemeManager.updateCurrentTheme(theme, true);
    }

    public static void updateCurrentTheme(PListObject theme, boolean needBroadcast) {
        if (theme == null) {
            return;
        }

        Dict dict = (Dict) theme;
        String themeName = dict.getConfiguration("name").getValue();
        // Re-selecting the current theme does nothing, so icons are not reloaded and no broadcast
        // goes out.
        if (currentTheme == null || !themeName.equals(currentTheme)) {
            currentTheme = themeName;

            // Keys missing from the plist entry take the matching default above.
            navicolor = dict.getConfigurationString("navicolor", navicolorDeafult);
            titlefontcolor = dict.getConfigurationString("titlefontcolor", titlefontcolorDefault);
            sharefontcolor = dict.getConfigurationString("sharefontcolor", sharefontcolorDefault);

            linecolor = dict.getConfigurationString("linecolor", linecolorDefault);

            //更新图标
            dingImg = CThemeManager.getIcon("ding.png");
            caiImg = CThemeManager.getIcon("cai.png");
            shareImg = CThemeManager.getIcon("zhuan.png");
            backImg = CThemeManager.getIcon("back.png");

            // Receivers of broadcastBgChangedAction on the application's broadcast manager are
            // told to redraw.
            if (needBroadcast) {
                Intent intent = new Intent();
                intent.setAction(JJConst.getInstance().broadcastBgChangedAction);
                BaseApplication.getBroadcastManager().sendBroadcast(intent);
            }

        }
    }

    //刷新背景图
    public static void refreshBg(View view) {
        CThemeManager.refreshIcon(view, "bg.png", null);
    }

    public static void refreshBg(View view, String theme) {
        CThemeManager.refreshIcon(view, "bg.png", theme);
    }

    //获取图标
    public static Drawable getIcon(String name) {
        return CThemeManager.getIcon(name, null);
    }

    public static Drawable getIcon(String name, String aTheme) {
        Drawable drawable = null;
        try {
            String theme = aTheme != null ? aTheme : CThemeManager.getCurrentTheme();
            String themeFolder = "theme/" + theme;
            String commonFolder = "theme/common";
            // For theme t and "ding.png" the path is theme/t/ding.png if that folder lists it,
            // else theme/common/ding.png.
            boolean istheme = Arrays.asList(BaseApplication.getContext().getAssets().list(themeFolder)).contains(name);
            String pngPath = istheme ? themeFolder + "/" + name : commonFolder + "/" + name;
            InputStream in = BaseApplication.getContext().getAssets().open(pngPath);
            drawable = Drawable.createFromStream(in, null);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }


    //根据图片刷新图标
    public static void refreshIcon(View view, String name, String theme) {
        Drawable d = CThemeManager.getIcon(name, theme);
        if (view != null) {
            // A null drawable clears the background; with a null view the image is still loaded.
            view.setBackgroundDrawable(d);
        }
    }

    //更新导航
    public static void refreshNavi(View view) {

        // The view must contain a text_title TextView.
        view.setBackgroundColor(Color.parseColor(navicolor));
        TextView title = (TextView) view.findViewById(R.id.text_title);
        title.setTextColor(Color.parseColor(titlefontcolor));
    }

    //更新列表页内容

    public static void refreshPoemList(View view) {

        TextView textView = (TextView) view.findViewById(R.id.goodcount);
        textView.setTextColor(Color.parseColor(sharefontcolor));
        textView = (TextView) view.findViewById(R.id.badcount);
        textView.setTextColor(Color.parseColor(sharefontcolor));
        textView = (TextView) view.findViewById(R.id.sharecount);
        textView.setTextColor(Color.parseColor(sharefontcolor));

        ImageView imageView = (ImageView) view.findViewById(R.id.goodicon);
        // Reuses the icons cached at the last theme change rather than reading assets per row.
        imageView.setImageDrawable(CThemeManager.dingImg);
        imageView = (ImageView) view.findViewById(R.id.badicon);
        imageView.setImageDrawable(CThemeManager.caiImg);
        imageView = (ImageView) view.findViewById(R.id.shareicon);
        imageView.setImageDrawable(CThemeManager.shareImg);
    }
}

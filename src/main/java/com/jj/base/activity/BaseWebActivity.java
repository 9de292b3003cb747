/*
 * About screen: builds the base activity with the web layout, sets the text_about title and the
 * theme's back image, and shows the bundled about.html asset in the WebView.
 */
package com.jj.base.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.jj.base.common.CThemeManager;
import com.jj.ipoem.R;

public class BaseWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing the layout id to the base onCreate sets the content view and creates
        // titleManager, which the two steps below depend on.
        super.onCreate(savedInstanceState, R.layout.activity_base_web);

        loadTitleView();
        loadWebUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.base_web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadTitleView() {
        titleManager.setTitle(R.string.text_about);
        titleManager.showBackwardView(CThemeManager.backImg, true);
    }

    private void loadWebUrl() {
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/about.html");
    }
}

/*
 * Shows theme thumbnails listed in an asset plist and lets the user pick one. onCreate reads the
 * plist, finds the entry whose "name" matches the current theme, loads one thumbnail per entry
 * into image views whose ids run on from selection_img0, and attaches a click listener to each. It
 * also stores the app's version name in the "settingLastopen" preferences, which SettingActivity
 * compares to hide its "New" badge. A click records the chosen index, moves the highlight border,
 * restyles the title bar from the chosen entry, saves the theme name and passes the entry to
 * CThemeManager.updateCurrentTheme.
 */
package com.jj.ipoem;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.base.activity.BaseActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.lidroid.xutils.BitmapUtils;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.List;

public class SelectionActivity extends BaseActivity {
	
	/**
	 * Plist entries, each a Dict whose "name" value is both the theme name and its asset folder;
	 * entry i is shown in view selection_img0 + i.
	 */
	private List<PListObject> selectionArray = null;
	/**
	 * Set by loadCurrentIndex and by clicks; updateSelection compares it with each loop index to
	 * choose the border.
	 */
	private Integer currentIndex;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_selection);
        
        // The plist must load first, because every later step iterates selectionArray.
        loadPlist();
        loadCurrentIndex();
        
        loadTitleView();
        loadImages();
        loadListener();
        
        // Writes the current version name so the background row in SettingActivity no longer shows
        // "New".
        updateSelectionMark();
        updateSelection();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.selection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void loadTitleView(){
		titleManager.setTitle(R.string.text_setting);
		titleManager.showBackwardView(CThemeManager.backImg, true);
	}
	
	/**
	 * Applies a chosen theme at once: the back icon and content background come from that theme's
	 * folder. The bar and title colours come from the entry, with CThemeManager values passed as
	 * the fallback. Color.parseColor throws IllegalArgumentException on a malformed colour string.
	 */
	private void loadTitleView(PListObject dict){
		Dict data = (Dict)dict;
		String theme = data.getConfiguration("name").getValue();
		titleManager.setTitle(R.string.text_setting);
		titleManager.showBackwardView(CThemeManager.getIcon("back.png", theme), true);
		
		String navicolor = data.getConfigurationString("navicolor", CThemeManager.navicolorDeafult);
    	String titlefontcolor = data.getConfigurationString("titlefontcolor", CThemeManager.titlefontcolorDefault);
    	findViewById(R.id.layout_titlebar).setBackgroundColor(Color.parseColor(navicolor));
    	findViewById(R.id.layout_content).setBackgroundDrawable(CThemeManager.getIcon("bg.png", theme));
    	((TextView)findViewById(R.id.text_title)).setTextColor(Color.parseColor(titlefontcolor));
	}
	
    private void loadPlist(){
    	// Path is relative to the app's assets.
    	String plistPath = "theme/bgTemplate.plist";
		selectionArray = Util.readPlistAssets(plistPath);
    }
    
    private void loadCurrentIndex(){
    	// Linear search that stops at the first match, so with duplicate names the earliest entry
    	// wins.
    	for(int i = 0; i < selectionArray.size(); i++){
			Dict dict = (Dict)selectionArray.get(i);
			String theme = dict.getConfiguration("name").getValue();
			if (theme.equals(CThemeManager.getCurrentTheme())){
				currentIndex = i;
				break;
			}
		}
    }
    
	private void loadImages(){
		for(int i = 0; i < selectionArray.size(); i++)
		{			
			// Relies on the selection_img ids being consecutive: the third entry (i = 2) goes to
			// view selection_img0 + 2.
			setImage(R.id.selection_img0 + i, selectionArray.get(i));
		}
	}
	
    private void loadListener(){
		for(int i = 0; i < selectionArray.size(); i++)
		{
			View viewImg = findViewById(R.id.selection_img0 + i);
			// Each view gets its own listener instance; the listener works out the entry from the
			// clicked view's id.
			viewImg.setOnClickListener(new OnSettingListener());
		}
	}
	
	private void setImage(int imageId, PListObject dict){
		ImageView imageview = (ImageView)findViewById(imageId);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setAdjustViewBounds(true);
		
		String imgname = ((Dict)dict).getConfiguration("name").getValue();
		// A name of "pink" gives "assets/theme/pink/bg_mini.png".
		imgname = "assets/theme/" + imgname + "/bg_mini.png";
							
		BitmapUtils loader = new BitmapUtils(this);
		loader.display(imageview, imgname);
	}
	
	private void updateSelectionMark(){
		try{
			Context context = BaseApplication.getContext();
			// The file and key are the same ones SettingActivity.refreshSettingCell reads back and
			// compares with the version name.
			SharedPreferences share = context.getSharedPreferences("settingLastopen", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("settingLastopen", Util.getVersionName(context));
			editor.commit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateSelection(){				
		for(int i = 0; i < selectionArray.size(); i++)
		{	
			ImageView imageview = (ImageView)findViewById(R.id.selection_img0+i);
			// Only the view at currentIndex gets the visible border; every other view gets the
			// transparent one.
			imageview.setBackgroundResource( currentIndex == i ?
					R.drawable.img_border : R.drawable.img_border_trans);
		}
	}
    
	private class OnSettingListener implements View.OnClickListener{
		@Override
    	public void onClick(View v)
    	{
    		// Reverses the id arithmetic used when loading: a click on selection_img0 + 2 gives
    		// index 2.
    		Integer index = v.getId() - R.id.selection_img0;
    		PListObject dict = selectionArray.get(index) ;
    		String theme = ((Dict)dict).getConfiguration("name").getValue();
    		
    		// The index must change before updateSelection runs, so the border moves to the
    		// clicked view.
    		currentIndex = index;
			updateSelection();
			loadTitleView(dict);
			
    		// Persists the theme name under "currenttheme" in the "theme" preferences file.
    		SharedPreferences share = BaseApplication.getContext().getSharedPreferences("theme", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("currenttheme", theme);
			editor.commit();

    		CThemeManager.updateCurrentTheme(dict);
    	}
    }
}

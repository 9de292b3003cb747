/*
 * Builds and fills poem list rows through a static getView and reads a view's click listener by
 * reflection. getView inflates poem_item_cell only when no recycled view is given, caches the
 * child views and a BitmapUtils in a holder stored as the view's tag, and reuses that holder
 * later. Each bind re-tags the clickable children with the row position, which PoemListAdapter's
 * listener reads. Title, content, date and counts are filled with "?" for negative values, and the
 * author line prefers the nickname. getOnClickListener lets the adapter attach its listener only
 * once per row, picking the reflective path by SDK level.
 */
package com.jj.ipoem;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.base.common.BaseApplication;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CPoemItem;
import com.lidroid.xutils.BitmapUtils;

import java.lang.reflect.Field;

public class PoemListItemViewHolder{
	BitmapUtils bitmapUtils;
	View convertView;
	ImageView headImg;
	ImageView goodImg;
	ImageView badImg;
	ImageView shareImg;
	TextView titleText;
	TextView contentText;
	TextView authorText;
	TextView dateText;
	TextView goodText;
	TextView badText;
	ImageButton speakerBtn;
	TextView shareText;
	
	@SuppressLint("ViewHolder") 
	public static  View getView(CPoemItem item, int position, View convertView, ViewGroup parent){
		View view;
		PoemListItemViewHolder viewHolder;
		if(convertView == null){
		    view = LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.poem_item_cell, null);
		    viewHolder = new PoemListItemViewHolder();
		    viewHolder.convertView = convertView;
		
		    // Each holder gets its own BitmapUtils with the default avatar as loading image, and
		    // it lives as long as the recycled view.
		    viewHolder.bitmapUtils = new BitmapUtils(BaseApplication.getContext());
		    viewHolder.bitmapUtils.configDefaultLoadingImage(R.drawable.touxiang);
		    
		    viewHolder.headImg = (ImageView) view.findViewById(R.id.headurl);
		    viewHolder.goodImg = (ImageView) view.findViewById(R.id.goodicon);
		    viewHolder.badImg = (ImageView) view.findViewById(R.id.badicon);
		    viewHolder.shareImg = (ImageView) view.findViewById(R.id.shareicon);
		    
		    viewHolder.titleText = (TextView)view.findViewById(R.id.title);
		    viewHolder.contentText = (TextView)view.findViewById(R.id.content);
		    viewHolder.authorText = (TextView)view.findViewById(R.id.authorLine);
		    viewHolder.dateText = (TextView)view.findViewById(R.id.dateLine);
		    
		    viewHolder.goodText = (TextView)view.findViewById(R.id.goodcount);
		    viewHolder.badText = (TextView)view.findViewById(R.id.badcount);
		    viewHolder.shareText = (TextView)view.findViewById(R.id.sharecount);
		    
		    view.setTag(viewHolder);
		}else{
		    view = convertView;
		    viewHolder = (PoemListItemViewHolder)view.getTag();
		}
		

		// Positions are written on every bind, new or recycled, because the adapter's listener
		// uses them to find the item; a view reused from row 3 for row 7 must report 7.
		view.findViewById(R.id.badMark).setTag(position);
		view.findViewById(R.id.goodMark).setTag(position);
		view.findViewById(R.id.shareMark).setTag(position);
		view.findViewById(R.id.headurl).setTag(position);
		view.findViewById(R.id.authorLine).setTag(position);
		view.findViewById(R.id.dateLine).setTag(position);
		viewHolder.goodImg.setTag(position);
		viewHolder.badImg.setTag(position);
		viewHolder.shareImg.setTag(position);

		viewHolder.titleText.setText(item.getStrTitle());
		viewHolder.contentText.setText(item.getStrContent());
		viewHolder.dateText.setText(Util.convertTimeToFormat(item.getStrUpdate().intValue()));
		viewHolder.dateText.setText(item.getStrUpdate().intValue() >= 0 ? Util.convertTimeToFormat(item.getStrUpdate().intValue()) : "?");
		// Negative counts show as "?", so -1 becomes "?" while 0 shows "0".
		viewHolder.goodText.setText(item.getStrGoodCount().intValue() >= 0 ? String.valueOf(item.getStrGoodCount()) : "?");
		viewHolder.badText.setText(item.getStrBadCount().intValue() >= 0 ? String.valueOf(item.getStrBadCount()) : "?");
		viewHolder.shareText.setText(item.getStrShareCount().intValue() >= 0 ? String.valueOf(item.getStrShareCount()) : "?");
		
		// A literal "null" string counts as no nickname, and the author value is shown instead.
		if(item.getStrNickname() == null || item.getStrNickname().equals("null"))
			viewHolder.authorText.setText(item.getStrAuthor());
		else
			viewHolder.authorText.setText(item.getStrNickname());

		// A null, empty or "null" url sets the default avatar directly, which also replaces any
		// image left by the previous row of a recycled view.
		if(item.getStrHeadUrl() != null && item.getStrHeadUrl().length() > 0  && !item.getStrHeadUrl().equals("null")){
			viewHolder.bitmapUtils.display(viewHolder.headImg, item.getStrHeadUrl());
		}else{
			viewHolder.headImg.setImageResource(R.drawable.touxiang);
		}
		
		return view;
	}
	
	public static View.OnClickListener getOnClickListener(View v){
		// From SDK 14 the listener is read through View's ListenerInfo object; below that it is
		// read straight from View.
		return Build.VERSION.SDK_INT >= 14 ?  getOnClickListenerV14(v) : getOnClickListenerV(v);
	}

	/**
	 * Reads the private View.mOnClickListener field by reflection.
	 */
	private static View.OnClickListener getOnClickListenerV(View v){
		// Any reflection failure leaves the result null, which the adapter treats as no listener.
		View.OnClickListener retrievedListener = null;
		String viewStr = "android.view.View";
		Field field;

		try {
		    field = Class.forName(viewStr).getDeclaredField("mOnClickListener");
		    field.setAccessible(true);
		    retrievedListener = (View.OnClickListener) field.get(v);
		} catch (NoSuchFieldException  |IllegalAccessException | ClassNotFoundException ex) {
		    // no listener could be read; report none
		}

		return retrievedListener ;
	}

	private static View.OnClickListener getOnClickListenerV14(View v){
		View.OnClickListener retrievedListener = null;
		String viewStr = "android.view.View";
		String lInfoStr = "android.view.View$ListenerInfo";

		try {
			Field listenerField = null;
		    Class<?> listenerInfoClze = Class.forName(lInfoStr);
		    Field listenerInfoField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
		    
			if (listenerInfoField != null) {
				    listenerInfoField.setAccessible(true);
			}
			
		    // When the view holds no ListenerInfo object, the click field is never read and null
		    // is returned.
		    Object listenerInfo = listenerInfoField != null ? listenerInfoField.get(v) : null;
		    
			listenerField = listenerInfoClze.getDeclaredField("mOnClickListener");
			
			if (listenerField != null && listenerInfo != null){
				retrievedListener = (View.OnClickListener) listenerField.get(listenerInfo);
			}
		} catch (NoSuchFieldException  |IllegalAccessException | ClassNotFoundException ex) {
		    // no listener could be read; report none
		}

		return retrievedListener ;
	}

}

/*
 * Binds each CMessage row of the message list and routes taps on it. getView inflates
 * message_item_cell only when no recycled view is given, keeps its child views in a
 * MessageViewHolder stored as the view's tag, then fills sentence, formatted date and avatar on
 * every bind. Rows newer than the owning MessageActivity's originMessageUpTo are drawn bold. One
 * shared listener handles both kinds of tap: the avatar opens MainActivity with that sender's
 * poems, the row opens DetailActivity for the message's poem.
 */
package com.jj.ipoem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.base.common.BaseApplication;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CMessage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<CMessage>{


	private MessageActivity messageActivity;
	private int resourceId;
	private OnSettingListener listener = new OnSettingListener();
	
	public MessageAdapter(Context context, int resource, List<CMessage> objects) {
		super(context, resource, objects);
		// The cast limits this adapter to a MessageActivity; the field supplies the bold cutoff
		// and starts the next screens.
		messageActivity = (MessageActivity)context;
		resourceId = resource;
	}
	
	@SuppressLint("ViewHolder") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CMessage item =getItem(position);
		View view;
		MessageViewHolder viewHolder;
		
		if(convertView == null){
		    view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		    
		    viewHolder = new MessageViewHolder();
		    viewHolder.convertView = convertView;
		    viewHolder.headImg = (ImageView) view.findViewById(R.id.mainImg);
		    viewHolder.contentView = (TextView)view.findViewById(R.id.contentView);
		    viewHolder.dateView = (TextView)view.findViewById(R.id.dateView);
		    
		    view.setTag(viewHolder);
		    view.setOnClickListener(listener);
		    viewHolder.headImg.setOnClickListener(listener);
		    
		}else{
		    view = convertView;
		    viewHolder = (MessageViewHolder)view.getTag();
		}
		
		// A recycled view may now show a different row, so the position used by the row tap and
		// the avatar tag below are reset on every bind.
		viewHolder.position = position;
		viewHolder.contentView.setText(item.getSentense());
		viewHolder.dateView.setText(Util.convertTimeToFormat(item.strUpdateat.intValue()));
		
		// Both branches set the typeface because a recycled view may still be bold; with a cutoff
		// of 1500, a message at 1600 is bold and one at 1500 is normal.
		if(item.strUpdateat.intValue() > this.messageActivity.originMessageUpTo){
			viewHolder.contentView.setTypeface(null,Typeface.BOLD);
			viewHolder.dateView.setTypeface(null,Typeface.BOLD);
		}else{
			viewHolder.contentView.setTypeface(null,Typeface.NORMAL);
			viewHolder.dateView.setTypeface(null,Typeface.NORMAL);
		}

		viewHolder.headImg.setTag(position);
		Picasso.with(BaseApplication.getContext())
				.load(item.strSupportHeadurl)
				.placeholder(R.drawable.touxiang)
				.resize(Util.dip2px(30), Util.dip2px(30))
				.into(viewHolder.headImg);
		
		
		return view;
	}

	/**
	 * Rows are disabled for the ListView, so taps reach only the listeners attached in getView.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	

	private class OnSettingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.mainImg){
				// v is the avatar itself, so findViewById returns it and the tag holds the
				// position set at bind time.
				int position = (Integer)(v.findViewById(R.id.mainImg).getTag());
				CMessage item = MessageAdapter.this.getItem(position);
				
				Intent it = new Intent(MessageAdapter.this.messageActivity,MainActivity.class);
				it.putExtra("un", item.strSupportUn);
				it.putExtra("nick", item.strSupportNick);
				it.putExtra("type", "hispoem");
				MessageAdapter.this.messageActivity.startActivity(it);
			}else{
				MessageViewHolder viewHolder = (MessageViewHolder) v.getTag();
				CMessage item = MessageAdapter.this.getItem(viewHolder.position);
				
				Intent it = new Intent(MessageAdapter.this.messageActivity,DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("poemid", item.strPoemId);
				it.putExtras(bundle);
				MessageAdapter.this.messageActivity.startActivity(it);
			}
		}
	}
}

/*
 * Binds poem rows for a MainActivity list and turns taps on them into actions. Building and
 * filling each row is left to PoemListItemViewHolder. This adapter only wires one
 * OnSettingListener to the row and six of its children, and only when reflection finds no click
 * listener on the row yet. The listener dispatches on view id and reads the row position from tags
 * that PoemListItemViewHolder refreshes on each bind. Marks report an attitude and bump the local
 * count, share opens the share view, author parts open that author's poems, and the row goes to
 * poemItemClicked.
 */
package com.jj.ipoem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.jj.base.common.Xunfei;
import com.jj.ipoem.data.CPoemItem;

import java.util.List;

public class PoemListAdapter extends ArrayAdapter<CPoemItem>{
	
	private MainActivity main;
	private int resourceId;
	public PoemListAdapter(Context context, int resource, List<CPoemItem> objects) {
		super(context, resource, objects);
		main = (MainActivity)context;
		resourceId = resource;
	}
	
	@SuppressLint("ViewHolder") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CPoemItem item =getItem(position);
		
		View view = PoemListItemViewHolder.getView(item, position, convertView, parent);
		//读取获取。
		View.OnClickListener ocl = PoemListItemViewHolder.getOnClickListener(view);
		// A recycled row keeps its listener, so it is wired once; if the reflective lookup gives
		// null, a new listener replaces the old one with the same behavior.
		if(ocl == null){
			OnSettingListener listen = new OnSettingListener();

			view.setOnClickListener(listen);
			view.findViewById(R.id.badMark).setOnClickListener(listen);
			view.findViewById(R.id.goodMark).setOnClickListener(listen);
			view.findViewById(R.id.shareMark).setOnClickListener(listen);
			view.findViewById(R.id.headurl).setOnClickListener(listen);
			view.findViewById(R.id.authorLine).setOnClickListener(listen);
			view.findViewById(R.id.dateLine).setOnClickListener(listen);
		}
	
		CThemeManager.refreshPoemList(view);
		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	
	
	public class OnSettingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//在这儿处理加载几个按钮的事件。
			if(v.getId() == R.id.goodMark){
				// The count is raised locally right after putAttitude is called, without waiting
				// for any reply, and notifyDataSetChanged redraws the row with it.
				CPoemItem item = onClickNow(v, "阳春白雪!!!","goodcount");
				item.setStrGoodCount(item.getStrGoodCount()+1);
				PoemListAdapter.this.notifyDataSetChanged();
			}else if(v.getId() == R.id.badMark){
				CPoemItem item = onClickNow(v, "下里巴人!!!","badcount");
				item.setStrBadCount(item.getStrBadCount()+1);
				PoemListAdapter.this.notifyDataSetChanged();
			}else if(v.getId() == R.id.shareMark){
				onShareNow(v);
			}else if(v.getId() == R.id.headurl || v.getId() == R.id.authorLine || v.getId() == R.id.dateLine){
				onHeadUrl(v);
			}else if(v.getId() == R.id.poemItemCell){
				// The row's own tag is the view holder, so the position is taken from the bad
				// mark's tag, which every bind sets.
				int position = (Integer)v.findViewById(R.id.badMark).getTag();
				CPoemItem item = PoemListAdapter.this.getItem(position);
				PoemListAdapter.this.main.poemItemClicked(item);
			}
		}
	
		private CPoemItem onClickNow(View v, String str, String attr ){
			Toast toast = Toast.makeText(v.getContext(), str, Toast.LENGTH_SHORT);
			Util.positionToast(toast, v,  PoemListAdapter.this.main.getWindow(), 0, 0);
			toast.show();
			
			int position = (Integer)v.getTag();
			CPoemItem item = PoemListAdapter.this.getItem(position);
			PoemListAdapter.this.main.putAttitude(item.getStrPoemId(), attr);
			
			return item;
		}
		
		/**
		 * Climbs three parents from the share mark to reach the view handed to loadShareView, so
		 * this depends on the nesting inside poem_item_cell.
		 */
		private void onShareNow(View v) {
			//设置绘图的cell.
			View view = (View)v.getParent().getParent().getParent();
			
			//显示分享的buttons.
			main.loadShareView( view, (Integer)(v.getTag()));
		}
		//废弃。
		private void onSpeakNow(View v) {
			int position = (Integer)(v.getTag());
			
			CPoemItem item = PoemListAdapter.this.getItem(position);
			Xunfei.getInstance().SpeakNow(item.getStrTitle()+"\n"+item.getStrContent());
		}
	
		private void onHeadUrl(View v) {
	
			int position = (Integer)(v.getTag());
			
			CPoemItem item = PoemListAdapter.this.getItem(position);
			
			Intent it = new Intent(PoemListAdapter.this.main,MainActivity.class);
			it.putExtra("un", item.getStrAuthor());
			it.putExtra("nick", item.getStrNickname());
			it.putExtra("type", "hispoem");
			PoemListAdapter.this.main.startActivity(it);
		}
	}
	
	
}

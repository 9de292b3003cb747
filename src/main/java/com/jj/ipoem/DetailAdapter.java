/*
 * Feeds the poem detail list from the DetailActivity passed in as context, with fixed rows before
 * the comments: positions 0 and 2 are 10dp spacers, 1 is the poem cell, 3 to 5 are the good, bad
 * and share supporter rows, and each position from 6 on is comment number position minus 6. The
 * TYPE_ constants act both as these positions and as getView's switch cases, while getItemViewType
 * folds them into four recycling kinds. Every bind reads the activity's poemItem, commentArray,
 * goodArray, badArray and shareArray directly, so the activity must fill them before the list is
 * notified. Taps on the poem cell go to OnSettingListener, which records an attitude, opens the
 * share view or opens the author's poems.
 */
package com.jj.ipoem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CComment;
import com.jj.ipoem.data.CMessage;
import com.jj.ipoem.data.CPoemItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DetailAdapter extends BaseAdapter
{
	/**
	 * ListView needs every getItemViewType result to be below this count; the four kinds 0 to 3
	 * fit exactly.
	 */
	final int VIEW_TYPE = 4;
	
	/**
	 * These are row positions, not view kinds; 6 is both the first comment position and the number
	 * of fixed rows added in getCount.
	 */
	final int TYPE_PLACE_HOLDER_TOP = 0;
	final int TYPE_POEM = 1;
	final int TYPE_PLACE_HOLDER_MID = 2;
	final int TYPE_SUPPORT_GOOD = 3;
	final int TYPE_SUPPORT_BAD = 4;
	final int TYPE_SUPPORT_SHARE = 5;
	final int TYPE_COMMENT = 6;
	
	/**
	 * Cast from the constructor's context, so passing any Context that is not a DetailActivity
	 * throws ClassCastException.
	 */
	private DetailActivity detail;
	
	public DetailAdapter(Context context)
	{
		detail = (DetailActivity)context;
	}
	
	@Override
	public int getCount() 
	{
		// Six fixed rows plus one per comment, so with no comments the count is 6 and the spacers,
		// poem and supporter rows still show.
		return detail.commentArray.size() + TYPE_COMMENT;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		int nRet;
		// Both spacers share kind 0, so a recycled spacer can be reused at either position.
		if( position == TYPE_PLACE_HOLDER_TOP || position == TYPE_PLACE_HOLDER_MID )
		{
			nRet = 0;
		}
		else if( position == TYPE_POEM )
		{
			nRet = 1;
		}
		else if( position == TYPE_SUPPORT_GOOD || position == TYPE_SUPPORT_BAD || position == TYPE_SUPPORT_SHARE )
		{
			// The three supporter rows share one layout; getViewSupportItem rebuilds their content
			// on each bind.
			nRet = 2;
		}
		else
		{
			nRet = 3;
		}
		
		return nRet;
	}

	@Override
	public int getViewTypeCount() 
	{
		return VIEW_TYPE;
	}
	
	@Override
	public Object getItem(int position) 
	{
		// No item objects are exposed; getView reads the activity's data by position instead.
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private View getViewPoemItem(int position, View convertView, ViewGroup parent)
	{
		View view = PoemListItemViewHolder.getView(detail.poemItem, position, convertView, parent);
		
		// A null listener marks a freshly built cell, so the listener is attached only once and a
		// recycled cell keeps the one set earlier.
		View.OnClickListener listener = PoemListItemViewHolder.getOnClickListener(view);
		if( listener == null )
		{
			// One listener serves the cell and its mark, head, author and date children,
			// dispatching on view id.
			OnSettingListener listen = new OnSettingListener();
			view.setOnClickListener(listen);
			
			view.findViewById(R.id.badMark).setOnClickListener(listen);
			view.findViewById(R.id.goodMark).setOnClickListener(listen);
			view.findViewById(R.id.shareMark).setOnClickListener(listen);
			
			view.findViewById(R.id.headurl).setOnClickListener(listen);
			view.findViewById(R.id.authorLine).setOnClickListener(listen);
			view.findViewById(R.id.dateLine).setOnClickListener(listen);
		}
		
		//换肤
		CThemeManager.refreshPoemList(view);
		
		return view;
	}
	
	private void startHisPoemActivity(CMessage user)
	{
		// Opens MainActivity in hispoem mode for the tapped supporter, passing their user name and
		// nickname.
		Intent it = new Intent(detail, MainActivity.class);
		it.putExtra("un", user.strSupportUn);
		it.putExtra("nick", user.strSupportNick);
		it.putExtra("type", "hispoem");
		detail.startActivity(it);
	}
	
	private void genViewSupportIcon(int position, viewHolderSupport viewHolder, Drawable back)
	{
		// Added before the supporter entries, so the 30dp icon always stays first in layoutLine.
		ImageView btn = new ImageView(detail);
		btn.setAdjustViewBounds(true);
		viewHolder.layoutLine.addView(btn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = Util.dip2px(2);
		params.rightMargin = Util.dip2px(6);
		params.topMargin = Util.dip2px(5);
		params.bottomMargin = Util.dip2px(5);
		params.height = Util.dip2px(30);
		params.width = Util.dip2px(30);
		btn.setLayoutParams(params);
		btn.setBackgroundDrawable(back);
	}
	
	private void genViewSupportItems(int position, View convertView, ViewGroup parent, viewHolderSupport viewHolder, final List<CMessage>messagers)
	{
		// At least one pass runs, so an empty or null list still yields a single placeholder text.
		final int nCount = Math.max(messagers != null ? messagers.size() : 0, 1);
		for( int i = 0; i < nCount; i++ )
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params.leftMargin = Util.dip2px(6);
			params.rightMargin = Util.dip2px(6);
			params.topMargin = Util.dip2px(5);
			params.bottomMargin = Util.dip2px(5);
			params.height = Util.dip2px(30);
			params.width = Util.dip2px(30);
			
			// An image is shown only when the head URL is non-null and not the literal text
			// "null"; for example three supporters whose second URL is "null" give image, text,
			// image.
			if( (null != messagers && i < messagers.size()) 
					&&
				(messagers.get(i).strSupportHeadurl != null && messagers.get(i).strSupportHeadurl.equals("null") == false) )
			{
				ImageView btn = new ImageView(detail);
				btn.setLayoutParams(params);
				btn.setAdjustViewBounds(true);
				final CMessage user = messagers.get(i);
				btn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						startHisPoemActivity(user);
					}
				});
				
				viewHolder.layoutLine.addView(btn);
				// Picasso loads asynchronously and shows the default head drawable until the image
				// arrives.
				Picasso.with(detail).load(user.strSupportHeadurl)
					.placeholder(R.drawable.touxiang)
					.into(btn);
			}
			else
			{
				TextView text = new TextView(detail);
				
				// Text entries drop the fixed 30dp size and wrap their content, centred vertically
				// in the row.
				params.gravity = Gravity.CENTER_VERTICAL;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				
				text.setLayoutParams(params);
				
				text.setTextColor(Color.BLACK);
				text.setTextSize(16);
				
				// True when this supporter has no usable head URL; false only when the list is
				// empty or null.
				if( null != messagers && i < messagers.size()) {
					final CMessage user = messagers.get(i);
					text.setText(messagers.get(i).getSupportNick());
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v){
							startHisPoemActivity(user);
						}
					});
				}
				else {
					text.setText(R.string.detail_no_have);
				}
				
				viewHolder.layoutLine.addView(text);
			}
		}
	}
	
	private View getViewSupportItem(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		viewHolderSupport viewHolder;
		if ( null == convertView )
		{
			view = LayoutInflater.from(detail).inflate(R.layout.poem_detail_support_cell, null);
			viewHolder = new viewHolderSupport();
			viewHolder.layoutLine = (LinearLayout)view.findViewById(R.id.layoutLine);
			
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (viewHolderSupport)view.getTag();
		}
		
		// A recycled row still holds the previous bind's icon and entries; without clearing,
		// children would pile up on every bind.
		viewHolder.layoutLine.removeAllViews();
		
		if( position == TYPE_SUPPORT_GOOD )
		{
			Drawable good = CThemeManager
					.getIcon("detail_good.png");
			genViewSupportIcon(position, viewHolder, good);
			genViewSupportItems(position, convertView, parent, viewHolder, detail.goodArray);
		}
		else if( position == TYPE_SUPPORT_BAD )
		{
			Drawable bad = CThemeManager
					.getIcon("detail_bad.png");
			genViewSupportIcon(position, viewHolder, bad);
			genViewSupportItems(position, convertView, parent, viewHolder, detail.badArray);
		}
		else if( position == TYPE_SUPPORT_SHARE )
		{
			Drawable share = CThemeManager
					.getIcon("detail_share.png");
			genViewSupportIcon(position, viewHolder, share);
			genViewSupportItems(position, convertView, parent, viewHolder, detail.shareArray);
		}

		return view;
	}
	
	private View getViewCommentItem(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		if ( null == convertView )
		{
			view = LayoutInflater.from(detail).inflate(R.layout.poem_detail_comment_cell, null);
		}
		
		// Only the first comment shows the top line and hides the separator; both are set every
		// time because the view may come recycled from the other case.
		if( position == TYPE_COMMENT )
		{
			view.findViewById(R.id.line).setVisibility(View.GONE);
			view.findViewById(R.id.lineTop).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.lineTop).setVisibility(View.GONE);
		}
		
		// Index is position minus the six fixed rows, e.g. position 8 shows commentArray entry 2.
		CComment comment = detail.commentArray.get(position - TYPE_COMMENT);
		((TextView)view.findViewById(R.id.authorText)).setText(comment.getNick());
		((TextView)view.findViewById(R.id.contentText)).setText(comment.content);
		((TextView)view.findViewById(R.id.dateText)).setText(Util.convertTimeToFormat(comment.createat));
		
		Picasso.with(detail).load(comment.headurl).placeholder(R.drawable.touxiang).into(
				(ImageView)view.findViewById(R.id.headImage));
		
		return view;
	}
	
	private View getViewPlaceHolder(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		if ( null == convertView )
		{
			view = new View(detail);
		}
		
		// Params are reset on each bind, giving a spacer 10dp high.
		AbsListView.LayoutParams paramsa = new  AbsListView.LayoutParams(  
				AbsListView.LayoutParams.WRAP_CONTENT,  
				AbsListView.LayoutParams.WRAP_CONTENT);
		paramsa.height = Util.dip2px(10);
		view.setLayoutParams(paramsa);
		
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		// Dispatch is by position, since the fixed rows each need position-specific content.
		switch (position)			
		{
		case TYPE_PLACE_HOLDER_TOP:
			view = getViewPlaceHolder(position, convertView, parent);
			break;
		case TYPE_POEM:
			view = getViewPoemItem(position, convertView, parent);
			break;
		case TYPE_PLACE_HOLDER_MID:
			view = getViewPlaceHolder(position, convertView, parent);
			break;
		case TYPE_SUPPORT_GOOD:
			view = getViewSupportItem(position, convertView, parent);
			break;
		case TYPE_SUPPORT_BAD:
			view = getViewSupportItem(position, convertView, parent);
			break;
		case TYPE_SUPPORT_SHARE:
			view = getViewSupportItem(position, convertView, parent);
			break;
		default:
			view = getViewCommentItem(position, convertView, parent);
			break;
		}
		
		return view;
	}
	
	private void onHeadUrl(View v)
	{
		// Opens the poem author's own list in MainActivity's hispoem mode.
		CPoemItem item = detail.poemItem;
		Intent it = new Intent(detail, MainActivity.class);
		it.putExtra("un", item.getStrAuthor());
		it.putExtra("nick", item.getStrNickname());
		it.putExtra("type", "hispoem");
		detail.startActivity(it);
	}
	
	public class OnSettingListener implements View.OnClickListener 
	{

		@Override
		public void onClick(View v) 
		{
			if( v.getId() == R.id.goodMark )
			{
				CPoemItem item = onClickNow(v, "阳春白雪!!!", "goodcount");
				// The count is raised locally right after putAttitude is called, without waiting
				// for any result, and notifyDataSetChanged redraws the cell.
				item.setStrGoodCount(item.getStrGoodCount() + 1);
				
				notifyDataSetChanged();
			}
			else if( v.getId() == R.id.badMark )
			{
				CPoemItem item = onClickNow(v, "下里巴人!!!", "badcount");
				item.setStrBadCount(item.getStrBadCount() + 1);
				
				notifyDataSetChanged();
			}
			else if( v.getId() == R.id.shareMark )
			{
				onShareNow(v);
			}
			else if( (v.getId() == R.id.headurl) 
					||
					(v.getId() == R.id.authorLine)
					||
					(v.getId() == R.id.dateLine)  )
			{
				onHeadUrl(v);
			}
			else if( v.getId() == R.id.poemItemCell )
			{
			}
		}
		
		private CPoemItem onClickNow(View v, String title, String key)
		{
			int offsetY = 0;
			{
				// Shows the given text as a short toast placed relative to the tapped mark, then
				// sends the attitude key for the current poem through the activity.
				Toast toast = Toast.makeText(v.getContext(), title, Toast.LENGTH_SHORT);
				Util.positionToast(toast, v, detail.getWindow(), 0, offsetY);
				toast.show();
			}
			
			CPoemItem item = detail.poemItem;
			detail.putAttitude(item.getStrPoemId(), key);
			return item;
		}
		
		private void onShareNow(View v)
		{
			// Climbs exactly three parents from the share mark, so the cell layout must nest it
			// that deep; the mark's tag must hold an Integer or the cast fails.
			View view = (View) v.getParent().getParent().getParent();
			detail.loadShareView(view, (Integer)v.getTag());
		}
	}

}

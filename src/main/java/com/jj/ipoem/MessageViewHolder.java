/*
 * Holds one message row's child views and the position it currently shows.
 */
package com.jj.ipoem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder{
	View convertView;
	int position;
	ImageView headImg;
	TextView contentView;
	TextView dateView;
}

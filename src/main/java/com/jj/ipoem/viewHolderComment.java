/*
 * Pairs an ImageView and a TextView as package-visible fields, with no behaviour.
 */
package com.jj.ipoem;

import android.widget.ImageView;
import android.widget.TextView;

class viewHolderComment {
	ImageView imageView;
	TextView textView;
}

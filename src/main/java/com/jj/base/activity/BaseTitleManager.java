/*
 * Finds the title-bar views in an activity's layout and drives them: a title text, plus a text
 * Button and an ImageButton on each side that the show methods switch between. setupViews must run
 * after the activity's content view is set and before any other method. The show methods skip
 * their work when a side's buttons were not found. The title setters and setupClickListener,
 * however, need those views to exist.
 */
package com.jj.base.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.ipoem.R;

public class BaseTitleManager {
    
    /**
     * The activity whose layout is searched and whose resources resolve the ids passed to the show
     * methods.
     */
    private Activity                parentView;
    
    private TextView             mTitleTextView;
    private Button                  mBackwardbButton;
    private Button                  mForwardButton;
    private ImageButton             mBackwardbImageButton;
    private ImageButton             mForwardImageButton;
    
    public BaseTitleManager(Activity context)
    {
        parentView = context;
    }
    
    /**
     * Any id missing from the layout leaves its field null, and every later method reads these
     * fields.
     */
    public void setupViews() {
    	
    	mTitleTextView = (TextView) parentView.findViewById(R.id.text_title);

        mBackwardbButton = (Button) parentView.findViewById(R.id.button_backward);
        mForwardButton = (Button) parentView.findViewById(R.id.button_forward);

        mBackwardbImageButton = (ImageButton) parentView.findViewById(R.id.imagebutton_backward);
        mForwardImageButton = (ImageButton) parentView.findViewById(R.id.imagebutton_forward);
    }
    
    /**
     * Gives one listener to all four buttons, so the listener must tell them apart by view id.
     */
    public void setupClickListener(View.OnClickListener listener) {
        mBackwardbButton.setOnClickListener(listener);
        mForwardButton.setOnClickListener(listener);
        mBackwardbImageButton.setOnClickListener(listener);
        mForwardImageButton.setOnClickListener(listener);
    }
    
    /**
     * The resource's type name picks the widget. A drawable id shows the ImageButton with that
     * image, a string id shows the Button with that text, and any other type leaves both buttons
     * as they were. For example, a string resource with show true makes the text Button visible
     * and the image one invisible. Hiding uses INVISIBLE, so the buttons keep their space in the
     * bar.
     */
    public void showBackwardView(int resid, boolean show)
    {
        if (mBackwardbButton != null && mBackwardbImageButton != null)
        {
            if (show) {
                String type = parentView.getBaseContext().getResources().getResourceTypeName(resid);
                if (type.equals("drawable")) {
                    mBackwardbButton.setVisibility(View.INVISIBLE);
                    mBackwardbImageButton.setVisibility(View.VISIBLE);
                    mBackwardbImageButton.setImageDrawable(parentView.getBaseContext().getResources().getDrawable(resid));
                } else if (type.equals("string")) {
                    mBackwardbButton.setVisibility(View.VISIBLE);
                    mBackwardbImageButton.setVisibility(View.INVISIBLE);
                    mBackwardbButton.setText(resid);
                }
                
            } else {
                mBackwardbButton.setVisibility(View.INVISIBLE);
                mBackwardbImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A null drawable hides both buttons even when show is true; otherwise FIT_XY stretches the
     * image to the button's bounds.
     */
    public void showBackwardView(Drawable drawable, boolean show) {
        if (mBackwardbButton != null && mBackwardbImageButton != null) {
            if (show && drawable != null) {
                mBackwardbButton.setVisibility(View.INVISIBLE);
                mBackwardbImageButton.setVisibility(View.VISIBLE);
                mBackwardbImageButton.setImageDrawable(drawable);
                mBackwardbImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                mBackwardbImageButton.setAdjustViewBounds(true);
            } else {
                mBackwardbButton.setVisibility(View.INVISIBLE);
                mBackwardbImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the same resource-type choice as the backward side, applied to the right-hand pair of
     * buttons.
     */
    public void showForwardView(int resid, boolean show)
    {
        if (mForwardButton != null && mForwardImageButton != null)
        {
            if (show) {
                String type = parentView.getBaseContext().getResources().getResourceTypeName(resid);
                if (type.equals("drawable")) {
                    mForwardButton.setVisibility(View.INVISIBLE);
                    mForwardImageButton.setVisibility(View.VISIBLE);
                    mForwardImageButton.setImageDrawable(parentView.getBaseContext().getResources().getDrawable(resid));
                } else if (type.equals("string")) {
                    mForwardButton.setVisibility(View.VISIBLE);
                    mForwardImageButton.setVisibility(View.INVISIBLE);
                    mForwardButton.setText(resid);
                }
            } else {
                mForwardButton.setVisibility(View.INVISIBLE);
                mForwardImageButton.setVisibility(View.INVISIBLE);
            }
            
        }
    }

    /**
     * A null drawable hides both right-hand buttons; otherwise the image is stretched with FIT_XY.
     */
    public void showForwardView(Drawable drawable, boolean show) {
        if (mForwardButton != null && mForwardImageButton != null) {
            if (show && drawable != null) {
                mForwardButton.setVisibility(View.INVISIBLE);
                mForwardImageButton.setVisibility(View.VISIBLE);
                mForwardImageButton.setImageDrawable(drawable);
                mForwardImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
                mForwardImageButton.setAdjustViewBounds(true);
            } else {
                mForwardButton.setVisibility(View.INVISIBLE);
                mForwardImageButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    public void setTitle(int resid)
    {
        mTitleTextView.setText(resid);
    }
    
    public void setTitle(CharSequence title)
    {
        mTitleTextView.setText(title);
    }

    public void setTitleColor(int textColor) {
        mTitleTextView.setTextColor(textColor);
    }
    
    /**
     * The size is in scaled pixels, so 18 gives 18sp and follows the user's font scale; a null
     * Integer throws when unboxed.
     */
    public void setTitleSize(Integer size) {
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}

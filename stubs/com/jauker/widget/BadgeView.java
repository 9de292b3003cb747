// Stand-in written for this project: replaces the BadgeView widget library (com.jauker.widget).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded label drawn over another view, e.g. an unread count. It hides itself when its
 * text is empty or "0".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setPadding(dip(5), dip(1), dip(5), dip(1));
        setBackground(9, Color.parseColor("#d3321b"));
        updateVisibility(getText());
    }

    /** Hidden when the text is empty or "0", shown otherwise. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        updateVisibility(text);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /** A rounded rectangle of the given corner radius (dip) and colour as the background. */
    @SuppressWarnings("deprecation")
    public void setBackground(int dipRadius, int badgeColor) {
        float radius = dip(dipRadius);
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(badgeColor);
        setBackgroundDrawable(background);
    }

    /** Where the badge sits over its target (a FrameLayout.LayoutParams gravity). */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = frameParams();
        if (params != null) {
            params.gravity = gravity;
            setLayoutParams(params);
        }
    }

    /** Margins in dip. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams current = getLayoutParams();
        ViewGroup.MarginLayoutParams params = current instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) current : frameParams();
        if (params != null) {
            params.setMargins(dip(left), dip(top), dip(right), dip(bottom));
            setLayoutParams(params);
        }
    }

    /**
     * Puts the badge over the target: into the target's parent when that is a FrameLayout,
     * otherwise into a new FrameLayout that takes the target's place in its parent.
     */
    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        FrameLayout.LayoutParams badgeParams = frameParams();
        if (badgeParams == null) {
            badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, badgeParams);
    }

    private void updateVisibility(CharSequence text) {
        boolean hidden = text == null || text.length() == 0 || "0".equals(text.toString().trim());
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** The badge's FrameLayout params, or null when it sits in a parent of another kind. */
    private FrameLayout.LayoutParams frameParams() {
        ViewGroup.LayoutParams current = getLayoutParams();
        if (current instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) current;
        }
        if (getParent() != null && !(getParent() instanceof FrameLayout)) {
            return null;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
    }

    private int dip(float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }
}

// Stand-in written for this project: replaces the Umeng social SDK's image media.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image to share, given either as a drawable resource or as a bitmap. */
public class UMImage extends UMediaObject {
    private final Context context;
    private final int resId;
    private Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.resId = 0;
        this.bitmap = bitmap;
    }

    /** The bitmap; a resource image is decoded on first use (null if it can not be decoded). */
    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0 && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}

package com.jj.base.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the screens: manifest data, URL and MD5 encoding, plist assets, toasts, dates,
 * sizes and screenshots.
 */
public class Util {

	/**
	 * The meta-data of the manifest's application element.
	 */
	public static Bundle getBundle() {
		// metaData can be null when the manifest declares none; only a missing package gives an
		// empty bundle.
		Context context = BaseApplication.getContext();
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/**
	 * Gives "k1=v1&k2=v2" with keys and values encoded as UTF-8.
	 */
	public static String urlEncodeUTF8(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's iteration order, and an empty map gives "".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(urlEncodeUTF8(entry.getKey())).append("=").append(urlEncodeUTF8(entry.getValue()));
		}
		return sb.toString();
	}

	private static String urlEncodeUTF8(String s) {
		try {
			// A null key or value is sent as empty text. Spaces become "+", and "&" and "=" are
			// escaped so they can't split pairs.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			// Signum 1 keeps the hash positive. BigInteger drops leading zero bytes, so %032x pads
			// them back to 32 digits.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a plist from the assets whose root is an array; an unreadable file gives an empty list.
	 */
	public static List<PListObject> readPlistAssets(String path) {
		try {
			InputStream in = BaseApplication.getContext().getAssets().open(path);
			try {
				// A root that is not an array fails the cast and, like a parse error, ends in the
				// empty list; the stream is closed either way.
				return ((Array) new PListXMLParser().parse(in)).getValue();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<PListObject>();
		}
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * Shows the toast at the tapped view's place on screen, moved by the offsets.
	 */
	public static void positionToast(Toast toast, View view, Window window, int offsetX, int offsetY) {
		Rect frame = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(frame);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// getLocationOnScreen counts from the screen top but the toast offset from the visible
		// frame top, so frame.top is taken off.
		toast.setGravity(Gravity.LEFT | Gravity.TOP, location[0] + offsetX, location[1] - frame.top + offsetY);
	}

	/**
	 * How long ago a time in seconds was: 刚刚 under a minute, then minutes, hours, days, months
	 * (30 days) and years (365 days).
	 */
	public static String convertTimeToFormat(long timeStamp) {
		// A timestamp in the future gives a negative difference, hence 刚刚. Months are 30 days: 364
		// days is 364 / 30 = 12 个月前.
		long time = System.currentTimeMillis() / 1000 - timeStamp;
		if (time < 60) {
			return "刚刚";
		} else if (time < 60 * 60) {
			return time / 60 + "分钟前";
		} else if (time < 24 * 60 * 60) {
			return time / (60 * 60) + "小时前";
		} else if (time < 30 * 24 * 60 * 60) {
			return time / (24 * 60 * 60) + "天前";
		} else if (time < 365 * 24 * 60 * 60) {
			return time / (30 * 24 * 60 * 60) + "个月前";
		}
		return time / (365 * 24 * 60 * 60) + "年前";
	}

	public static int dip2px(float dpValue) {
		float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Draws the view as it is shown into a new bitmap on white, as a JPEG keeps no transparency.
	 */
	public static Bitmap takeScreenShot(Activity activity, View view) {
		// A view not yet laid out has zero size, and createBitmap throws on it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG under the pictures folder of the external storage and asks the
	 * media scanner to add it to the gallery.
	 */
	public static File saveImageToGallery(Bitmap bmp) {
		File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ipoem");
		appDir.mkdirs();
		// Named by the current millisecond. A failed mkdirs shows up as an IOException on opening,
		// and the method returns null.
		File file = new File(appDir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The scan is asked for only after the file was written.
		BaseApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file;
	}
}

/*
 * Prepares and posts Umeng social shares to WeChat chat and WeChat friend circle. The constructor
 * takes the controller object held in ShareManager's static field, so share content set here lands
 * on that same controller. addWXShare and addFriendCircleShare each register a WeChat handler with
 * the SDK and then attach title, text, target link and the bitmapCode image as share media.
 * shareClick posts the share for a chosen platform and releases the bitmap when the post
 * completes.
 */
package com.jj.base.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.jj.base.common.ShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShare {
	private Activity activity = null;
	private UMSocialService mController = null;
	private Dialog shareDialog = null;
	private Bitmap bitmapCode = null;
	
	public UmengShare(Activity activity) {
		this.activity = activity;
		// Reads the static field rather than creating a controller, so every UmengShare works on
		// ShareManager's instance.
		this.mController = ShareManager.mController;
	}

	public void addWXShare() {
		// 添加微信平台
		String appID = "YOUR_WX_APP_ID";
		UMWXHandler wxHandler = new UMWXHandler(activity, appID);
		wxHandler.addToSocialSDK();

		// 设置微信分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("体验最新应用，边玩边赚钱！马上入驻【示例工作室】");
		weixinContent.setTitle("示例工作室");
		weixinContent.setTargetUrl("http://www.sample-studio.example/");
		weixinContent.setShareImage(new UMImage(activity, bitmapCode));
		mController.setShareMedia(weixinContent);
	}

	public void addFriendCircleShare() {
		// 添加微信平台
		String appID = "YOUR_WX_CIRCLE_APP_ID";
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appID);
		// Marks this handler for the friend circle rather than one-to-one chat; otherwise it is
		// built like the one in addWXShare.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("体验最新应用，边玩边赚钱！马上入驻【示例工作室】");
		circleMedia.setTitle("示例工作室");
		circleMedia.setShareImage(new UMImage(activity, bitmapCode));
		circleMedia.setTargetUrl("http://www.sample-studio.example/");
		mController.setShareMedia(circleMedia);
	}

	protected class ShareOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
		}
	}

	@SuppressWarnings("deprecation")
	private void shareClick(SHARE_MEDIA shareType) {
		mController.postShare(activity, shareType,
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
							
							// The null check plus the reset to null mean a second completion
							// callback cannot recycle the same bitmap twice.
							if(bitmapCode!=null)
							{
								bitmapCode.recycle();
								bitmapCode = null;
							}
					}
				});
	}
	
}

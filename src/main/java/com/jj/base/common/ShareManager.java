/*
 * Shows a share sheet over an activity and sends a screenshot of a chosen view to a social
 * platform through the Umeng social SDK, or saves it to the gallery. initSocialSDK must run first
 * to register the QQ, QZone, WeChat and WeChat moments handlers and default content on the static
 * mController, which every later share reuses. loadShareView builds a dialog whose options call
 * shareTo with a platform tag. shareTo closes the dialog, captures the view, sets
 * platform-specific image content on mController and starts a direct share whose outcome
 * mShareListener reports as a toast.
 */
package com.jj.base.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jj.ipoem.MainActivity;
import com.jj.ipoem.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private final static ShareManager single = new ShareManager();
    /**
     * One service for the descriptor "myshare", held statically, so the media set by each share
     * replaces the previous one, including the default set in initSocialSDK.
     */
    public static UMSocialService mController = UMServiceFactory.getUMSocialService("myshare");

    private ShareManager() {

    }

    public static ShareManager getInstance() {
        return single;
    }

    /**
     * The WeChat and moments handlers use the same appId and appSecret and differ only by
     * setToCircle(true), which targets moments.
     */
    public void initSocialSDK(MainActivity main) {
        //添加QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(main,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        //添加QQ空间应用
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(main,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        //设置微信
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(main, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(main, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //设定分享文字
        mController.setShareContent("潮诗");
        //设定默认分享图片
        mController.setShareMedia(new UMImage(main, R.drawable.umeng_socialize_qq_on));
    }


    public void loadShareView(final Activity activity, final View shotView, Integer position) {
        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getContext());
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_custom, null);
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is installed after show() because an AlertDialog builds its own
        // content when first shown and would replace a view set earlier; the transparent drawable
        // removes the default window background behind it.
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        TextView saveView = (TextView) layout.findViewById(R.id.save_text);
        TextView qqTextView = (TextView) layout.findViewById(R.id.qq_textview);
        TextView qqZoneTextView = (TextView) layout.findViewById(R.id.qqzone_textview);
        TextView wichatTextView = (TextView) layout.findViewById(R.id.wichat_textview);
        TextView circleTextView = (TextView) layout.findViewById(R.id.circle_textview);

        ImageView saveImage = (ImageView) layout.findViewById(R.id.save_image);
        ImageView qqImage = (ImageView) layout.findViewById(R.id.qq_image);
        ImageView qqZoneImage = (ImageView) layout.findViewById(R.id.qqzone_image);
        ImageView wichatImage = (ImageView) layout.findViewById(R.id.wichat_image);
        ImageView circleImage = (ImageView) layout.findViewById(R.id.circle_image);
        // Both the text and the image of each option are clickable and pass the same tag: save,
        // qq, qqzone, wichat or circle.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "save", shotView);
            }
        });
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "save", shotView);
            }
        });
        qqImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "qq", shotView);
            }
        });

        qqTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "qq", shotView);
            }
        });

        qqZoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "qqzone", shotView);
            }
        });

        qqZoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "qqzone", shotView);
            }
        });

        wichatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "wichat", shotView);
            }
        });
        wichatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "wichat", shotView);

            }
        });

        circleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "circle", shotView);
            }
        });
        circleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.this.shareTo(activity, dialog, "circle", shotView);
            }
        });
    }

    /**
     * Acts only on completion: status code 200 shows a success toast, and any other code is shown
     * in a failure toast with the code appended.
     */
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            if (stCode == 200) {
                Toast.makeText(BaseApplication.getContext(), "分享成功", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(BaseApplication.getContext(), "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The dialog is dismissed before the screenshot is taken, and the one bitmap is either saved
     * or wrapped in a UMImage. A tag other than the five only dismisses the dialog and takes the
     * screenshot.
     */
    private void shareTo(Activity activity, Dialog dialog, String platform, View shotView) {
        dialog.dismiss();
        Bitmap bmp = Util.takeScreenShot(activity, shotView);
        if (platform == "save") {
            // Only the save option records an analytics event; share outcomes come back through
            // mShareListener instead.
            MobclickAgent.onEvent(activity, "saveClick");
            Util.saveImageToGallery(bmp);
            Toast.makeText(BaseApplication.getContext(), "保存成功", Toast.LENGTH_SHORT).show();
        } else if (platform == "wichat") {
            WeiXinShareContent weixinShareContent = new WeiXinShareContent();
            weixinShareContent.setShareImage(new UMImage(activity, bmp));
            // Setting this content on the shared controller makes the image the payload of this
            // share until the next call replaces it.
            ShareManager.mController.setShareMedia(weixinShareContent);
            ShareManager.mController.directShare(activity, SHARE_MEDIA.WEIXIN, mShareListener);
        } else if (platform == "circle") {
            CircleShareContent circleShareContent = new CircleShareContent();
            circleShareContent.setShareImage(new UMImage(activity, bmp));
            ShareManager.mController.setShareMedia(circleShareContent);
            // Moments uses its own content type and the WEIXIN_CIRCLE target.
            ShareManager.mController.directShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
        } else if (platform == "qq") {
            QQShareContent shareContent = new QQShareContent();
            shareContent.setShareImage(new UMImage(activity, bmp));
            ShareManager.mController.setShareMedia(shareContent);
            ShareManager.mController.directShare(activity, SHARE_MEDIA.QQ, mShareListener);
        } else if (platform == "qqzone") {
            // QZone reuses the QQ content type; only the SHARE_MEDIA.QZONE target differs from the
            // QQ branch.
            QQShareContent shareContent = new QQShareContent();
            shareContent.setShareImage(new UMImage(activity, bmp));
            ShareManager.mController.setShareMedia(shareContent);
            ShareManager.mController.directShare(activity, SHARE_MEDIA.QZONE, mShareListener);
        }
    }
}

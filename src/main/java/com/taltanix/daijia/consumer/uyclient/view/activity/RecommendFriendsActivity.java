/*
 * Shows a share screen built from the share text, title, image and link stored in the "em"
 * preferences, and passes the same data to the Umeng share controller for WeChat, WeChat Moments,
 * QQ, QZone, Sina Weibo, Tencent Weibo, SMS and email. onCreate loads those preference values
 * first, then fills the preview views, configures the platforms through the private helpers and
 * registers a post listener. The share button only opens the SDK's selection panel; the listener
 * then learns the outcome. On success it reports the phone number and platform name to the server
 * with a token computed over the parameters. onDestroy unregisters the listener, and the analytics
 * page is started in onResume and ended in onPause.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.adapter.AppManager;
import com.taltanix.daijia.consumer.uyclient.connector.HttpSender;
import com.taltanix.daijia.consumer.uyclient.utils.SecurityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

public class RecommendFriendsActivity extends BaseActivity {
    private String shareContent;
    private String shareImage;
    private String shareTitle;
    private String shareURL = "";
    private ImageView shareImageView;
    private TextView shareTitleTextView;
    private TextView shareContentTextView;
    private ImageButton share_friends;
    private ImageFetcher imageFetcher;
    /**
     * Obtained from the factory by descriptor; the share content, platform list, handlers and
     * listener set in onCreate are all configured on this one controller.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registers.
     */
    private SocializeListeners.SnsPostListener snsPostListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friends);
        AppManager.getAppManager().addActivity(this);
        // Bound to this activity and used below to load the share image by its address into the
        // preview.
        this.imageFetcher = new ImageFetcher(RecommendFriendsActivity.this);
        shareImageView = (ImageView) findViewById(R.id.share_image);
        shareTitleTextView = (TextView) findViewById(R.id.share_title);
        shareContentTextView = (TextView) findViewById(R.id.share_content);
        //从SharedPreferences中获取share信息
        SharedPreferences shareSp = getSharedPreferences("em", Context.MODE_PRIVATE);
        //获取推荐的信息
        shareContent = shareSp.getString("shareContent", "");
        // As with shareContent, a missing key yields an empty string rather than null. These
        // fields must be loaded before the platform helpers run, because those helpers copy them
        // into the per-platform content.
        shareImage = shareSp.getString("shareImage", "");
        shareTitle = shareSp.getString("shareTitle", "");
        shareURL = shareSp.getString("shareURL", "");

        //输入内容
        mController.setShareContent(shareContent);
        //输入图片
        mController.setShareMedia(new UMImage(this, shareImage));

        share_friends = (ImageButton) findViewById(R.id.share_friends);
        // onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at once
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareTitleTextView.setText(shareTitle);
                shareContentTextView.setText(shareContent);
                if (shareImage != null) {
                    // Only onFetchCompleted does anything, placing the loaded bitmap in the view;
                    // on a failed fetch the view keeps whatever the layout gave it.
                    RecommendFriendsActivity.this.imageFetcher.attachImage(shareImageView, shareImage, 0, null, new ImageFetchListener() {
                        @Override
                        public void onFetchAdded(ImageView imageView, String imgUrl) {

                        }

                        @Override
                        public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kBTotal, int kBReceived) {

                        }

                        @Override
                        public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {

                        }

                        @Override
                        public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap loadedBmp) {
                            imageView.setImageBitmap(loadedBmp);
                        }
                    });
                }
            }
        });

        // The calls that follow add the handlers and per-platform content for the entries listed
        // here.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
        // These helper calls run after the share fields are loaded; addQQQZonePlatform and
        // addWXPlatform read shareContent, shareTitle, shareImage and shareURL.
        SMS();
        shareQQWeibo();
        addQQQZonePlatform();
        addWXPlatform();
        shareSinaWeibo();
        email();
        // Posting and its result do not happen in this handler; they arrive later through
        // snsPostListener.
        share_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 是否只有已登录用户才能打开分享选择页
                mController.openShare(RecommendFriendsActivity.this, false);
            }
        });
        // 注册分享回调监听
        snsPostListener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(RecommendFriendsActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                    //发送给服务器推荐成功
                    final String phone = getSharedPreferences("em", Context.MODE_PRIVATE).getString("phone", "");
                    String url = HttpSender.getTargetV3URL("shareSuccess");
                    List<NameValuePair> params = new LinkedList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", phone));
                    // Only six platforms are mapped. A WeChat or Moments share falls through every
                    // branch and is reported without a sharePlatform parameter. For example, a
                    // Sina share sends phone, sharePlatform=SinaWeibo, deviceType, appKey,
                    // timestamp and token.
                    if (platform == SHARE_MEDIA.SINA) {//新浪微博
                        params.add(new BasicNameValuePair("sharePlatform", "SinaWeibo"));
                    } else if (platform == SHARE_MEDIA.TENCENT) {//腾讯微博
                        params.add(new BasicNameValuePair("sharePlatform", "TencentWeibo"));
                    } else if (platform == SHARE_MEDIA.QQ) {//QQ
                        params.add(new BasicNameValuePair("sharePlatform", "QQ"));
                    } else if (platform == SHARE_MEDIA.QZONE) {//QQ空间
                        params.add(new BasicNameValuePair("sharePlatform", "QZone"));
                    } else if (platform == SHARE_MEDIA.EMAIL) {//email
                        params.add(new BasicNameValuePair("sharePlatform", "Email"));
                    } else if (platform == SHARE_MEDIA.SMS) {//sms
                        params.add(new BasicNameValuePair("sharePlatform", "SMS"));
                    }

                    params.add(new BasicNameValuePair("deviceType", "android"));
                    params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
                    // The current time in milliseconds, written as a decimal string.
                    params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
                    // The token is computed from every parameter added so far, so it must come
                    // after them and before the token itself is added; a parameter appended after
                    // this line would not be covered by it.
                    String token = SecurityUtils.getToken(params);
                    params.add(new BasicNameValuePair("token", token));
                    // This listener does not check the result of the post.
                    HttpSender.me().httpPost(url, params, null);
                } else {
                    String eMsg = "";
                    // Only -101 gets a reason text, meaning not authorized; any other failure code
                    // shows the failure toast with an empty reason.
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(RecommendFriendsActivity.this, "分享失败 " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Registered only after the listener object exists; onDestroy removes this same instance.
        mController.registerListener(snsPostListener);
    }

    /**
     * Sets the Tencent Weibo handler on the controller config. Unlike QQ, QZone and WeChat, no
     * platform-specific content object is built for it here.
     */
    private void shareQQWeibo() {
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    /**
     * @功能描述 : 添加QQ和QQZone
     */
    private void addQQQZonePlatform() {
        // 添加QQ支持
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP
        // ID， 参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Registers the QQ handler with the share SDK; the QZone handler below is registered the
        // same way.
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        //  参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID， 参数3为开发者在QQ互联申请的APP kEY
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        // One image object is shared by the QZone and QQ content. Its target URL is the image
        // address itself, while both content objects use shareURL as their target.
        UMImage urlImage = new UMImage(this, shareImage);
        urlImage.setTargetUrl(shareImage);
        // 设置QZone分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(shareURL);
        qzone.setTitle(shareTitle);
        qzone.setShareImage(urlImage);
        // Each setShareMedia call here passes a content object typed for one platform, first QZone
        // and then QQ.
        mController.setShareMedia(qzone);
        // 设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareImage(urlImage);
        qqShareContent.setTargetUrl(shareURL);
        mController.setShareMedia(qqShareContent);
    }

    /**
     * Like shareQQWeibo, this only sets an SSO handler and builds no Sina-specific content.
     */
    private void shareSinaWeibo() {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }
    /**
     * @功能描述 : 添加微信平台分享
     */
    private void addWXPlatform() {
        // 添加微信平台
        // 参数1为当前Activity， 参数2为微信开放平台审 核通过的app id， 参数3为微信开放平台审核通过的kEY
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();

        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // A second handler with the same credentials; setToCircle(true) is what makes it the
        // Moments entry instead of the chat entry.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // Unlike the image in addQQQZonePlatform, no target URL is set on this image. The chat and
        // Moments content below share it.
        UMImage urlImage = new UMImage(this, shareImage);
        // 设置微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(shareTitle);
        weixinContent.setShareImage(urlImage);
        weixinContent.setTargetUrl(shareURL);
        mController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareImage(urlImage);
        circleMedia.setTargetUrl(shareURL);
        mController.setShareMedia(circleMedia);
    }

    /**
     * Needs no credentials; it matches the SMS entry in the platform list.
     */
    private void SMS() {
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
    }

    /**
     * Needs no credentials; it matches the EMAIL entry in the platform list.
     */
    private void email() {
        // 添加Email
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
    }

    /**
     * Takes a View so it can serve as a click handler, and simply closes this screen.
     */
    public void backAction(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy does nothing besides this step.
        mController.unregisterListener(snsPostListener); // 分享服务是共享的，关闭本页时取消本页的回调
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one ended in onPause so that the start and end of each
        // visit pair up.
        MobclickAgent.onPageStart("RecommendFriendsScreen"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendFriendsScreen");
        MobclickAgent.onPause(this);
    }
}

/* Stand-in for the Umeng social SDK's BaseShareContent (the SDK is not served): a platform's share text, title, link and image. */
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    public String shareContent;
    public String title;
    public String targetUrl;
    public UMImage image;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }
}

/* Stand-in for the Umeng social SDK's UMImage (the SDK is not served): no platform served here uploads images, so it keeps nothing. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }

    public void setTargetUrl(String url) {
    }
}

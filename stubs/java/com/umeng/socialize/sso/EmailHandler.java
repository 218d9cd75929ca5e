/* Stand-in for the Umeng social SDK's EmailHandler (the SDK is not served). */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class EmailHandler extends UMSsoHandler {

    public EmailHandler() {
        super(SHARE_MEDIA.EMAIL);
    }
}

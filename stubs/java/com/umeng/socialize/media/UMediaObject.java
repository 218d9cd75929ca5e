/* Stand-in for the Umeng social SDK's UMediaObject (the SDK is not served): what UMSocialService.setShareMedia takes. */
package com.umeng.socialize.media;

public interface UMediaObject {
}

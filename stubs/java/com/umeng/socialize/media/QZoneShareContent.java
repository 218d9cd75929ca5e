/* Stand-in for the Umeng social SDK's QZoneShareContent (the SDK is not served). */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}

/* Stand-in for the Umeng social SDK's SocializeEntity (the SDK is not served): what a share reports to its SnsPostListener. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}

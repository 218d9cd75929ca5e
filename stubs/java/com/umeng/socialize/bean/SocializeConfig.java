/* Stand-in for the Umeng social SDK's SocializeConfig (the SDK is not served): the platforms offered by the share list. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
    private static final SocializeConfig CONFIG = new SocializeConfig();
    private final Set<SHARE_MEDIA> platforms = new LinkedHashSet<>();

    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    public void setPlatforms(SHARE_MEDIA... list) {
        platforms.clear();
        Collections.addAll(platforms, list);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        platforms.add(handler.getPlatform());
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<>(platforms);
    }
}

/* Stand-in for the Umeng social SDK's UMSocialService (the SDK is not served): openShare lists the configured platforms;
   SMS and e-mail hand on to the platform's send intents and report 200, platforms needing a sign-in report -101. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final SocializeEntity entity = new SocializeEntity();
    private final List<UMediaObject> media = new ArrayList<>();
    private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<>();
    private String shareContent;

    UMSocialService() {
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject object) {
        media.add(object);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        listeners.remove(listener);
    }

    /**
     * forceLogin is ignored, and a plain list of the enum names stands in for the SDK's share
     * board.
     */
    public void openShare(final Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).toString();
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity, platforms.get(which));
                    }
                }).show();
    }

    private void share(Activity activity, SHARE_MEDIA platform) {
        // Platforms other than SMS and e-mail are never contacted: listeners get onComplete with
        // -101 at once and no onStart, where the SDK would sign in and post.
        int code = -101;
        if (platform == SHARE_MEDIA.SMS || platform == SHARE_MEDIA.EMAIL) {
            for (SocializeListeners.SnsPostListener listener : listeners) {
                listener.onStart();
            }
            Intent intent;
            if (platform == SHARE_MEDIA.SMS) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", shareContent);
            } else {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, title());
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            }
            activity.startActivity(intent);
            code = 200;
        }
        for (SocializeListeners.SnsPostListener listener : listeners) {
            listener.onComplete(platform, code, entity);
        }
    }

    private String title() {
        for (UMediaObject object : media) {
            if (object instanceof BaseShareContent && ((BaseShareContent) object).title != null) {
                return ((BaseShareContent) object).title;
            }
        }
        return null;
    }
}

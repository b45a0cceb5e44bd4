package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize.ShareAction), which cannot be had
 * here. open() shows the share board with the listed platforms; share() has no share service to
 * hand the page to, so a share never completes by itself: the listener is told onStart, then
 * onCancel. Only a test's own hook (ShareAction.hook) can make a share succeed.
 */
public class ShareAction {

    /**
     * Set by a test: decides whether a share of this page to this platform succeeds.
     */
    public interface Hook {
        boolean share(SHARE_MEDIA platform, UMWeb media);
    }

    public static Hook hook;

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The share board: one entry per listed platform.
     */
    public void open() {
        String[] words = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            words[i] = displayList[i].getShowWord();
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(words, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (boardListener != null) {
                    boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which]);
                }
            }
        }).show();
    }

    public void share() {
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        Hook h = hook;
        if (h != null && h.share(platform, media)) {
            callback.onResult(platform);
        } else {
            callback.onCancel(platform);
        }
    }
}

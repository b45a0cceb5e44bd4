package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stand-in for Umeng share's board listener (com.umeng.socialize.utils.ShareBoardlistener): told
 * which entry of the share board the user picked.
 */
public interface ShareBoardlistener {
    void onclick(SnsPlatform platform, SHARE_MEDIA media);
}

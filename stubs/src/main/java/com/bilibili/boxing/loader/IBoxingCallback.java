package com.bilibili.boxing.loader;

/**
 * Stand-in for the boxing image picker's load callback (com.bilibili.boxing.loader.IBoxingCallback),
 * handed to IBoxingMediaLoader.displayRaw. The picker stand-in shows thumbnails only, so it never
 * hands one and no member is called.
 */
public interface IBoxingCallback {
}

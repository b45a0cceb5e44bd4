package com.bilibili.boxing.model.config;

/**
 * Stand-in for the boxing image picker's configuration (com.bilibili.boxing.model.config.BoxingConfig):
 * what is picked and the picture shown while a thumbnail loads.
 */
public class BoxingConfig {
    public enum Mode {
        SINGLE_IMG
    }

    private final Mode mode;
    private int mediaPlaceHolderRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withMediaPlaceHolderRes(int res) {
        this.mediaPlaceHolderRes = res;
        return this;
    }

    public int getMediaPlaceHolderRes() {
        return mediaPlaceHolderRes;
    }
}

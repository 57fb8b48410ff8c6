package com.galleren.myvideo.download.config;

/**
 * Constants
 */
public final class Constants {

    /** video offline folder */
    public static final String  OFFLINE_VIDEO_FOLDER = "video";

    /** download base path */
    public static final String OFFLINE_BASE_PATH = "Android/data/com.solnevik/downloadModule";

    /** database path */
    public static final String OFFLINE_DATABASE_FOLDER = "database";
}

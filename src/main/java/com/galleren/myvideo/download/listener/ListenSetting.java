/*
 * Stores a handful of on/off user preferences as booleans in the app's default SharedPreferences,
 * each read by a static getter and written by a static setter under a fixed key. Every setter
 * except the push one writes synchronously with commit and then calls the single registered change
 * listener, so that listener can read the new value back at once. Nothing is cached in memory:
 * each getter reads preferences afresh, and a key never written yields its static default.
 */
package com.galleren.myvideo.download.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ListenSetting {

    /**
     * These strings are the stored preference names; renaming one leaves existing saved values
     * unreachable, and the getter falls back to its default.
     */
    private static final String KEY_3G_LISTEN = "network_3g_listen";
    private static final String KEY_AUTO_PLAY = "launch_auto_play";
    private static final String KEY_AUTO_PLAY_SETTED = "KEY_AUTO_PLAY_SETTED";
    private static final String KEY_PUSH = "KEY_PUSH";
    private static final String KEY_3G_OFFLINE = "network_3g_offline";

    /**
     * Defaults apply only while a key has never been written; once a setter stores true or false,
     * the stored value wins.
     */
    private static boolean default3gListenStatus = false;
    private static boolean default3gOfflineStatus = false;
    private static boolean defaultAutoPlayStatus = false;
    private static boolean defaultAutoPlaySetted = false;
    /**
     * Push is the only setting that reads as on before anything has been stored.
     */
    private static boolean defaultPushStatus = true;

    /**
     * Only one listener is held at a time, and every notifying setter shares it.
     */
    private static OnListenSettingChangedListener sOnListenSettingChangedListener;

    /**
     * 3g下是否可以收听和观看
     */
    public static boolean is3gListenOn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_3G_LISTEN, default3gListenStatus);
    }

    /**
     * 设置3g下可以收听和观看的开关
     */
    public static void set3gListenerStatus(Context context, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_3G_LISTEN, b);
        // commit finishes the write before returning, which is why the listener call below can
        // rely on the new value being readable.
        editor.commit();

        // With no listener registered, the change is saved without any notification.
        if (sOnListenSettingChangedListener != null) {
            sOnListenSettingChangedListener.onStatusChanged();
        }
    }

    /**
     * 3g下是否可以离线下载
     */
    public static boolean is3gOfflineOn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_3G_OFFLINE, default3gOfflineStatus);
    }

    /**
     * 设置3g下可以离线下载的开关
     */
    public static void set3gOfflineStatus(Context context, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_3G_OFFLINE, b);
        editor.commit();

        if (sOnListenSettingChangedListener != null) {
            sOnListenSettingChangedListener.onStatusChanged();
        }
    }

    /**
     * 应用启动后是否自动播放
     */
    public static boolean isAutoPlayOn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_AUTO_PLAY, defaultAutoPlayStatus);
    }

    /**
     * 设置应用启动后自动播放
     */
    public static void setAutoPlayStatus(Context context, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_AUTO_PLAY, b);
        editor.commit();

        if (sOnListenSettingChangedListener != null) {
            sOnListenSettingChangedListener.onStatusChanged();
        }
    }

    /**
     * 应用启动后开关是否被设置过
     */
    public static boolean isAutoPlaySetted(Context context) {
        // Stored independently of the auto-play value; neither setter touches the other key.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_AUTO_PLAY_SETTED, defaultAutoPlaySetted);
    }

    /**
     * 设置应用启动后开关是否被设置过
     */
    public static void setAutoPlaySetted(Context context, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_AUTO_PLAY_SETTED, b);
        editor.commit();

        if (sOnListenSettingChangedListener != null) {
            sOnListenSettingChangedListener.onStatusChanged();
        }
    }

    /**
     * 设置listener
     */
    public static void setOnUserInfoChangedListener(OnListenSettingChangedListener listenSettingChangedListener) {
        // Assigning replaces any earlier listener, and passing null stops notifications from the
        // setters.
        sOnListenSettingChangedListener = listenSettingChangedListener;
    }

    /**
     * 推送是否开启
     */
    public static boolean isPushOn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(KEY_PUSH, defaultPushStatus);
    }

    /**
     * 设置推送开关
     */
    public static void setPushStatus(Context context, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PUSH, b);
        // Unlike the other setters, this one does not notify the listener after committing.
        editor.commit();
    }


    /**
     * The callback takes no arguments, so a receiver must call the getters to learn which value
     * changed.
     */
    public interface OnListenSettingChangedListener {
        void onStatusChanged();
    }

}

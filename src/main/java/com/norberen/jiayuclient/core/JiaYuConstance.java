/*
 * Holds fixed app settings: cache folder names, asset names for notification sounds, and debug
 * switches.
 */
package com.norberen.jiayuclient.core;

public class JiaYuConstance {
    public static final String APP_CACHE_DIR = ".Ruhoo/";
    /**
     * The paths are relative and end in "/". VoiceController adds them to the external storage
     * root to build the voice-message cache folder.
     */
    public static final String CACHE_DIR_VOICE_MESSAGE = APP_CACHE_DIR + "VoiceMessageCache/";
    public static final String CACHE_DIR_DOWNLOAD = APP_CACHE_DIR + "DownloadCache/";

    /**
     * Asset file name that playNotifyVoice opens through the AssetManager.
     */
    public static final String VOICE_NOTIFY_COMMON = "notification_voice.mp3";
    public static final String VOICE_NOTIFY_GOT_A_JOB = "fine_new_need.mp3";

    /**
     * Debug settings
     */
    public static final boolean DEBUG_APP = false;
    public static final boolean DEBUG_SERVER = false;
    public static final boolean DEBUG_ACTIVITIES = false;
    public static final boolean DEBUG_RTC = false;
    public static final boolean DEBUG_LOG = false;
}

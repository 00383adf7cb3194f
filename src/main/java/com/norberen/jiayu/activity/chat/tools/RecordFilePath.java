/*
 * Holds a fixed recording directory and one shared file name in static state. getFullPath joins
 * them, so without a prior setRecFile the name part reads "null".
 */
package com.norberen.jiayu.activity.chat.tools;

/**
 * 录音文件绝对路径
 */
public class RecordFilePath {
	private static final String PATH = "/sdcard/MyVoiceForder/Record/";
    private static String recFile = null;
    
    public static String getPath() {
        return PATH;
    }

    public static String getrecFile() {
        return recFile;
    }

    public static void setRecFile(String recFile) {
        RecordFilePath.recFile = recFile;
    }
    /**
     * 得到路径名
     * 
     * @return
     */
    public static String getFullPath() {
        return PATH + recFile;
    }
}

/*
 * Wraps one shared, statically held MediaPlayer and Context for two kinds of playback: a bundled
 * notification sound read from the app assets, and audio files on disk. It also turns a Base64
 * voice-message string into an .AMR file in a cache folder on external storage, and estimates an
 * AMR file's length by walking its frame headers. getInstance must run before playNotifyVoice,
 * playFile or stopPlay, because only getInstance fills the static player and context those methods
 * read.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;

import com.norberen.jiayuclient.core.JiaYuConstance;
import com.norberen.jiayuclient.utils.encode.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceController {
    static VoiceController mVoiceController;
    static MediaPlayer mMediaPlayer;
    static Context mContext;

    /**
     * Each static is created or set only while it is still null. So the first non-null context
     * passed is kept for good, and later callers share the same player.
     */
    public static VoiceController getInstance(Context context) {
        if (mVoiceController == null) {
            mVoiceController = new VoiceController();
        }

        if (mContext == null) {
            mContext = context;
        }

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mVoiceController;
    }

    public void playNotifyVoice() {
        AssetManager am = mContext.getAssets();
        try {
            AssetFileDescriptor afd = am.openFd(JiaYuConstance.VOICE_NOTIFY_COMMON);
            // setDataSource is only accepted in the Idle state, so reset clears any earlier or
            // ongoing playback first.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The asset descriptor is closed as soon as setDataSource returns, even if that
                // call throws.
                afd.close();
            }
            // prepare() blocks until the data is ready, so start() can follow at once.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the clip duration in milliseconds from getDuration; returns 0 when an IOException
     * stops setup.
     */
    public int playFile(File file) {
        int time = 0;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            time = mMediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return time;
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            // After stop() the player needs a reset before it can be reused, which both play
            // methods do first.
            mMediaPlayer.stop();
        }
    }

    public static String saveStreamAsFile(String fileStream) {
        // The name comes from the current time, e.g.
        // ".../VoiceMessageCache//VM-1700000000000.AMR", so each save writes a new file.
        String recordCacheFile = getVoiceMessageCacheDir() + "/VM-" + System.currentTimeMillis() + ".AMR";

        // fileStream must hold at least 11 characters, or substring throws.
        String record_data = fileStream.substring(11);//删除留言头部
        byte[] decode_str = Base64.decode(record_data);
        try {
            write2File(recordCacheFile, decode_str);
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells the caller that no file was written.
            return null;
        }
        return recordCacheFile;
    }

    public static String getVoiceMessageCacheDir() {
        // The directory lies under the external storage root, and mkdirs is only attempted when it
        // is missing.
        File mRecordCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), JiaYuConstance.CACHE_DIR_VOICE_MESSAGE);
        if (!mRecordCacheDir.exists()) {
            mRecordCacheDir.mkdirs();
        }
        return mRecordCacheDir.getPath();
    }

    /**
     * Creates the file or overwrites an existing one, and closes the stream even when write fails.
     */
    public static void write2File(String path, byte[] content) throws IOException {
        FileOutputStream fout = new FileOutputStream(path);
        try {
            fout.write(content);
        } finally {
            fout.close();
        }
    }

    /**
     * Counts frames and multiplies by 20. It returns -1 when the file can't be opened or a read
     * throws, and 0 for a file of 6 bytes or fewer, since the loop never runs.
     */
    public static long getAmrDuration(File file) {
        long duration = -1;
        //每种帧类型对应的数据字节数
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        //  单声道AMR文件头,占用6个字节: 0x23 0x21 0x41 0x4D 0x52 0x0A
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = 0;//帧类型
            byte[] datas = new byte[1];//初始数据值

            // Each pass reads one frame header byte and skips that frame's payload plus the header
            // byte itself.
            while (pos < length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3–6 of the header select the table entry. For a byte of 0x3C, (60 >> 3) &
                // 15 = 7, packedSize[7] = 31, so pos moves ahead 32 bytes. Indexes 9–15 give 0, so
                // pos moves ahead by one byte.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }

            // 帧数*20
            duration = frameCount * 20;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

}

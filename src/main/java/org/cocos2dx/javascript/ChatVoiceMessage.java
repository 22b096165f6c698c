/*
 * Records voice messages to MP3 through one static RecorderMp3 and plays Base64 MP3 data through
 * one MediaPlayer. startRecord writes to a fresh UUID-named file under the temp directory and arms
 * a Timer that calls stopRecord after the time limit. stopRecord passes the encoded audio on and
 * cancelRecord discards it, and both delete the file. The timer field doubles as the in-progress
 * marker, and the synchronized methods keep the timer thread and callers from overlapping.
 */
package org.cocos2dx.javascript;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.javascript.mp3lame.RecorderMp3;

public class ChatVoiceMessage {
    private static AppActivity context;

    private static RecorderMp3 _recorderMp3;

    private static String SUFFIX = ".mp3";
    private static String voiceSaveDir;
    private static String voiceTempDir;

    private static String mCurrentFilePathString;
    private static Timer timer;
    private static MediaPlayer mediaPlayer;

    private static String _generateFileName(){
        return UUID.randomUUID().toString() + SUFFIX;
    }

    /**
     * Forgets the path only when it named an existing regular file, so a path whose file is
     * already gone stays set.
     */
    private static void _delAudioFile() {
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                    mCurrentFilePathString = null;
                }
            }

        }
    }

    /**
     * Plays straight from a data URI, so nothing is written to disk. The player is reset for each
     * call, then released and nulled on completion so the next call builds a new one. Errors are
     * only printed.
     */
    public static void playAudio(String mp3Base64) {
        try {
            Uri source = Uri.parse("data:audio/mp3;base64," + mp3Base64);

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.reset();
            mediaPlayer.setDataSource(AppActivity.appActivity, source);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }
    }

    public static void stopAudio() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
        }
    }

    public static void init (AppActivity gameActivity) {
        context = gameActivity;
    }

    /**
     * Returns 1 or 0 instead of a boolean, and 0 when no recorder has been created yet.
     */
    public static int isRecorded() {
        if (_recorderMp3 == null) {
            return 0;
        }
        if (_recorderMp3.isRecorded()) {
            return 1;
        }
        return 0;
    }

    /**
     * The temp dir is the given path plus "tmp/", so dir needs a trailing separator.
     * "/sdcard/voice/" gives "/sdcard/voice/tmp/", while "/sdcard/voice" gives
     * "/sdcard/voicetmp/". This must be called before startRecord, otherwise the temp File is
     * built from null and throws.
     */
    public static void setVoiceDir(String dir){
        voiceSaveDir = dir;
        voiceTempDir = voiceSaveDir + "tmp/";
    }

    public static String getVoiceDir(){
        return voiceSaveDir;
    }

    public static synchronized void startRecord(int maxTime){
        // A running timer means a recording is in progress, so a second start is ignored.
        if (timer != null) {
            return;
        }

        timer = new Timer();
        // maxTime is in seconds: 60 schedules stopRecord after 60000 ms, on the timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopRecord();
            }
        }, maxTime * 1000);

        // The previous file, if still present, is deleted before a new path replaces it.
        _delAudioFile();

        File recordFileDir = new File(voiceTempDir);
        if (!recordFileDir.exists()) {
            recordFileDir.mkdirs();
        }

        File currentFile = new File(recordFileDir, _generateFileName());
        mCurrentFilePathString = currentFile.getAbsolutePath();
        if (_recorderMp3 == null) {
            _recorderMp3 = new RecorderMp3();
        }
        try {
            _recorderMp3.prepare(currentFile);
            _recorderMp3.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Undoes the start: cancels the timer, stops the recorder and deletes the new file.
            cancelRecord();
        }
    }

    public static String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    public static synchronized void cancelRecord() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (_recorderMp3 != null) {
            _recorderMp3.stop();
        }
        _delAudioFile();
    }

    /**
     * Reads the whole file into memory and hands it Base64-encoded to DeviceModule.recordComplete.
     * The file is deleted afterwards even when reading fails. Without a recorder or a current file
     * (already stopped or cancelled) nothing is sent.
     */
    public static synchronized void stopRecord(){
        // Cancelled first so the timed stop cannot run again after a manual one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        String audio = null;
        if (_recorderMp3 != null && mCurrentFilePathString != null) {
            _recorderMp3.stop();
            File audioFile = new File(mCurrentFilePathString);
            try {
                FileInputStream fis = new FileInputStream(audioFile);
                byte[] buffer = new byte[(int) audioFile.length()];
                fis.read(buffer);
                fis.close();

                audio = Base64.encodeToString(buffer, Base64.NO_WRAP);
                DeviceModule.recordComplete(audio);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            _delAudioFile();
        }
    }
}

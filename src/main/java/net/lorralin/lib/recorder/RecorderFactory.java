/*
 * Maps a model string to a Recorder. MP3 gets RecorderMp3, while AAC and any unknown value get
 * AacRecorder.
 */
package net.lorralin.lib.recorder;

import androidx.annotation.Keep;

import org.cocos2dx.javascript.mp3lame.RecorderMp3;

@Keep
public class RecorderFactory {

    public Recorder newRecorder(String model) {
        // A null model throws NullPointerException here, because Java switches on a String that
        // way.
        switch (model) {
            case RecorderModel.RECORDER_MODEL_AAC:
                return new AacRecorder();
            case RecorderModel.RECORDER_MODEL_MP3:
                return new RecorderMp3();
            default:
                return new AacRecorder();
        }
    }

}

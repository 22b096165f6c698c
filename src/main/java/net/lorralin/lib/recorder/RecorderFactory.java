package net.lorralin.lib.recorder;

import androidx.annotation.Keep;

@Keep
public class RecorderFactory {

    /**
     * Any value other than MP3, including unknown ones, yields AacRecorder; a null model throws
     * NullPointerException.
     */
    public Recorder newRecorder(String model) {
        switch (model) {
            case RecorderModel.RECORDER_MODEL_AAC:
                return new AacRecorder();
            case RecorderModel.RECORDER_MODEL_MP3:
                return new Mp3Recorder();
            default:
                return new AacRecorder();
        }
    }

}

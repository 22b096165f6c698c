/*
 * Implements Recorder with one MediaRecorder that captures the microphone into an AAC file in ADTS
 * framing.
 */
package net.lorralin.lib.recorder;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.IOException;

class AacRecorder implements Recorder {

    private final MediaRecorder recorder = new MediaRecorder();

    @Override
    public void prepare(File file) throws IOException {
        // Resetting first lets prepare run again for a new file. MediaRecorder needs the source,
        // format and encoder set in this order before the output file and prepare.
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The File overload exists only from API 26, so older versions get the path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorder.setOutputFile(file);
        } else {
            recorder.setOutputFile(file.getPath());
        }
        recorder.prepare();
    }

    @Override
    public void release() {
        recorder.release();
    }

    @Override
    public void start() {
        recorder.start();
    }

    @Override
    public void stop() {
        recorder.stop();
    }
}

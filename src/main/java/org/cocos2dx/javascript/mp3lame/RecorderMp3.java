/*
 * Captures 16 kHz mono 16-bit microphone audio and encodes it straight to a constant 32 kbps MP3
 * file. prepare opens the output, start hands that stream to a new thread that runs record, and
 * stop clears the volatile flag and joins the thread, so the file is flushed and closed before
 * stop returns. Each start consumes the stream from prepare, so every recording needs its own
 * prepare.
 */
package org.cocos2dx.javascript.mp3lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lorralin.lib.recorder.Recorder;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and encodes it to MP3 with LAME.
 * One recorder serves many recordings: prepare, start, stop, and prepare again.
 */
public class RecorderMp3 implements Recorder {
    private static final String TAG = "RecorderMp3";
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 32;

    private FileOutputStream mOutput;
    private Thread mThread;
    /**
     * Written by stop on the caller's thread and read by the recording loop; volatile makes the
     * loop see the change.
     */
    private volatile boolean mRecording;

    @Override
    public void prepare(File file) throws IOException {
        mOutput = new FileOutputStream(file);
    }

    @Override
    public void start() {
        // Returns without effect if prepare has not run since the last start, or if a recording
        // thread still exists.
        if (mOutput == null || mThread != null) {
            return;
        }
        final FileOutputStream output = mOutput;
        // Clearing the field leaves the stream to the thread alone, so a second start without a
        // new prepare does nothing.
        mOutput = null;
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(output);
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Returns once the file is complete; harmless when nothing records.
     */
    @Override
    public void stop() {
        mRecording = false;
        if (mThread != null) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Clearing the thread lets the next prepare and start begin another recording.
            mThread = null;
        }
    }

    @Override
    public void release() {
        stop();
    }

    public boolean isRecorded() {
        return mRecording;
    }

    private void record(FileOutputStream output) {
        // At least SAMPLE_RATE / 5 = 3200 bytes, which is 1600 samples, or 100 ms at 16 kHz; a
        // larger platform minimum wins.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        Lame lame = newLame();
        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        flags.VBR = VbrMode.vbr_off;
        // brate is in kbps; with vbr_off every frame uses this rate.
        flags.brate = BIT_RATE;
        flags.write_id3tag_automatic = false;
        flags.bWriteVbrTag = false;
        lame.lame_init_params(flags);

        short[] pcm = new short[bufferSize / 2];
        int[] samples = new int[pcm.length];
        // Sized as 1.25 times the samples plus 7200 bytes, LAME's worst case for one call: for
        // 1600 samples this is 7200 + 2000 = 9200 bytes.
        byte[] mp3 = new byte[7200 + pcm.length * 5 / 4];
        try {
            audioRecord.startRecording();
            while (mRecording) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read <= 0) {
                    continue;
                }
                // LAME takes 32-bit samples: the 16-bit ones are shifted into the high half.
                for (int i = 0; i < read; i++) {
                    // The short is sign-extended before the shift, so -1 becomes -65536 and 32767
                    // becomes 2147418112.
                    samples[i] = pcm[i] << 16;
                }
                // The same array fills both channel arguments; the returned byte count, which can
                // be zero while LAME buffers, is what gets written.
                output.write(mp3, 0, lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length));
            }
            // Runs after the loop ends to write the frames LAME still holds, so the file ends with
            // the last audio read.
            output.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
        } catch (IOException e) {
            Log.e(TAG, "record", e);
        } finally {
            // Cleanup runs on failure too, so the microphone is freed and the file closed even
            // after a write error.
            audioRecord.stop();
            audioRecord.release();
            lame.lame_close(flags);
            try {
                output.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
    }

    /** LAME with its modules wired to each other. */
    private static Lame newLame() {
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        // lame.enc.psy comes from the Lame built above, so this call has to follow its
        // construction.
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);
        return lame;
    }
}

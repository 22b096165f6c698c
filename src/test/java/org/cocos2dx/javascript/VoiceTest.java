/*
 * Covers the voice features DeviceModule gives the script: entering, muting and leaving a TRTC
 * room, recording to MP3 with the result returned through DeviceModule.onRecordComplete, and
 * playing a Base64 data URI. TRTC calls are read back as log lines under the "TRTCCloud" tag. The
 * microphone is a ShadowAudioRecord source that yields a fixed number of sine samples, and script
 * lines come from AppActivityTest.script(). The last two tests drive RecorderFactory and
 * RecorderMp3 directly. The @After method exits the room, cancels recording and stops audio, so no
 * state carries into the next test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;

import net.lorralin.lib.recorder.Recorder;
import net.lorralin.lib.recorder.RecorderFactory;

import org.cocos2dx.javascript.mp3lame.RecorderMp3;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * The order matters: assertArrayEquals compares it with the permissions requested, in the same
     * order.
     */
    private static final String[] ROOM_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * A complete line is this prefix, the Base64 MP3 and a closing quote and parenthesis; a
     * cancelled record leaves the Base64 part empty.
     */
    private static final String COMPLETE = "DeviceModule.onRecordComplete(\"";

    @After
    public void leaveVoiceStateClean() {
        DeviceModule.exitRoom();
        ChatVoiceMessage.cancelRecord();
        ChatVoiceMessage.stopAudio();
    }

    /** The calls that reached the TRTC stand-in, one a line. */
    private static String trtc() {
        StringBuilder calls = new StringBuilder();
        // Each log message is one call, and newlines between them let tests look for calls that
        // follow each other, such as muteLocalAudio then muteRemoteAudio.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TRTCCloud")) {
            calls.append(item.msg).append('\n');
        }
        return calls.toString();
    }

    /** What the script received after the launch line. */
    private static List<String> afterLaunch() {
        List<String> lines = AppActivityTest.script();
        // Index 0 is the line written at launch, so only lines after it are returned.
        return lines.subList(1, lines.size());
    }

    /** Feeds `samples` of a 440 Hz sine to the microphone, then nothing; returns what is left. */
    private static AtomicInteger feed(final int samples) {
        // The recording thread decrements this and the test thread waits on it, hence an atomic
        // counter.
        final AtomicInteger left = new AtomicInteger(samples);
        final ShadowAudioRecord.AudioRecordSource sine = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read gives at most what is left, so once the samples run out every read
                // returns 0.
                int n = Math.min(size, left.get());
                // t counts the samples already given, so consecutive reads continue one wave. With
                // the 16000 rate in the formula, 16000 samples are one second and 8000 are half a
                // second, at amplitude 8000.
                for (int i = 0, t = samples - left.get(); i < n; i++, t++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000));
                }
                left.addAndGet(-n);
                return n;
            }
        };
        // Every AudioRecord gets the same source; calling feed again replaces it with a fresh
        // counter.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return sine;
            }
        });
        return left;
    }

    private static void waitFor(AtomicInteger left) throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s for the recorder to consume all samples.
        for (int i = 0; i < 500 && left.get() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, left.get());
    }

    /** Non-empty and starting with an MPEG audio frame sync. */
    private static void assertMp3(byte[] data) {
        // 0xFF followed by a byte with its top three bits set is the 11-bit MPEG frame sync; the
        // length check rules out an empty or header-only file.
        assertTrue(data.length > 100 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0);
    }

    /** Starts the app, sets the voice folder and, if asked, grants the recording permissions. */
    private static File voiceDir(boolean granted) {
        AppActivityTest.start();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice");
        // The trailing slash is kept because the folder is passed as a prefix; the tests look for
        // recordings in its "tmp" subfolder.
        DeviceModule.setVoiceDir(dir.getPath() + "/");
        return dir;
    }

    @Test
    public void joinRoomEntersMutesAndLeaves() {
        AppActivityTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ROOM_PERMISSIONS);
        DeviceModule.joinRoom("1234567890123", "user", "sig");
        // A second join while already in the room must not enter again, so enterRoom appears
        // exactly once; the roomId expected above is the last nine digits of "1234567890123".
        DeviceModule.joinRoom("9999999999", "other", "sig");
        DeviceModule.muteAudio(true);
        DeviceModule.muteAudioByUserID("u2", true);
        DeviceModule.exitRoom();

        String calls = trtc();
        assertTrue(calls, calls.contains("enterRoom sdkAppId=0 userId=user roomId=567890123 userSig=sig"));
        assertEquals(calls.indexOf("enterRoom"), calls.lastIndexOf("enterRoom"));
        assertTrue(calls, calls.contains("muteLocalAudio true\nmuteRemoteAudio u2 true\n"));
        assertTrue(calls, calls.contains("\nexitRoom\n"));
    }

    @Test
    public void joinRoomAsksPermissionsThenEntersWhenGranted() {
        AppActivity activity = AppActivityTest.start();
        DeviceModule.joinRoom("1234567890123", "user", "sig");
        // Without permissions, joining only asks for them, and nothing reaches TRTC yet.
        assertEquals(ChatRoom.REQ_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(ROOM_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("", trtc());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ROOM_PERMISSIONS);
        int[] granted = new int[3]; // PERMISSION_GRANTED is 0
        // Delivering the granted result to the activity is what makes it complete the pending
        // join.
        activity.onRequestPermissionsResult(ChatRoom.REQ_PERMISSION_CODE, ROOM_PERMISSIONS, granted);
        assertTrue(trtc(), trtc().contains("roomId=567890123"));
    }

    @Test
    public void recordSendsOneMp3LineAndDeletesTheFile() throws Exception {
        File dir = voiceDir(true);
        AtomicInteger left = feed(16000);
        // isRecorded reports 1 as soon as recording starts; 60 is the limit in seconds, far above
        // this one-second feed.
        DeviceModule.startRecord(60);
        assertEquals(1, DeviceModule.isRecorded());
        // Stopping only after every sample has been read makes the MP3 cover the whole second.
        waitFor(left);
        DeviceModule.stopRecord(false);

        assertEquals(1, afterLaunch().size());
        String line = afterLaunch().get(0);
        // Exactly one line, and no newline inside it, so the Base64 must be written unwrapped.
        assertTrue(line.startsWith(COMPLETE) && line.endsWith("\")") && !line.contains("\n"));
        assertMp3(Base64.decode(line.substring(COMPLETE.length(), line.length() - 2), Base64.DEFAULT));
        // The recording file is deleted once its content has been sent.
        assertEquals(0, new File(dir, "tmp").list().length);
        assertEquals(0, DeviceModule.isRecorded());
    }

    @Test
    public void timerStopsRecordingAfterTheGivenSeconds() throws Exception {
        voiceDir(true);
        // Half a second of sound, then reads of 0; only the one-second timer can end this record.
        feed(8000);
        long begin = System.currentTimeMillis();
        DeviceModule.startRecord(1);
        for (int i = 0; i < 500 && afterLaunch().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, afterLaunch().size());
        // "//" is how Base64 begins when the first byte is 0xFF and the second 0xF0 or above, as
        // in an MP3 frame sync, so the timer also sent a complete MP3.
        assertTrue(afterLaunch().get(0).startsWith(COMPLETE + "//"));
        // 900 ms rather than 1000 leaves room for timer and clock jitter.
        assertTrue(System.currentTimeMillis() - begin >= 900);
        assertEquals(0, DeviceModule.isRecorded());
    }

    @Test
    public void cancelSendsEmptyAndLeavesNoFile() throws Exception {
        File dir = voiceDir(true);
        DeviceModule.startRecord(60);
        // Cancelling sends one empty result; the later stop must send nothing more, so exactly one
        // line remains.
        DeviceModule.stopRecord(true);
        DeviceModule.stopRecord(false);

        assertEquals(Arrays.asList(COMPLETE + "\")"), afterLaunch());
        assertEquals(0, new File(dir, "tmp").list().length);
    }

    @Test
    public void recordWithoutPermissionsOnlyAsks() {
        File dir = voiceDir(false);
        DeviceModule.startRecord(60);

        // Without the recording permissions, only a permission request is made: no recording
        // state, no script line and no tmp folder.
        assertEquals(102, shadowOf(AppActivity.appActivity).getLastRequestedPermission().requestCode);
        assertEquals(0, DeviceModule.isRecorded());
        assertTrue(afterLaunch().isEmpty());
        assertFalse(new File(dir, "tmp").exists());
    }

    @Test
    public void playAudioPlaysTheDataUriAndStopReleasesIt() throws Exception {
        AppActivityTest.start();
        // This text is Base64-encoded once more before playAudio, which must decode it back to
        // build the data URI registered below.
        String mp3 = "//MYxAAAAANIAAAAAA==";
        // Registers the exact data URI that playAudio is expected to build, with a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("data:audio/mp3;base64," + mp3)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player that DeviceModule creates, since the test has no other
        // handle on it.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });

        DeviceModule.playAudio(Base64.encodeToString(mp3.getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        DeviceModule.stopAudio();
        // END means the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void recorderFactoryGivesAacOrMp3() throws Exception {
        RecorderFactory factory = new RecorderFactory();
        Recorder aac = factory.newRecorder("AAC");
        // The AAC recorder exposes no MediaRecorder, so reflection reads its private "recorder"
        // field to inspect the source, format and encoder.
        Field field = aac.getClass().getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder media = shadowOf((MediaRecorder) field.get(aac));
        aac.prepare(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.aac"));
        aac.start();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, media.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AAC_ADTS, media.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, media.getAudioEncoder());
        aac.stop();
        aac.release();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());

        // "MP3" gives RecorderMp3, while any other name, such as "OGG", falls back to the AAC
        // recorder's class.
        assertSame(RecorderMp3.class, factory.newRecorder("MP3").getClass());
        assertSame(aac.getClass(), factory.newRecorder("OGG").getClass());
    }

    @Test
    public void mp3RecorderIsReusableAndStopIsHarmless() throws Exception {
        RecorderMp3 recorder = new RecorderMp3();
        // Stopping before any prepare must not throw and leaves isRecorded false.
        recorder.stop();
        assertFalse(recorder.isRecorded());
        // Two takes on one instance show that it can be prepared again after stop; each take gets
        // its own 8000-sample feed and file.
        for (int take = 0; take < 2; take++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), take + ".mp3");
            AtomicInteger left = feed(8000);
            recorder.prepare(file);
            recorder.start();
            assertTrue(recorder.isRecorded());
            waitFor(left);
            recorder.stop();
            assertFalse(recorder.isRecorded());
            assertMp3(Files.readAllBytes(file.toPath()));
        }
    }
}

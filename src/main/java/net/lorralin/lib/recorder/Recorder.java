/*
 * Common contract for audio recorders: prepare on a file, then start, stop and release.
 */
package net.lorralin.lib.recorder;

import androidx.annotation.Keep;

import java.io.File;
import java.io.IOException;

@Keep
public interface Recorder {

    void prepare(File file) throws IOException;

    void release();

    void start();

    void stop();

}

/*
 * Model strings accepted by RecorderFactory. SOURCE retention keeps this annotation out of the
 * compiled classes.
 */
package net.lorralin.lib.recorder;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface RecorderModel {

    String RECORDER_MODEL_AAC = "AAC";

    String RECORDER_MODEL_MP3 = "MP3";

}

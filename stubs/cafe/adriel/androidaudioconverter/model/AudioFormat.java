/*
 * Stand-in for the AndroidAudioConverter library's formats (see AndroidAudioConverter).
 */
package cafe.adriel.androidaudioconverter.model;

import java.util.Locale;

public enum AudioFormat {
    AAC;

    /**
     * The file extension, which also tells ffmpeg the output format.
     */
    public String getFormat() {
        return name().toLowerCase(Locale.ROOT);
    }
}

/*
 * Stand-in for the AndroidAudioConverter library, which no registry here serves: a small working
 * replacement that hands the conversion to ffmpeg on the PATH (Debian's ffmpeg) and writes the
 * result beside the input, with the format's extension.
 */
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Converts in the calling thread, then calls onSuccess with the new file, or onFailure.
     */
    public void convert() {
        String name = audioFile.getName();
        int dot = name.lastIndexOf('.');
        File converted = new File(audioFile.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + "." + format.getFormat());
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", audioFile.getPath(), converted.getPath())
                    .redirectErrorStream(true).start();
            String output = new String(ffmpeg.getInputStream().readAllBytes());
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg could not convert " + audioFile + ": " + output);
            }
            callback.onSuccess(converted);
        } catch (IOException | InterruptedException e) {
            callback.onFailure(e);
        }
    }
}

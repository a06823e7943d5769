/*
 * Stand-in for the AndroidAudioConverter library's callback (see AndroidAudioConverter).
 */
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}

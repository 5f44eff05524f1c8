/* Stand-in for the unserved AndroidAudioConverter (com.github.adrielcafe:AndroidAudioConverter): only the members this project calls. */
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import java.io.File;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

/**
 * There is no audio encoder in this build. load has nothing to load and reports success;
 * convert reports onFailure with an exception that says why, and leaves the source file as it is.
 */
public class AndroidAudioConverter {
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File originalFile) {
        this.audioFile = originalFile;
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

    public void convert() {
        callback.onFailure(new UnsupportedOperationException(
                "No audio encoder in this build: cannot convert " + audioFile + " to " + format));
    }
}

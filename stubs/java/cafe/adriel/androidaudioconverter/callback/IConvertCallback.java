/* Stand-in for the unserved AndroidAudioConverter (com.github.adrielcafe:AndroidAudioConverter): only the members this project calls. */
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

/**
 * Result of AndroidAudioConverter.convert.
 */
public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}

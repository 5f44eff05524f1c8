/* Stand-in for the unserved AndroidAudioConverter (com.github.adrielcafe:AndroidAudioConverter): only the members this project calls. */
package cafe.adriel.androidaudioconverter.callback;

/**
 * Result of AndroidAudioConverter.load.
 */
public interface ILoadCallback {

    void onSuccess();

    void onFailure(Exception error);
}

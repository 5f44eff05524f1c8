/* Stand-in for the unserved AndroidAudioConverter (com.github.adrielcafe:AndroidAudioConverter): only the members this project calls. */
package cafe.adriel.androidaudioconverter.model;

/**
 * Target formats of a conversion.
 */
public enum AudioFormat {
    MP3
}

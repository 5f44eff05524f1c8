/* Stand-in for the desugar runtime class ThrowableExtension (added by the Android build's desugar step): only the member this project calls. */
package com.google.devtools.build.android.desugar.runtime;

/**
 * Prints a throwable's stack trace, as Throwable.printStackTrace() does on the running JVM.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

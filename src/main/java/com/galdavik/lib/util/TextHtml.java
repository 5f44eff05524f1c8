/*
 * Parses HTML into styled text, choosing the API 24 call with FROM_HTML_MODE_LEGACY, which behaves
 * like the older single-argument call.
 */
package com.galdavik.lib.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML 文本转换
 */
public class TextHtml {

    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }
}

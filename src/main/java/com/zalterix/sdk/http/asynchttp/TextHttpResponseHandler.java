/*
 * Gives AsyncHttpResponseHandler no-op success and failure callbacks, plus static helpers that
 * turn response bytes into text. getResponseString decodes with a charset, drops a leading
 * byte-order mark, then hands the text to stringFilter, which maps full-width punctuation to ASCII
 * and rewrites some markup.
 */
package com.zalterix.sdk.http.asynchttp;

import android.text.TextUtils;

import com.zalterix.sdk.logger.Log;

import java.io.UnsupportedEncodingException;

/**
 * Used to intercept and handle the text responses from requests made using {@link HttpNewUtil}.
 */
@Deprecated
public class TextHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String LOG_TAG = "TextHttpResponseHandler";

    /**
     * A decoded string starting with this character loses it before filtering.
     */
    public static final String UTF8_BOM = "\uFEFF";
    public static final String DEFAULT_CHARSET = "UTF-8";


    /**
     * Does nothing; subclasses override the callbacks they need.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    /**
     * Null bytes give null, because stringFilter maps null or empty text to null; an unknown
     * charset is logged and also gives null.
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            String toReturn = (stringBytes == null) ? null : new String(stringBytes, charset);
            if (toReturn != null && toReturn.startsWith(UTF8_BOM)) {
                return stringFilter(toReturn.substring(1));
            }
            return stringFilter(toReturn);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Encoding response into string failed", e);
            return null;
        }
    }

    /**
     * Null or empty input returns null, not an empty string.
     */
    public static String stringFilter(String text) {
        // Each pattern is a regex applied in order. "[img]" followed by a literal
        // backslash-r-backslash-n is removed before plain "[img]", so the longer form disappears
        // whole instead of leaving its line break. Line breaks and br or p tags become a literal
        // backslash-n. "&gt;?" matches "&gt" with or without the semicolon.
        return TextUtils.isEmpty(text) ? null : text.replaceAll("｀", "`")
                .replaceAll("～", "~")
                .replaceAll("！", "!")
                .replaceAll("＃", "#")
                .replaceAll("％", "%")
                .replaceAll("（", "(")
                .replaceAll("）", ")")
                .replaceAll("－", "-")
                .replaceAll("——", "__")
                .replaceAll("＋", "+")
                .replaceAll("【", "[")
                .replaceAll("】", "]")
                .replaceAll("［", "[")
                .replaceAll("］", "]")
                .replaceAll("｛", "{")
                .replaceAll("｝", "}")
                .replaceAll("｜", "|")
                .replaceAll("；", ";")
                .replaceAll("：", ":")
                .replaceAll("‘", "'")
                .replaceAll("’", "'")
                .replaceAll("，", ",")
                .replaceAll("《", "<")
                .replaceAll("。", ".")
                .replaceAll("》", ">")
                .replaceAll("／", "/")
                .replaceAll("？", "?")
                .replaceAll("\\[img\\]\\\\r\\\\n", "")
                .replaceAll("\\[img\\]", "")
                .replaceAll("\\\\\\\\r\\\\\\\\n", "\\\\n")
                .replaceAll("\\\\r\\\\n", "\\\\n")
                .replaceAll("<br>", "\\\\n")
                .replaceAll("<br/>", "\\\\n")
                .replaceAll("<br />", "\\\\n")
                .replaceAll("</p>", "\\\\n")
                .replaceAll("<p>", "\\\\n")
                .replaceAll("&#39;", "'")
                .replaceAll("&gt;?", ">");
    }

}

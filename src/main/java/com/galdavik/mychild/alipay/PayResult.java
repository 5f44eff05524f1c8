/*
 * Splits a payment result string into key={value} segments and keeps the resultStatus and result
 * values. Other keys such as memo are ignored, and an empty or null input leaves both getters
 * returning null.
 */
package com.galdavik.mychild.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay() 返回的结果串，形如
 * {@code resultStatus={9000};memo={};result={...}}：各段以 ";" 分隔，值在 "{}" 里。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中。
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // 只在花括号外的 ";" 处分段，result 里的 JSON 可以含有 ";"
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= rawResult.length(); i++) {
            // A ';' assumed after the last character flushes the final segment, which has no
            // trailing separator.
            char c = i < rawResult.length() ? rawResult.charAt(i) : ';';
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == ';' && depth <= 0) {
                readSegment(rawResult.substring(start, i));
                start = i + 1;
                // Depth is reset at every split, so an extra '}' cannot affect later segments.
                depth = 0;
            }
        }
    }

    private void readSegment(String segment) {
        int open = segment.indexOf("={");
        int close = segment.lastIndexOf('}');
        if (open < 0 || close < open) {
            return;
        }
        String key = segment.substring(0, open).trim();
        // The value runs from after "={" to the last '}': "result={a;b}" gives key "result" and
        // value "a;b".
        String value = segment.substring(open + 2, close);
        if ("resultStatus".equals(key)) {
            resultStatus = value;
        } else if ("result".equals(key)) {
            result = value;
        }
    }

    /**
     * 支付状态码，如 "9000"
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 同步返回需要验证的信息
     */
    public String getResult() {
        return result;
    }
}

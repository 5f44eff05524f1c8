/*
 * Generic callback for a request: onSuccess receives the result, while onFailure receives the OSS
 * client exception and service exception.
 */
package com.galdavik.lib.myinterface;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<Request, Result> {
    void onSuccess(Request request, Result result);

    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}

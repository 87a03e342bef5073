/*
 * Callback passed to SdkHttpTask.doGet: onResponse gets the reply text, onCancelled signals
 * cancellation.
 */
package com.evranex.lztb.wxapi;

public interface SdkHttpListener {
    public void onResponse(String response);

    public void onCancelled();
}

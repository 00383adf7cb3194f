/* Stand-in for the Easemob chat SDK, which can't be had: told how a login or a send went (see EMChatManager). */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

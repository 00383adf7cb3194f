/*
 * Callback given the code and message when an upload is not successful.
 */
package com.norberen.jiayu.asynctask.http;

public interface ImageUploadErrorResponse{
    void errorResponse(int code, String msg);

}

/*
 * Callback given the code, the message and the reply's data string as imgId.
 */
package com.norberen.jiayu.asynctask.http;

public interface ImageUploadSuccessResponse{
    void successResponse(int code, String msg, String imgId);
}

/*
 * Plain holder for one request's outcome: the HTTP status and reason, the server's JSON code,
 * message and payload text, and a default user-facing error message.
 */
package com.norberen.jiayuclient.network;

public class JiaYuHttpResponse {
    public int code;

    public int httpCode;

    public String httpMessage = "网络错误，请稍后重试";

    public String message;

    public String response;

    @Override
    public String toString() {
        return "JiaYuHttpResponse{" +
                "code=" + code +
                ", httpCode=" + httpCode +
                ", httpMessage='" + httpMessage + '\'' +
                ", message='" + message + '\'' +
                ", response='" + response + '\'' +
                '}';
    }
}

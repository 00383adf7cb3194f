/* Stand-in for the Baidu LBS key check, which can't be had: told the check's result (0 = passed). */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
    void onAuthResult(int status, String message);
}

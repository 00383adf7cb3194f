/*
 * Holds the fields of a bank card request as public fields and builds one from a JSON string with
 * Gson. Gson matches JSON keys to field names, so keys such as card_no and new_session_id must
 * keep their exact spelling.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;

public class AOCBankCardModel implements Serializable {

    public enum Action {
        edit
        ,add
        ,reset
    }
    /**操作类型，add/edit/reset*/
    public Action action;
    /**银行名称*/
    public String bank;
    /**持卡人手机号*/
    public String bank_mobile;
    /**银行类别*/
    public String bank_type;
    /**银行卡号*/
    public String card_no;
    /**验证码短信*/
    public String code;
    /**身份证*/
    public String identity_card;
    /**持卡人姓名*/
    public String name;
    //重置密码的操作
    public String new_bank_mobile;
    /**重置密码session_id*/
    public String new_session_id;
    /**重置密码验证码*/
    public String new_verify_code;
    public String session_id;
    /**验证码*/
    public String verify_code;
    /**
     * Returns null for null or empty input. Gson leaves action null when the JSON value is not
     * edit, add or reset.
     */
    public static AOCBankCardModel fromJsonModel(String jsonObject){
        AOCBankCardModel model;
        model = new Gson().fromJson(jsonObject,AOCBankCardModel.class);
        return model;
    }
}

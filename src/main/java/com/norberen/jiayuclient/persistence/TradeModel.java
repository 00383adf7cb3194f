/*
 * Plain record of a trade: id, title, both types, price and addtime, all as strings.
 */
package com.norberen.jiayuclient.persistence;

public class TradeModel {
    public String resource_type;
    public String trade_type;
    public String price;
    public String addtime;
    public String id;
    public String title;
}

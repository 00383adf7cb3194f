/*
 * Holds one job list row: status, title, time, quote count, distance, requester, car, price,
 * service and an integer gift_count.
 */
package com.norberen.jiayuclient.persistence;

public class JobModel {
	public String id;
	public String demand_status;//需求状态（0：预约中，1：服务中，2：已完成，3：以取消，5：以删除，6：已跳过）
	public String title;//服务名称
	public String addtime;//时间
	public String offer_price_num;//已报价人数
	public String distance;//距离
    public String reach_time;
    public String header;//头像
    public String nick_name;//昵称
    public String cart;//车型
    public String price;//报价
    public String service_name;
    public String member_id;
    public int gift_count;
}

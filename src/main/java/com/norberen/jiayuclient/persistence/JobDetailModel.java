/*
 * Holds one job's full details: status, distance, requester, text and voice description, pictures,
 * car model, requirement subjects, gift items and remarks. Every scalar is kept as a string.
 */
package com.norberen.jiayuclient.persistence;

import java.util.List;

public class JobDetailModel {
    public String id;
    public String demand_status;
    public String distance;
    public String reach_time;
    public String header;
    public String nick_name;
    public String jid;
    public String description;//用户描述
    public String voice_second;//录音时长
    public List<PictureItemModel> pics;
    public String cart_model;
    public List<RequirementSubjectModel> list;
    public List<SubjectCategoryModel.SubjectCategoryItemModel> gift;
    public String merchant_remark;
    public String publish;
}

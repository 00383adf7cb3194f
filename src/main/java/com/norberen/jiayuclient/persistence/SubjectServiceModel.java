/*
 * Plain record of a service's name, timeout, star, intro and its list of picture entries.
 */
package com.norberen.jiayuclient.persistence;

import java.util.List;

public class SubjectServiceModel {
    public String service_name;
    public String timeout;
    public List<PictureItemModel> pics;
    public String star;
    public String intro;

}

/*
 * Models a category that owns a list of child items, each with its own id, parent id, price and
 * flags; both levels are Serializable.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectCategoryModel implements Serializable {
    public String id;
    public String name;
    public String pid;
    /**
     * Starts as an empty list, so callers can iterate or add to it before any data is filled in.
     */
    public List<SubjectCategoryItemModel> child = new ArrayList<SubjectCategoryItemModel>();

    /**
     * As a non-static inner class, each item holds a reference to an enclosing category; its hide
     * flag is a boolean while the other flags are strings.
     */
    public class SubjectCategoryItemModel implements Serializable {
        public String id;
        public String starts;
        public String name;
        public String pid;
        public String price;
        public String is_server;
        public String own;
        public boolean hide;
        public String time;

    }
}

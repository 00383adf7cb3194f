/*
 * Pairs a category id with its name, both kept as strings.
 */
package com.norberen.jiayuclient.persistence;

public class ShopCategoryModel {
    public String id;
    public String name;
}

/*
 * Describes a photo by integer id, name, path and the thumbnial string; it is Serializable, and
 * toString lists all four fields, quoting the three strings.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class SimplePhotoModel implements Serializable{
    public int id;
    public String name;
    public String path;
    public String thumbnial;

    @Override
    public String toString() {
        return "SimplePhotoModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", thumbnial='" + thumbnial + '\'' +
                '}';
    }
}

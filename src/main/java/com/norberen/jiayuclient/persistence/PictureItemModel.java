/*
 * Holds a picture entry's two string fields, filled by Gson; it is Serializable, and toString
 * prints both fields with their names.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class PictureItemModel  implements Serializable {
    public String hs;
    public String hb;

    @Override
    public String toString() {
        return "PictureItemModel{" +
                "hs='" + hs + '\'' +
                ", hb='" + hb + '\'' +
                '}';
    }
}

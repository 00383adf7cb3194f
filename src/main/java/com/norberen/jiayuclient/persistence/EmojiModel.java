/*
 * Maps an emoji's numeric id to its name and path.
 */
package com.norberen.jiayuclient.persistence;

public class EmojiModel {
    public int id;
    public String name;
    public String path;
}

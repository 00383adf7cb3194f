/*
 * Serializable city entry with code, name and abbr, plus the integer fields engine, engineno,
 * classa and classno.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class JuHeCityModel implements Serializable {
    public String city_code;
    public String city_name;
    public String abbr;
    public int engine;
    public int engineno;
    public int classa;
    public int classno;
}

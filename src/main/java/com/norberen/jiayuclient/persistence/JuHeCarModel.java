/*
 * Serializable car record with hphm, classno and engineno strings, city, last query time, and
 * integer totals total_fen, total_money and count.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class JuHeCarModel implements Serializable {
    public String hphm;
    public String classno;
    public String engineno;
    public String city;
    public String city_name;
    public String last_query_time;
    public int total_fen;
    public int total_money;
    public int count;
}

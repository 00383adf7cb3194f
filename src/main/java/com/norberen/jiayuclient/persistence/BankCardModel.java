/*
 * Serializable holder for a bank card's id, bank type, bound mobile and card number.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;

public class BankCardModel implements Serializable {
    public String id;
    public String bank_type;
    public String bank_mobile;
    public String card_no;
}

/*
 * Groups the goods chosen from one merchant. items starts as an empty list, so callers can add to
 * it without a null check.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartItemModel implements Serializable{
	public MerchantModel merchant;
	public List<GoodsItemModel> items=new ArrayList<GoodsItemModel>();
}

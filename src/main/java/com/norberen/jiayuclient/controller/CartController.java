/*
 * Keeps a local shopping cart in the app database across three tables: jiayu_goods holds goods
 * rows keyed by id and merchant id mId, jiayu_cart holds (mId, itemId) pairs, and merchant rows
 * live in jiayu_merchant_map, written through MerchantController. Adding to the cart first makes
 * sure the merchant and goods rows exist, so that reading the cart can join each pair back to full
 * merchant and goods data, grouped by merchant. Totals come from a single SQL join of cart and
 * goods. All access goes through the DBHelper singleton, and each cursor is closed before
 * returning.
 */
package com.norberen.jiayuclient.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norberen.jiayuclient.persistence.CartItemModel;
import com.norberen.jiayuclient.persistence.DBHelper;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CartController {

	private static CartController mCartController;

	public static List<CartItemModel> cartItems = new ArrayList<CartItemModel>();

	private CartController() {
	}

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static CartController getInstance() {
		if (mCartController == null) {
			synchronized (MerchantController.class) {
				mCartController = new CartController();
			}
		}
		return mCartController;
	}

	// ======================= GOODS =============================

	public List<GoodsItemModel> getAllGoods(Context context) {
		List<GoodsItemModel> items = new ArrayList<GoodsItemModel>();
		String sql = "select * from jiayu_goods";
		Cursor cursor = DBHelper.getInstance(context).rawQuery(sql);
		// An empty table leaves moveToFirst false, and the method returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				GoodsItemModel item = new GoodsItemModel();
				String private_id = DBHelper.getCursorString(cursor, "id");
				String name = DBHelper.getCursorString(cursor, "name");
				String intro = DBHelper.getCursorString(cursor, "intro");
				String temp_price = DBHelper.getCursorString(cursor, "price");
				// Price is stored as text and parsed here; a non-numeric value makes
				// Double.valueOf throw NumberFormatException and aborts the whole read.
				Double price = Double.valueOf(temp_price);
				item.server_id = private_id;
				item.name = name;
				item.intro = intro;
				item.price = price;
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return items;
	}

	public List<GoodsItemModel> getGoodsInfoByMerchantId(Context context,
			String merchantId) {
		List<GoodsItemModel> items = new ArrayList<GoodsItemModel>();
		// Uses the same row mapping as getAllGoods, limited to goods whose mId equals the given
		// merchant id.
		Cursor cursor = DBHelper.getInstance(context).select("jiayu_goods",
				null, "mId=?", new String[] { merchantId }, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				GoodsItemModel item = new GoodsItemModel();
				String private_id = DBHelper.getCursorString(cursor, "id");
				String name = DBHelper.getCursorString(cursor, "name");
				String intro = DBHelper.getCursorString(cursor, "intro");
				String temp_price = DBHelper.getCursorString(cursor, "price");
				Double price = Double.valueOf(temp_price);
				item.server_id = private_id;
				item.name = name;
				item.intro = intro;
				item.price = price;
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return items;
	}

	/**
	 * 插入商家的商品信息
	 * 
	 * @param context
	 *            上下文
	 * @param mGoodsItem
	 *            商品model实体类
	 * @param merchantId
	 *            商家
	 */
	protected boolean insertGoods(Context context, GoodsItemModel mGoodsItem,
			String merchantId) {
		ContentValues values = new ContentValues();
		values.put("id", mGoodsItem.server_id);
		values.put("name", mGoodsItem.name);
		values.put("intro", mGoodsItem.intro);
		values.put("price", mGoodsItem.price);
		values.put("mId", merchantId);
		long count = DBHelper.getInstance(context).insert("jiayu_goods", values);

		// Success is judged only by a positive value from DBHelper.insert.
		return count > 0 ? true : false;

	}

	/**
	 * 检查商品信息是否已经存在于数据库中，如果没有，创建信息
	 * 
	 * @param context
	 *            上下文
	 * @param mGoodsItem
	 *            商品model实体
	 * @param merchantId
	 *            商家
	 */
	public boolean insertGoodsInfoIfNotExist(Context context,
			GoodsItemModel mGoodsItem, String merchantId) {
		// Goods without a server id are never stored. False here means the goods were skipped, as
		// it does for an existing row below, so callers cannot tell either case from a failed
		// insert.
		if (StringUtils.isEmpty(mGoodsItem.server_id)) {
			return false;
		}
		if (checkIfGoodsInfoExist(context, merchantId, mGoodsItem.server_id)) {
			return false;
		} else {
			return insertGoods(context, mGoodsItem, merchantId);
		}

	}

	/**
	 * 更新商品信息
	 * 
	 * @param context
	 * @param mGoodsItem
	 */
	public boolean updateGoodsInfo(Context context, GoodsItemModel mGoodsItem,
			String goodsId) {
		boolean ret = false;
		// goodsId is matched against the mId column, so it must carry the merchant id. The row's
		// mId is not among the values and stays as it was, and nothing is written when no matching
		// row exists.
		if (mGoodsItem != null && mGoodsItem.server_id != null) {
			if (checkIfGoodsInfoExist(context, goodsId, mGoodsItem.server_id)) {
				ContentValues values = new ContentValues();
				values.put("id", mGoodsItem.server_id);
				values.put("name", mGoodsItem.name);
				values.put("intro", mGoodsItem.intro);
				values.put("price", mGoodsItem.price);
				ret = DBHelper.getInstance(context).update("jiayu_goods",
						values, "id=? and mId=?",
						new String[] { mGoodsItem.server_id, goodsId });
			}
		}

		return ret;

	}

	/**
	 * 检查商品信息是否已经存在
	 * 
	 * @param context
	 *            上下文
	 * @param merchantId
	 *            商家id
	 * @param goodsId
	 *            商品id
	 * @return
	 */
	protected boolean checkIfGoodsInfoExist(Context context, String merchantId,
			String goodsId) {
		boolean ret;
		// In SQLite, "id is ?" compares like = but also treats two NULLs as equal.
		Cursor cursor = DBHelper.getInstance(context).select("jiayu_goods",
				null, "mId=? and id is ?", new String[] { merchantId, goodsId },
				null, null, null, null);
		ret = cursor.getCount() > 0;
		DebugUtil.o("cursor.getCount()        " + cursor.getCount() + "|"
				+ merchantId + "|" + goodsId);
		cursor.close();
		return ret;
	}

	/**
	 * 删除商品信息
	 * 
	 * @param context
	 * @param gid
	 * @param mid
	 */
	public boolean deleteGoodsInfo(Context context, String gid, String mid) {
		return DBHelper.getInstance(context).delete("jiayu_goods",
				"id=? and mId=?", new String[] { gid, mid });
	}

	/**
	 * 插入一条新的购物车条目
	 * 
	 * @param context
	 *            上下文
	 * @param mMerchantItem
	 *            商家信息
	 * @param mGoodsItem
	 *            商品信息
	 */
	public boolean insertNewCartItem(Context context,
			MerchantModel mMerchantItem, GoodsItemModel mGoodsItem) {
		boolean result = false;
		// A pair already in the cart is left alone and the method returns false, so this path
		// keeps at most one cart row per goods and merchant.
		if (!checkIfCartItemExist(context, mGoodsItem.server_id,
				mMerchantItem.merchant_id)) {
			// Merchant and goods rows are saved before the cart row so that getCartItems can find
			// them later; the outcome of both calls is ignored.
			MerchantController.getInstance().dbInsertMerchantInfoIfNotExist(
					context, mMerchantItem);
			insertGoodsInfoIfNotExist(context, mGoodsItem,
					mMerchantItem.merchant_id);
			ContentValues values = new ContentValues();
			values.put("mId", mMerchantItem.merchant_id);
			values.put("itemId", mGoodsItem.server_id);
			long count = DBHelper.getInstance(context)
					.insert("jiayu_cart", values);

			result = count > 0 ? true : false;
		}
		return result;

	}

	/**
	 * 获取购物车列表
	 * 
	 * @param context
	 *            上下文
	 */
	public List<CartItemModel> getCartItems(Context context) {
		// select merchant info and goods info
		List<CartItemModel> list = new ArrayList<CartItemModel>();
		Cursor cursor = DBHelper.getInstance(context).rawQuery(
				"select * from jiayu_cart");
		if (cursor.moveToFirst()) {
			do {
				String mId = DBHelper.getCursorString(cursor, "mId");
				String itemId = DBHelper.getCursorString(cursor, "itemId");
				CartItemModel cartItem = new CartItemModel();
				MerchantModel merchant = new MerchantModel();
				// One merchant query and one goods query run for each cart row. If either row is
				// missing, an empty MerchantModel or GoodsItemModel takes its place.
				Cursor cursor2 = DBHelper.getInstance(context).select(
						"jiayu_merchant_map", null, "id=?",
						new String[] { mId }, null, null, null, null);
				if (cursor2.moveToFirst()) {
					String id = DBHelper.getCursorString(cursor2, "id");
					String distance = DBHelper.getCursorString(cursor2,
							"distance");
					String header = DBHelper.getCursorString(cursor2, "header");
					String name = DBHelper.getCursorString(cursor2, "name");
					String latitude = DBHelper.getCursorString(cursor2, "lat");
					String longitude = DBHelper.getCursorString(cursor2, "lon");
					String address = DBHelper.getCursorString(cursor2,
							"address");
					merchant.merchant_id = id;
					merchant.distance = distance;
					merchant.header = header;
					merchant.merchant_name = name;
					merchant.latitude = latitude;
					merchant.longitude = longitude;
					merchant.address = address;

				}
				cursor2.close();
				cartItem.merchant = merchant;

				GoodsItemModel itemModel = new GoodsItemModel();
				Cursor cursorItem = DBHelper.getInstance(context).select(
						"jiayu_goods", null, "mId=? and id=?",
						new String[] { mId, itemId }, null, null, null, null);
				if (cursorItem.moveToFirst()) {
					String server_id = DBHelper
							.getCursorString(cursorItem, "id");
					String name = DBHelper.getCursorString(cursorItem, "name");
					String intro = DBHelper.getCursorString(cursorItem, "intro");
					String temp_price = DBHelper.getCursorString(cursorItem,
							"price");
					Double price = Double.valueOf(temp_price);
					itemModel.server_id = server_id;
					itemModel.name = name;
					itemModel.intro = intro;
					itemModel.price = price;

				}
				cursorItem.close();

				cartItem.items.add(itemModel);
				boolean isStored = false;

				// Groups by merchant: cart rows (m1,g1), (m2,g5), (m1,g2) end as m1 with [g1,g2]
				// and m2 with [g5]. A new entry is added only when no existing entry matched, and
				// entries keep the order in which merchants first appear.
				for (int i = 0; i < list.size(); i++) {
					// 存在一个商家的多个商品
					if (list.get(i).merchant.merchant_id.equals(mId)) {
						list.get(i).items.add(itemModel);
						isStored = true;
					}
				}

				if (!isStored) {
					list.add(cartItem);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;

	}

	public boolean deleteCartItem(Context context, String mid, String itemId) {
		return DBHelper.getInstance(context).delete("jiayu_cart",
				"mId=? and itemId=?", new String[] { mid, itemId });
	}

	/**
	 * Takes the goods id first and the merchant id second, the reverse of deleteCartItem's
	 * argument order.
	 */
	protected boolean checkIfCartItemExist(Context context, String server_id,
			String merchant_id) {
		boolean ret;
		Cursor cursor = DBHelper.getInstance(context).select("jiayu_cart",
				null, "itemId=? and mId=?",
				new String[] { server_id, merchant_id }, null, null, null, null);
		ret = cursor.getCount() > 0;
		cursor.close();
		return ret;
	}

	public double[] getCartNumNPrice(Context context) {
		// Index 0 is the total price and index 1 the number of distinct goods; both stay 0 if no
		// row comes back.
		double[] result = { 0, 0 };
		// Left-joins each cart row to its goods row on both itemId and mId. sum(price) skips cart
		// rows with no goods row, while count(distinct itemId) still counts them, and a goods id
		// shared by two merchants is counted once. For example, cart goods priced 10.0 and 5.5
		// give {15.5, 2}.
		Cursor cursor = DBHelper
				.getInstance(context)
				.rawQuery(
						"select sum(price)as sum,count(distinct itemId)as count from jiayu_cart left join (select * from jiayu_goods) temp on jiayu_cart.itemId = temp.id and jiayu_cart.mId = temp.mId;");
		if (cursor.moveToFirst()) {
			// For an empty cart the aggregate sum is SQL NULL, so an empty column value keeps the
			// total at 0 instead of being parsed.
			if (!StringUtils.isEmpty(DBHelper.getCursorString(cursor, "sum"))) {

				result[0] = Double.valueOf(DBHelper
						.getCursorString(cursor, "sum"));

			} else {
				result[0] = 0;
			}

			if (!StringUtils.isEmpty(DBHelper.getCursorString(cursor, "count"))) {
				result[1] = Double.valueOf(DBHelper.getCursorString(cursor,
						"count"));

			} else {
				result[1] = 0;
			}

		}
		cursor.close();
		return result;

	}
}

/*
 * Holds one review with its author, text, star rating, service, timing, price and attached
 * pictures. star and price are kept as strings.
 */
package com.norberen.jiayuclient.persistence;

import java.util.List;

public class CommentModel {
		public String nick_name;
		public String content;
		public String name;
		public String id;
		public String intro;
		public String star;
		public String service_name;//服务内容
		public String bidding_id;//招领ID 结算的时候用，商家评论的时候 不用传输
		public String time;
        public String timeout;//服务时效
        public String addtime;
        public String price;
	public List<PictureItemModel> pics;
}

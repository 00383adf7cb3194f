/*
 * Shows one merchant's detail page. onCreate reads the merchant id from the launching intent and
 * then sends two POST requests through the shared Volley queue: one for the merchant profile and
 * one for the first page of comments. infoListener fills the header image, name, address, intro,
 * service names, three rating bars and an image table. evaListListener builds or extends
 * commentList, which CommentAdapter renders; each comment's pictures go into a GridCommentAdapter.
 * Paging runs through pagerCount and mHandler, favouriting through collect() and collectListener,
 * and the single ProgressDialog field pd is shared by all the requests that show or dismiss it.
 */
package com.norberen.jiayu.activity.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MerDetailComment;
import com.norberen.jiayu.activity.data_model.MerchantDetail;
import com.norberen.jiayu.activity.data_model.MerchantServiceItem;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.order.InflateImageTableLayout;
import com.norberen.jiayu.activity.order.OnGetPicIdListenner;
import com.norberen.jiayu.activity.question_and_answer.ListViewUtils;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, call, collect and footer refresh views, and
 * onClick dispatches on the clicked view's id.
 */
public class NewMerchantDetailActivity extends ActionBarActivity implements
		View.OnClickListener {
	Button btBack;
	Button btCollect;
	CircleImageView imageView;
	TextView tvMerName;
	TextView tvAdress;
	TextView tvIntroduce;
	TextView tvServeritem;
	ImageButton refresh;
	Button btCall;
	RatingBar MerQuantity;
	RatingBar MerEnvirenm;
	RatingBar MerAltitude;
	ListView evaListView;
	CommentAdapter adapter;
	MyApplication application;
	/**
	 * Merchant id taken from the "mId" intent extra; it is sent as merchant_id for the profile and
	 * comment requests and as obj_id for the favourite request. getStringExtra returns null when
	 * the extra is absent, so this can become null.
	 */
	String mId = "";
	/**
	 * Footer row holding the refresh button that loads the next comment page; it is hidden once no
	 * further comments are expected.
	 */
	private View moreView;
	ScrollView sv;
	/**
	 * Built by infoListener by prefixing each service name with "、"; the first character is then
	 * cut off for display.
	 */
	String serviceNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_newmerchant_detail);
		ActionBar actionBar = getSupportActionBar();
		// The action bar is hidden because the layout supplies its own back and collect buttons.
		actionBar.hide();
		mId = this.getIntent().getStringExtra("mId");
		application = (MyApplication) getApplication();

		// initView must run before the two requests are sent, because their listeners write into
		// the views it looks up; the two responses may arrive in either order.
		initView();
		getMDetail();
		getMDetailEvaList();
	}

	private void initView() {
		btBack = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MInfo_back);
		btCollect = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MInfo_collect);
		imageView = (CircleImageView) findViewById(com.norberen.jiayuclient.R.id.ci_MerDetail_MHeader);
		tvMerName = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_MerDetail_MName);
		tvAdress = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_MerDetail_adress);
		tvIntroduce = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_Mer_introduce);
		tvServeritem = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_Merserver_item);
		refresh = (ImageButton) findViewById(com.norberen.jiayuclient.R.id.ib_foot_refresh);
		btCall = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MDetail_MPhone);
		MerQuantity = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_MerDetail_quantity);
		MerEnvirenm = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_MerDetail_envirenm);
		MerAltitude = (RatingBar) findViewById(com.norberen.jiayuclient.R.id.rb_MerDetail_Altitude);
		evaListView = (ListView) findViewById(com.norberen.jiayuclient.R.id.list_evaluate_info);
		moreView = findViewById(com.norberen.jiayuclient.R.id.rl_MerDetail_foot);
		sv = (ScrollView) findViewById(com.norberen.jiayuclient.R.id.sv_body);
		// Starts the page at the top of the scroll view.
		sv.smoothScrollTo(0, 0);
		btBack.setOnClickListener(this);
		btCall.setOnClickListener(this);
		btCollect.setOnClickListener(this);
		refresh.setOnClickListener(this);
		// tlImgItem is declared further down with the other picture fields and is filled with
		// merchant images by infoListener.
		tlImgItem = (TableLayout) findViewById(com.norberen.jiayuclient.R.id.tl_Mer_imgList);
	}

	// 获取商家详细信息
	private void getMDetail() {
		// Without a network nothing is sent and no toast is shown, unlike collect() and
		// addEvaList().
		if (NetworkUtil.netWorkAvailable(this)) {
			pd = new ProgressDialog(this);
			// ProgressDialog.show displays a dialog with empty title and message;
			// setCancelable(true) lets the back key close it. It is dismissed in infoListener or
			// infoErrorListener.
			pd = ProgressDialog.show(this, "", "");
			pd.setCancelable(true);

			LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(
					com.android.volley.Request.Method.POST,
					"http://203.0.113.10/ycbb/index.php/App/Home/getMerchant",
					infoListener, infoErrorListener, this) {

				// Volley calls this when it builds the request body, so mId and the session id are
				// read at send time, not when the request object is created.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("merchant_id", mId);
					map.put("member_session_id",
							application.getMember_session_id());
					return map;
				}
			};
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					dataRequestVolley);
		}
	}

	/**
	 * Delegates to addEvaList, which uses the current pagerCount; on the first call this is 1.
	 */
	private void getMDetailEvaList() {

		addEvaList();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
	 * number comes from merchantDetail, which holds the default object until the profile response
	 * arrives.
	 */
	private void makeCall() {

		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ merchantDetail.getTel()));
		startActivity(intent);
	}

	/**
	 * Chooses the endpoint from the current is_collect flag: 0 sends to collect, any other value
	 * sends to cancelCollect. Failures go to infoErrorListener, so a login-expired error here also
	 * opens LoginActivity.
	 */
	private void collect() {
		if (NetworkUtil.netWorkAvailable(this)) {
			String url = "";
			if (merchantDetail.getIs_collect() == 0) {
				url = "http://203.0.113.10/ycbb/index.php/App/Home/collect";
			} else {
				url = "http://203.0.113.10/ycbb/index.php/App/Home/cancelCollect";
			}

			DataRequestVolley dataRequestVolley = new DataRequestVolley(
					com.android.volley.Request.Method.POST, url,
					collectListener, infoErrorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("obj_id", mId);
					params.put("session_id",
							application.getMember_session_id());
					params.put("type", "1");
					return params;
				}
			};
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					dataRequestVolley);
		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests comment page pagerCount with a page size of 3 ("num"). Later code relies on that
	 * size: a page with fewer than 3 entries means there are no more comments.
	 */
	private void addEvaList() {
		if (NetworkUtil.netWorkAvailable(this)) {

			LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(
					com.android.volley.Request.Method.POST,
					"http://203.0.113.10/ycbb/index.php/App/Home/getMerchantComment",
					evaListListener, evaErrorListener, this) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("merchant_id", mId);
					map.put("member_session_id",
							application.getMember_session_id());
					map.put("page", String.valueOf(pagerCount));
					map.put("num", String.valueOf(3));
					return map;
				}
			};
			// The first page loads together with the profile, whose dialog is already showing, so
			// a dialog is only shown for later pages. For example, the second tap sets pagerCount
			// to 2 and shows the dialog.
			if (pagerCount > 1) {
				pd = new ProgressDialog(this);
				pd = ProgressDialog.show(this, "", "");
				pd.setCancelable(true);
			}
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					dataRequestVolley);
		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds a default object until infoListener replaces it with the parsed profile;
	 * collectListener later flips its is_collect flag in place.
	 */
	MerchantDetail merchantDetail = new MerchantDetail();
	List<MerchantServiceItem> selectItemList = new ArrayList<MerchantServiceItem>();

	Response.Listener<String> infoListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The response is parsed twice: once into MerchantDetail, and once as a JSONObject to
			// pull out the service_list string. If that key is missing, the JSONException is
			// caught and selectItemList keeps its previous contents.
			Log.i("response", response);
			merchantDetail = JsonUtil.toObject(response, MerchantDetail.class);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(response);
				String strServiceList = jsonObject.getString("service_list");
				selectItemList = JsonUtil.toObjectList(strServiceList,
						MerchantServiceItem.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					NewMerchantDetailActivity.this).getImageLoader();
			imageView
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			imageView
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			imageView.setImageUrl(merchantDetail.getHeader(), imageLoader);
			tvMerName.setText(merchantDetail.getMerchant_name());
			tvAdress.setText(merchantDetail.getAddress());
			// Total number of comments, which evaListListener compares against the loaded count to
			// hide the footer.
			commentCount = Integer.parseInt(merchantDetail.getComment_count());

			// Only an empty string selects the placeholder text, which says the merchant has not
			// yet written an introduction.
			if (!"".equals(merchantDetail.getIntro())) {
				tvIntroduce.setText(merchantDetail.getIntro());
			} else {
				tvIntroduce.setText("该商家暂未填写简介");
			}
			// The collected background is set only when the flag is 1; otherwise the button keeps
			// the background from the layout.
			if (merchantDetail.getIs_collect() == 1) {
				btCollect
						.setBackgroundResource(com.norberen.jiayuclient.R.drawable.mer_info_collected_start);
			}
			// Joins each picture's hd URL behind a comma and then drops the leading comma. For
			// example, pictures "a" and "b" give ",a,b", then "a,b", which splits to ["a","b"].
			// picr keeps the joined string so the tap handler can rebuild the photo list.
			imgLists = JsonUtil.toObjectList(merchantDetail.getPics(),
					PicsList.class);
			if (imgLists.size() > 0) {
				tlImgItem.setVisibility(View.VISIBLE);
				String pictu = "";
				picr = "";
				for (int q = 0; q < imgLists.size(); q++) {
					String pictur = imgLists.get(q).getHd();
					pictu += "," + pictur;
				}
				pictu = pictu.substring(1);
				picr = pictu;
				String[] comPic = picr.split(",");
				InflateImageTableLayout.getInstance().InflateImage(
						NewMerchantDetailActivity.this, tlImgItem, comPic, new OnGetPicIdListenner() {
							
							@Override
							public void getPicId(int picId) {
								// picId is the tapped image's position, which is passed on as the
								// preview's starting index.
								comPicid = picId;
								Intent intent = new Intent(NewMerchantDetailActivity.this,
										ImagePreviewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(picr));
								bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, comPicid);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
			}

			// Joins the service names with "、". For example, services A and B give "、A、B", which
			// displays as "A、B".
			if (selectItemList.size() != 0 && selectItemList != null) {
				for (MerchantServiceItem merchantServiceItem : selectItemList) {
					String serviceName = merchantServiceItem.getName();
					serviceNames += "、" + serviceName;
				}
				tvServeritem.setText(serviceNames.substring(1));
			} else {
				tvServeritem.setText("该商家暂未添加服务项目");
			}

			// Each rating is parsed only when its string is not empty, so an empty value leaves
			// that bar at its layout default.
			if (!"".equals(merchantDetail.getService_attitude())) {
				float altitudeNum = Float.parseFloat(merchantDetail
						.getService_attitude());
				MerAltitude.setRating(altitudeNum);
			}
			if (!"".equals(merchantDetail.getService_quality())) {
				float quantityNum = Float.parseFloat(merchantDetail
						.getService_quality());
				MerQuantity.setRating(quantityNum);
			}
			if (!"".equals(merchantDetail.getMerchant_setting())) {
				float envirenmNum = Float.parseFloat(merchantDetail
						.getMerchant_setting());
				MerEnvirenm.setRating(envirenmNum);
			}
			// Closes the dialog opened in getMDetail once every view has been filled.
			pd.dismiss();
		}
	};
	/**
	 * Shared by the profile and favourite requests. It shows Volley's error message, and when that
	 * message equals the login-expired text it opens LoginActivity.
	 */
	Response.ErrorListener infoErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			pd.dismiss();
			Toast.makeText(NewMerchantDetailActivity.this, arg0.getMessage(),
					Toast.LENGTH_SHORT).show();

			if ("登录过期".equals(arg0.getMessage())) {
				Intent intent = new Intent(NewMerchantDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * 1-based comment page number; only mHandler increments it, just before it requests the next
	 * page.
	 */
	private int pagerCount = 1;
	/**
	 * Backs CommentAdapter. Page 1 replaces the list, and later pages are appended to it from
	 * moreCommentList.
	 */
	List<MerDetailComment> commentList = new ArrayList<MerDetailComment>();
	List<MerDetailComment> moreCommentList = new ArrayList<MerDetailComment>();

	Response.Listener<String> evaListListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String arg0) {
			try {
				// An empty "list" string means no comments on this page, so the footer is hidden.
				// Page 1 creates a fresh adapter; later pages append and notify. The footer is
				// also hidden when a page holds fewer than 3 items or the loaded count reaches
				// commentCount. For example, with 7 comments, pages give 3, then 6, then 7 items,
				// and the third page hides the footer both ways.
				JSONObject jsonObject = new JSONObject(arg0);
				String strCommentList = jsonObject.getString("list");
				if ("".equals(strCommentList)) {
					moreView.setVisibility(View.GONE);
					if(pd.isShowing()){
						pd.dismiss();
					}
				} else {
					if (pagerCount >= 2) {
						moreCommentList = JsonUtil.toObjectList(strCommentList,MerDetailComment.class);
						for (MerDetailComment itemListInfo : moreCommentList) {
							commentList.add(itemListInfo);
						}
						if (moreCommentList.size() < 3) {
							moreView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					} else {
						commentList = JsonUtil.toObjectList(strCommentList,
								MerDetailComment.class);
						if (commentList.size() < 3) {
							moreView.setVisibility(View.GONE);
						}

						adapter = new CommentAdapter();
						evaListView.setAdapter(adapter);
						// Returns the scroll view to the top after the first page of comments is
						// attached.
						sv.smoothScrollTo(0, 0);
					}
					count = commentList.size();
					// commentCount stays 0 until the profile response has been handled, so this
					// check only works once that has happened.
					if (commentCount == count) {
						moreView.setVisibility(View.GONE);
					}
					ListViewUtils.setListViewHeightBasedOnChildren(evaListView,false);
					if(pd.isShowing()){
						pd.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private int count;
	private int commentCount;
	/**
	 * Reads the outer commentList field on every call instead of keeping its own reference, so it
	 * always shows whichever list the listener last stored.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return commentList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses row views through the ViewHolder stored as the view's tag, so findViewById
			// runs only when a row is first inflated.
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.mer_detail_comment, null);
				holder.imageHeader = (CircleImageView) convertView
						.findViewById(com.norberen.jiayuclient.R.id.niv_MDetail_CommentHeader);
				holder.tvName = (TextView) convertView
						.findViewById(com.norberen.jiayuclient.R.id.tv_MComment_Name);
				holder.tvTime = (TextView) convertView
						.findViewById(com.norberen.jiayuclient.R.id.tv_MCommentTime);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(com.norberen.jiayuclient.R.id.rb_MComment_comment);
				holder.tvComment = (TextView) convertView
						.findViewById(com.norberen.jiayuclient.R.id.tv_MComment_content);
				holder.gridView = (UnscrollableGridview) convertView
						.findViewById(com.norberen.jiayuclient.R.id.gv_commentImage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					NewMerchantDetailActivity.this).getImageLoader();

			holder.imageHeader
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageHeader
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageHeader.setImageUrl(commentList.get(position)
					.getHeader(), imageLoader);
			holder.tvName.setText(commentList.get(position).getNick_name());
			holder.tvTime.setText(commentList.get(position).getAddtime());
			// The star value is a string parsed with Float.valueOf.
			holder.ratingBar.setRating(Float.valueOf(commentList.get(position)
					.getStar()));
			holder.tvComment.setText(commentList.get(position).getDesc());

			// picsLists, img, picture and gridimg are activity fields, overwritten for every row
			// bound. Each row's grid gets its own GridCommentAdapter built from that row's list,
			// so later rows do not change earlier grids.
			picsLists = JsonUtil.toObjectList(commentList.get(position)
					.getPics(), PicsList.class);

			if (picsLists.size() > 0) {
				String pi = "";
				img = "";
				for (int p = 0; p < picsLists.size(); p++) {
					String pistr = picsLists.get(p).getHd();
					pi += "," + pistr;
				}
				pi = pi.substring(1);
				img = pi;

				picture = img.split(",");
				gridimg = Arrays.asList(picture);
				if (gridimg != null) {
					GridCommentAdapter gridPicAdapter = new GridCommentAdapter(
							gridimg);
					holder.gridView.setAdapter(gridPicAdapter);
					holder.gridView.setVisibility(View.VISIBLE);
				}

			} else {
				// Hiding the grid is needed because a recycled row may still show the previous
				// comment's pictures.
				holder.gridView.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHolder {
			/* 头像 */
			CircleImageView imageHeader;
			/* 用户名 */
			TextView tvName;
			/* 评论时间 */
			TextView tvTime;
			/* 评论条 */
			RatingBar ratingBar;
			/* 评论内容 */
			TextView tvComment;
			/** 图片 */
			UnscrollableGridview gridView;
		}
	}

	/* 收藏接口 */
	Response.Listener<String> collectListener = new Response.Listener<String>() {

		// Beyond logging, the response body is not checked. Any successful response flips
		// is_collect locally and swaps the button background, so the next collect() call uses the
		// opposite endpoint. The toast says either "collected" or "collection cancelled".
		@Override
		public void onResponse(String arg0) {
			Log.i("response", arg0);
			String strt="";
			if (merchantDetail.is_collect == 0) {
				strt="收藏成功";
				btCollect
						.setBackgroundResource(com.norberen.jiayuclient.R.drawable.mer_info_collected_start);
				merchantDetail.setIs_collect(1);
			} else {
				strt="取消收藏";
				btCollect.setBackgroundResource(com.norberen.jiayuclient.R.drawable.mer_info_collectstart);
				merchantDetail.setIs_collect(0);
			}
			Toast.makeText(NewMerchantDetailActivity.this, strt,
					Toast.LENGTH_SHORT).show();
		}
	};

	Response.ErrorListener evaErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			if(pd.isShowing()){
				pd.dismiss();
			}
			if (pagerCount < 2) {
				moreView.setVisibility(View.GONE);
				Toast.makeText(NewMerchantDetailActivity.this,
						arg0.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(NewMerchantDetailActivity.this, "没有更多数据",
						Toast.LENGTH_SHORT).show();
				moreView.setVisibility(View.GONE);
			}
			
		}
	};
	/**
	 * Scratch fields written by CommentAdapter while binding rows (img, picsLists, gridimg,
	 * picture) and by infoListener for the merchant image table (imgLists, picr, comPicid).
	 */
	String img;
	List<PicsList> picsLists = new ArrayList<PicsList>();
	List<PicsList> morepicsLists = new ArrayList<PicsList>();
	int currentP = 0;
	List<String> gridimg = new ArrayList<String>();
	String[] picture;
	int currant = 0;
	TableLayout tlImgItem;
	int comPicid = 0;
	List<PicsList> imgLists = new ArrayList<PicsList>();
	String picr;

	/**
	 * Shows one comment's image URLs; a null list is reported as zero items.
	 */
	public class GridCommentAdapter extends BaseAdapter {
		List<String> mygridimg;

		public GridCommentAdapter(List<String> gridimg) {
			this.mygridimg = gridimg;
		}

		@Override
		public int getCount() {

			return mygridimg == null ? 0 : mygridimg.size();
		}

		@Override
		public Object getItem(int position) {
			return mygridimg == null ? null : mygridimg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// currant is copied into the click listener's k when the listener is created, so each
			// cell keeps its own index even though later getView calls overwrite currant.
			currant = position;
			GridViewHolder gridViewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.gridview_image, null);
				gridViewHolder = new GridViewHolder();
				gridViewHolder.networkImageView = (NetworkImageView) convertView
						.findViewById(com.norberen.jiayuclient.R.id.find_grid_picture);
				convertView.setTag(gridViewHolder);
			} else {
				gridViewHolder = (GridViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					NewMerchantDetailActivity.this).getImageLoader();
			gridViewHolder.networkImageView
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			gridViewHolder.networkImageView
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			gridViewHolder.networkImageView.setImageUrl(mygridimg.get(position),
					imageLoader);
			gridViewHolder.networkImageView.setOnClickListener(new View.OnClickListener() {
				
				// Joins every URL of this comment, so the preview opens on the whole set, starting
				// at the tapped cell. A new listener is set on each bind, so recycled cells get
				// the current index.
				String imgs = TextUtils.join(",", mygridimg);
				int k = currant;
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewMerchantDetailActivity.this,
							ImagePreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
					bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, k);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		public class GridViewHolder {
			NetworkImageView networkImageView;
		}
	}

	ProgressDialog pd;
	/**
	 * A Handler created without a Looper argument binds to the thread that constructs it. The
	 * activity is built on the main thread, so addEvaList runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// pagerCount is incremented before the request, so getParams sends the next page.
				// For example, after page 1 a tap requests page 2.
				pagerCount++;
				addEvaList();
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.merchant_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case com.norberen.jiayuclient.R.id.bt_MInfo_back:
			this.finish();
			break;
		case com.norberen.jiayuclient.R.id.bt_MDetail_MPhone:
			makeCall();
			break;
		case com.norberen.jiayuclient.R.id.ib_foot_refresh:
			// The refresh button goes through mHandler, which increments the page and loads the
			// next three comments.
			mHandler.sendEmptyMessage(0);
			break;
		case com.norberen.jiayuclient.R.id.bt_MInfo_collect:
			collect();
			break;
		default:
			break;
		}
	}
}

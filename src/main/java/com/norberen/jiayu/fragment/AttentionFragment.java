/*
 * Shows a paged list of nearby posts that a server returns for the device's current coordinates,
 * with pull-to-refresh and load-more on scroll. A location client writes latitude and longitude
 * into shared fields. The first accepted fix calls collect(), which posts page pagerCount; its
 * listener hands the reply to fillData. fillData replaces attinfo on page 1 and appends to it on
 * later pages, then notifies attAdapter, which draws each row. Scrolling to the footer while idle
 * raises pagerCount through mHandler and calls collect again, and a failed request lowers the page
 * back.
 */
package com.norberen.jiayu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.NearListInfo;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.find.NewMessageDetailActivity;
import com.norberen.jiayu.activity.order.InflateImageTableLayout;
import com.norberen.jiayu.activity.order.OnGetPicIdListenner;
import com.norberen.jiayu.activity.question_and_answer.PersonalHomePagerActivity;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionFragment extends Fragment implements AbsListView.OnScrollListener {
	MyApplication application;
	Context context;
	RefreshableView refreshableView;
	ListView listView;
	// 定位相关
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Both coordinates start at 0.0 and are overwritten by each accepted fix, so a request built
	 * before any fix sends 0.0 for both.
	 */
	private double mCurrentLantitude = 0.0, mCurrentLongitude = 0.0;
	public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * Makes only the first accepted fix start loading; later fixes, about every 1000 ms, just
	 * update the coordinates.
	 */
	boolean isFirstLocation = true;
	/**
	 * Backing list of attAdapter; fillData replaces it for page 1 and appends to it for later
	 * pages.
	 */
	List<NearListInfo> attinfo = new ArrayList<NearListInfo>();
	/**
	 * Holds only the most recently parsed page until its items are copied into attinfo.
	 */
	List<NearListInfo> moreAttinfo = new ArrayList<NearListInfo>();
	ProgressDialog pd;
	String sysid;
	List<PicsList> picsLists = new ArrayList<PicsList>();
	int currant = 0;
	List<String> gridimg = new ArrayList<String>();
	attAdapter adapter;
	/**
	 * 1-based page sent as "page". mHandler raises it before a load-more, errorListener lowers it
	 * again while above 1, and a refresh or a result code of 3 resets it to 1.
	 */
	private int pagerCount = 1;// 当前页码
	private int picid = 0;
	// 更多页面
	private View moreView;
	/**
	 * Adapter position of the lowest visible row, footer included, so it equals count exactly when
	 * the footer row is on screen.
	 */
	private int lastItem;// 可视区域最后一项
	private int count;// 总共
	/**
	 * Cleared when a later page comes back as "[]", which stops load-more; the refresh listener
	 * sets it back to true.
	 */
	boolean moreTag = true;
	String img;
	String imghs;
	String[] picture;

	public AttentionFragment() {
	}

	/**
	 * Stores a context, but onCreateView replaces it with the host activity.
	 */
	public AttentionFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = getLayoutInflater(getArguments()).inflate(
				R.layout.attention_fragment, null);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.refreshable_view);
		listView = (ListView) view
				.findViewById(R.id.attention_listview);
		application = (MyApplication) context.getApplicationContext();
		// 注册一个添加更多的页面
		moreView = inflater.inflate(R.layout.my_order_listfootview, null);
		moreView.setVisibility(View.GONE);
		listView.addFooterView(moreView);
		adapter = new attAdapter();
		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);
		// The first list load waits for a location fix, not for view creation.
		initLocation();
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the page makes fillData replace the list instead of appending to it.
				pagerCount = 1;
				DataRequestVolley dataRequestVolley = new DataRequestVolley(
						Request.Method.POST, "http://203.0.113.1/ycbb/index.php/App/Answer/getNearbyRecent",
						RefreshListener, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								refreshableView.finishRefreshing();
								Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("session_id", application.getMember_session_id());
						// A refresh always asks for page 1 with 15 items and type 2, regardless of
						// pagerCount.
						map.put("page", 1+"");
						map.put("num", 15+"");
						map.put("type", 2+"");
						map.put("latitude", mCurrentLantitude + "");
						map.put("longitude",mCurrentLongitude + "");
						return map;
					}
				};
				RequestQueueSingleton.getInstance(context).addToRequestQueue(
						dataRequestVolley);
			}
		}, 0);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 from an activity started here reloads the list from page 1.
		if(3==resultCode){
			pagerCount = 1;
			collect();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Unregisters the listener and stops the client so no fixes arrive after the view is gone.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroyView();
	}

	/**
	 * Success path for pull-to-refresh: fillData runs with pagerCount at 1, so the list is
	 * replaced, and load-more is enabled again.
	 */
	Response.Listener<String> RefreshListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			fillData(response);
			moreTag = true;
			Toast.makeText(context, "刷新完成", Toast.LENGTH_SHORT).show();
			refreshableView.finishRefreshing();
		}
	};

	// 请求成功
	public Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			// A "[]" body means an empty page. On page 1 the current list is left as it is; on
			// later pages load-more is turned off and the footer is hidden.
			if ("[]".equals(response)) {
				if (pagerCount != 1) {
					Toast.makeText(context, "没有数据了", Toast.LENGTH_SHORT).show();
					moreTag = false;
					moreView.setVisibility(View.GONE);
				}
			} else {
				fillData(response);
			}
		}
	};
	// 请求错误
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			moreView.setVisibility(View.GONE);
			// Rolls the page back so the next idle scroll asks for the same page again; for
			// example, a failure while loading page 3 leaves pagerCount at 2, and the next
			// load-more raises it to 3 again.
			if (pagerCount > 1) {
				pagerCount--;
			}
			pd.dismiss();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pagerCount++;
				collect();
				break;

			default:
				break;
			}
		}
	};

	// 解析json数据
	@SuppressWarnings("rawtypes")
	private void fillData(String response) {
		// A page number of 1 replaces the whole list with the parsed page; larger numbers append.
		if (pagerCount < 2) {
			attinfo = JsonUtil.toObjectList(response, NearListInfo.class);
			if (pd != null) {
				pd.dismiss();
			}
		} else {// 上拉加载，list集合增添数据
			moreAttinfo = JsonUtil.toObjectList(response, NearListInfo.class);
			for (NearListInfo item : moreAttinfo) {
				attinfo.add(item);
			}
		}
		count = attinfo.size();
		adapter.notifyDataSetChanged();
		// Reattached on every fill. A position at or past attinfo.size(), meaning the footer, is
		// ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= attinfo.size()) {
					return;
				}
				Intent intent = new Intent(context, NewMessageDetailActivity.class);
				intent.putExtra("id", attinfo.get(position).getId());
				// Request code 1; onActivityResult reloads only when the result code is 3.
				startActivityForResult(intent, 1);
			}
		});
		// Hides the loading footer after each parsed response.
		moreView.setVisibility(View.GONE);
	}

	// 发起请求
	public void collect() {
		// No request and no progress dialog when the session id equals the empty string.
		if (!"".equals(application.getMember_session_id())) {
			DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
					"http://203.0.113.1/ycbb/index.php/App/Answer/getNearbyRecent",
					listener, errorListener) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("session_id", application.getMember_session_id());
					// Volley calls getParams when it builds the body, so the values used are
					// pagerCount and the coordinates at that moment.
					map.put("page", pagerCount + "");
					map.put("num", 15+"");
					map.put("type", 2+"");
					map.put("latitude", mCurrentLantitude + "");
					map.put("longitude",
							mCurrentLongitude + "");
					return map;
				}
			};
			RequestQueueSingleton.getInstance(context).addToRequestQueue(
					dataRequestVolley);
			pd = new ProgressDialog(context);
			// The dialog stays up until listener or errorListener dismisses it; the user can also
			// cancel it.
			pd = ProgressDialog.show(context, "", "");
			pd.setCancelable(true);
		}

	}

	// 定位
	private void initLocation() {
		mLocationClient = new LocationClient(context);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true); // 需要地址信息
		option.setNeedDeviceDirect(true);// 需要手机方向信息
		option.setOpenGps(true);
		// Asks for bd09ll coordinates every 1000 ms, with address and direction included and GPS
		// turned on.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 8 with 8 visible rows gives lastItem 15.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(((Activity) context).getTitle().toString(), "scrollState="+ scrollState);
		// With a full first page of 15 posts at positions 0 to 14, the footer sits at 15. When
		// lastItem is 15, equal to count, and scrolling goes idle, the next page is requested. The
		// isShown check stops a second request while the footer is already showing.
		if (lastItem > 13 && !moreView.isShown() && moreTag) {
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				moreView.setVisibility(View.VISIBLE);
				// 发送消息给主线程，加载下一页
				mHandler.sendEmptyMessage(0);
			}
		} else if (lastItem > 4 && lastItem < 14 && lastItem == count) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network or offline fixes are accepted; other results leave the previous
			// coordinates in place.
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
				if (isFirstLocation) {
					collect();
					isFirstLocation = false;
				}
			}
		}
	}

	public class attAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return attinfo.size();
		}

		@Override
		public Object getItem(int position) {
			return attinfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder kept in the view's tag, so findViewById runs
		 * only for newly inflated rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater(getArguments()).inflate( R.layout.list_nearly_frag, null);
				holder.imageView = (CircleImageView) view.findViewById(R.id.near_person_head);
				holder.tvname = (TextView) view.findViewById(R.id.near_person_name);
				holder.tvtime = (TextView) view.findViewById(R.id.near_person_time);
				holder.tvdis = (TextView) view.findViewById(R.id.near_kilometer);
				holder.tvdetail = (TextView) view.findViewById(R.id.near_content);
				holder.tlItem = (TableLayout) view.findViewById(R.id.tl_image_table);
				holder.bttalk = (TextView) view.findViewById(R.id.near_talk);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 这个是ImageLoader的管理对象
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			// 如果没有加载到图片的时候显示默认图片
			holder.imageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			// 如果加载错误的时候显示默认图片
			holder.imageView.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// 开始加载图片，传递图片网络地址和ImageLoader对象
			holder.imageView.setImageUrl(attinfo.get(position).getHeader(),imageLoader);

			// 对头像的点击实现跳转效果
			sysid = attinfo.get(position).getSystem_user_id();
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				// Keeps this row's position for the avatar click, which opens the poster's home
				// page.
				int p = position;
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),PersonalHomePagerActivity.class);
					intent.putExtra("sUserId", attinfo.get(p).getSystem_user_id());
					startActivity(intent);
				}
			});

			holder.tvdetail.setText(attinfo.get(position).getContent());// 文本信息
			holder.tvdis.setText(attinfo.get(position).getDistance());// 距离
			holder.tvname.setText(attinfo.get(position).getName());// 姓名

			// 对名字的点击实现跳转效果
			holder.tvname.setOnClickListener(new View.OnClickListener() {
				int p1 = position;
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),PersonalHomePagerActivity.class);
					intent.putExtra("sUserId", attinfo.get(p1).getSystem_user_id());
					startActivity(intent);
				}
			});

			holder.tvtime.setText(attinfo.get(position).getAddtime());// 时间

			// 把图集的数据转会集合
			picsLists = JsonUtil.toObjectList(attinfo.get(position).getPics(),PicsList.class);
			holder.tlItem.removeAllViews();
			if (picsLists.size() > 0) {
				String images = "";
				String imagehs = "";
				img = "";
				imghs = "";
				// Joins the hd and hs addresses into comma-separated strings; two pictures a and b
				// give ",a,b", and substring(1) turns it into "a,b".
				for (int p = 0; p < picsLists.size(); p++) {
					String imahs = picsLists.get(p).getHs();
					String image = picsLists.get(p).getHd();
					images += "," + image;
					imagehs += "," + imahs;
				}
				images = images.substring(1);
				imagehs = imagehs.substring(1);
				img = images;
				imghs = imagehs;

				// 保存所有的图片
				picture = imghs.split(",");
				gridimg = Arrays.asList(picture);
				if (gridimg != null) {// 动态设置
					InflateImageTableLayout.getInstance().InflateImage(context, holder.tlItem, picture,new OnGetPicIdListenner() {
						// Captures img now, because the field is overwritten when later rows are
						// drawn.
						String imgs = img;
						@Override
						public void getPicId(int i) {
							picid = i;
							Intent it = new Intent(context,ImagePreviewActivity.class);
							Bundle b = new Bundle();
							b.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
							// The index of the tapped thumbnail chooses the first image shown in
							// the preview.
							b.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
							it.putExtras(b);
							context.startActivity(it);
						}
					});
				}
			}
			// 评论个数
			holder.bttalk.setText(attinfo.get(position).getComment_count()+"人评论");
			return view;
		}
		public class ViewHolder {
			CircleImageView imageView;
			TextView tvname;
			TextView tvtime;
			/**
			 * "近XXX米"
			 */
			TextView tvdis;

			/**
			 * 消息的内容
			 */
			TextView tvdetail;

			/**
			 * 消息中的图片集合
			 */
			TableLayout tlItem;
			TextView bttalk;
		}
	}

}

/*
 * Shows one question's detail screen: the question id from the launching intent and the member
 * session are posted to the server, and the reply fills the header, an image grid and a list of
 * replies. The JSON arrives nested: the detail holds a list string, each entry holds a child
 * string of sub-replies, and the listener parses each level and stores it back on its parent
 * before the adapters read it. Answering or opening a reply's comments starts another screen for a
 * result, and result codes 1 and 2 reload the whole detail. The attention button posts a toggle
 * request, and the local state flips only when the reply carries a count. Both requests share the
 * progress dialog field pd, which their listeners dismiss.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.data_model.QandaChildInfo;
import com.norberen.jiayu.activity.data_model.QandaDetailList;
import com.norberen.jiayu.activity.data_model.QandaListChild;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.MulticolorString;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QAndADetailActivity extends ActionBarActivity implements
		OnClickListener {
	RelativeLayout rlans, rlatt;
	ListView listView;
	Button btback;
	CircleImageView imageView;
	MyApplication application;
	ImageLoader imageLoader;
	String getid = "";
	/**
	 * Replaced by the parsed server reply on each load; the reply adapter and the click handlers
	 * read it directly, so it must be filled before they run.
	 */
	QandaDetailList detailList = new QandaDetailList();
	List<QandaListChild> listChilds = new ArrayList<QandaListChild>();
	List<QandaChildInfo> infos = new ArrayList<QandaChildInfo>();
	/**
	 * Set by the reply adapter's getView just before it builds its click listeners, which copy it
	 * into their own field so each listener keeps the row it was made for.
	 */
	int currentP = 0;
	TextView tvname, tvtime, tvdetail, tvtype, tvfocus;
	ImageView imgleft, imgright;// 左右的图片
	TextView tvques, tvatt;// 左右的文字

	ProgressDialog pd;

	/**
	 * Local attention state, set from the server on each load and flipped by a successful
	 * attention request.
	 */
	boolean isAttend = false;// 是否关注

	List<PicsList> picsLists = new ArrayList<PicsList>();

	// 图片显示
	GridView gridView;
	/**
	 * The comma-joined URL string img split back into single URLs; both are set only when the
	 * question has pictures.
	 */
	String[] picture;
	String img;

	/**
	 * Same role as currentP, for the image grid: the tapped image's index is copied from here into
	 * each image's click listener.
	 */
	int currant = 0;

	ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_qand_adetail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		// Images are loaded through the shared request queue's loader, which ImageAdapter also
		// uses.
		imageLoader = RequestQueueSingleton.getInstance(this).getImageLoader();
		application = (MyApplication) getApplication();
		// The "id" extra is the question id; it is sent with both server requests and used as the
		// answer target when the user has not yet answered.
		getid = getIntent().getStringExtra("id");
		Log.i("23432dsd32dasas", getid);
		gridView = (GridView) this.findViewById(com.norberen.jiayuclient.R.id.gv_answerDeyailImage);
		listView = (ListView) this.findViewById(com.norberen.jiayuclient.R.id.qanda_detail_list);
		// Views must be bound before initdata, because the response listener writes to them.
		initview();
		initdata();

	}

	public void initview() {
		btback = (Button) this.findViewById(com.norberen.jiayuclient.R.id.qanda_tltle_back);
		tvname = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.detail_person_name);
		tvtime = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.detail_person_time);
		tvdetail = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.detail_qanda_content);
		tvtype = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.detail_qanda_type);
		tvfocus = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.detail_qanda_attent);

		rlans = (RelativeLayout) this.findViewById(com.norberen.jiayuclient.R.id.qanda_button_left);
		rlatt = (RelativeLayout) this.findViewById(com.norberen.jiayuclient.R.id.qanda_button_right);
		imageView = (CircleImageView) this
				.findViewById(com.norberen.jiayuclient.R.id.detail_person_head);
		imgleft = (ImageView) this.findViewById(com.norberen.jiayuclient.R.id.qanda_left_img);
		imgright = (ImageView) this.findViewById(com.norberen.jiayuclient.R.id.qanda_right_img);
		tvques = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.qanda_left_word);
		tvatt = (TextView) this.findViewById(com.norberen.jiayuclient.R.id.qanda_right_word);
		sv = (ScrollView) this.findViewById(com.norberen.jiayuclient.R.id.sv_body);
		// Scrolls the outer ScrollView to the top; the list and grid inside it are later expanded
		// to full height.
		sv.smoothScrollTo(0, 0);
		btback.setOnClickListener(this);
		tvname.setOnClickListener(this);
		tvtime.setOnClickListener(this);
		tvdetail.setOnClickListener(this);
		tvtype.setOnClickListener(this);
		tvfocus.setOnClickListener(this);
		rlans.setOnClickListener(this);
		rlatt.setOnClickListener(this);
		imageView.setOnClickListener(this);

	}

	
	/**
	 * Both child screens are started with request code 0, so only the result code decides the
	 * action: 1 reloads this question, and 2 reloads it and also returns result 1 to whoever
	 * opened this screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (1 == resultCode) {
			initdata();
		}
		if (2==resultCode) {
			initdata();
			setResult(1);
		}
	
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Posts session_id and the question id; the result arrives in listener or errorListener, which
	 * dismiss the dialog shown here.
	 */
	public void initdata() {
		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);
		String url = "http://203.0.113.10/ycbb/index.php/App/Answer/getQuestionDetail";
		
	
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				Method.POST, url, listener, errorListener) {
			
			
			
			// Volley calls this when it builds the POST body, so the current session id and getid
			// are read at send time.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("session_id", application.getMember_session_id());
				map.put("id", getid);

				return map;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				dataRequestVolley);

	}

	public Listener<String> listener = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The dialog is dismissed first so it closes even if parsing below throws.
			pd.dismiss();

			detailList = JsonUtil.toObject(response, QandaDetailList.class);
			listChilds = JsonUtil.toObjectList(detailList.getList(),
					QandaListChild.class);

			// Each reply's child field is a JSON string of its sub-replies; it is parsed and
			// attached with setInfo so the adapter can read the first two without parsing again.
			for (int i = 0; i < listChilds.size(); i++) {

				infos = JsonUtil.toObjectList(listChilds.get(i).getChild(),
						QandaChildInfo.class);

				listChilds.get(i).setInfo(infos);

			}
			detailList.setChildlist(listChilds);

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					QAndADetailActivity.this).getImageLoader();
			imageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			imageView
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			imageView.setImageUrl(detailList.getHeader(), imageLoader);
			tvname.setText(detailList.getName());
			tvtime.setText(detailList.getAddtime());
			tvdetail.setText(detailList.getTitle());
			tvtype.setText("分类：" + detailList.getCategory_name());
			tvfocus.setText(detailList.getAttention() + "人关注");

			/* ques 0没有回答 ；1是回答过的 */
			/* atten 0没有关注 ：1关注了 */

			if ("0".equals(detailList.getIs_attention())) {

				imgright.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_before_atten);
				isAttend = false;
			} else {
				imgright.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_after_atten);// 关注了
				tvatt.setText("已关注");
				
				tvatt.setTextColor(Color.parseColor("#ff5757"));
				isAttend = true;
			}

			// Any value other than "0", including null, is shown as already answered.
			if ("0".equals(detailList.getIs_answered())) {

				imgleft.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_before_answer);
			} else {
				imgleft.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_after_answer);
				tvques.setText("已回答");
				
				tvques.setTextColor(Color.parseColor("#ff7d57"));

			}

			picsLists = JsonUtil.toObjectList(detailList.getPics(),
					PicsList.class);
			/** 图片显示 */
			if (picsLists.size() > 0) {
				img = "";
				String images = "";
				for (int p = 0; p < picsLists.size(); p++) {
					String image = picsLists.get(p).getHd();
					images = images + "," + image;

				}
				images = images.substring(1);
				img = images;
				picture = img.split(",");
				gridView.setAdapter(new ImageAdapter(picture));
				// The grid sits inside a ScrollView, so its height is set from its children (the
				// 130 is passed to the helper) to show every image.
				ExpendableGridViewUtil
						.setGridViewHeightBasedOnChildren(gridView, 130);
			}

			/** 问题回复列表 */
			listView.setAdapter(new detailAdapter());
			// The list also sits inside the ScrollView and is sized to its full content; the
			// scroll back to the top follows so the grown content does not leave the view scrolled
			// down.
			ListViewUtils.setListViewHeightBasedOnChildren(listView, false);
			sv.smoothScrollTo(0, 0);
		}

	};

	public ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(QAndADetailActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * The action bar is hidden in onCreate, so this menu is inflated but has no visible bar to
	 * appear in.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.qand_adetail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			// The settings item is consumed here with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adapter over detailList's child list, one row per reply; each row shows the reply, its like
	 * count and up to two of its sub-replies.
	 */
	public class detailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return detailList.getChildlist().size();
		}

		@Override
		public Object getItem(int position) {
			return detailList.getChildlist().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recorded before the listeners below are created, whose field initializers copy it,
			// so p and m equal this position.
			currentP = position;

			final ViewHolder holder;
			// Rows are recycled through a ViewHolder stored as the view's tag, so findViewById
			// runs only when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();

				view = getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.list_qand_adetail,
						null);
				holder.imageView = (CircleImageView) view
						.findViewById(com.norberen.jiayuclient.R.id.head_qanda_list);
				holder.tvname = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.name_qanda_list);
				holder.tvdayone = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.dayone_qanda_list);
				holder.tvdetail = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.content_qanda_list);
				holder.tvzan = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.people_zan_list);
				holder.tvansone = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.answer_detail_one);
				holder.tvanstwo = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.answer_detail_two);
				holder.tvdaytwo = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.answer_time_one);
				holder.tvdaythree = (TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.answer_time_two);
				holder.tvMore=(TextView) view
						.findViewById(com.norberen.jiayuclient.R.id.tv_More);
				view.setTag(holder);
			}

			else {
				holder = (ViewHolder) view.getTag();
			}

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					QAndADetailActivity.this).getImageLoader();

			holder.imageView
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(detailList.getChildlist()
					.get(position).getHeader(), imageLoader);
			holder.imageView.setOnClickListener(new OnClickListener() {
				// Captured at creation so a tap opens the profile of this row's author rather than
				// whichever row was built last.
				int p = currentP;

				public void onClick(View v) {
					Intent intent = new Intent(QAndADetailActivity.this,
							PersonalHomePagerActivity.class);
					intent.putExtra("sUserId",
							detailList.getChildlist().get(p)
									.getSystem_user_id());
					
					startActivity(intent);

				}
			});
			holder.tvname.setText(detailList.getChildlist().get(position)
					.getName());
			holder.tvdetail.setText(detailList.getChildlist().get(position)
					.getReply_content());
			
		int l=	detailList.getChildlist().get(position)
		.getReply_content().length();
	
			
			// Measuring with a zero spec (UNSPECIFIED in both directions) gives the height of the
			// text laid out without a width limit, used below as one line's height.
			holder.tvdetail.measure(0, 0);
			
		holder.tvdetail.getMeasuredHeight();
		
		
		// 按每行约19个字估算内容的行数来设置高度
		LayoutParams params=holder.tvdetail.getLayoutParams();
		// Estimates about 19 characters per line: for a 40-character reply, 40/19 = 2, plus 1
		// gives 3 lines, so the height is three times the measured height.
		params.height=holder.tvdetail.getMeasuredHeight()*(l/19+1);
		
		holder.tvdetail.setLayoutParams(params);
		
			Log.i("log", "文本高度"+params.height);
			Log.i("log", "文本长度"+l);
		
			
			holder.tvzan.setText("已有"
					+ detailList.getChildlist().get(position).getLaud_count()
					+ "人点赞");
			holder.tvdayone.setText(detailList.getChildlist().get(position)
					.getAddtime());

			// Four colors for the four strings below, alternating between two colors across name,
			// "回答", the replied-to name and the content.
			int[] color = { Color.parseColor("#fc6134"),
					Color.parseColor("#56534f"), Color.parseColor("#fc6134"),
					Color.parseColor("#56534f") };
			// Only the first two sub-replies are shown; the checks on size guard the get(0) and
			// get(1) calls.
			if (detailList.getChildlist().get(position).getInfo().size() > 0) {

				String[] string = {
						detailList.getChildlist().get(position).getInfo()
								.get(0).getName(),
						"回答",
						detailList.getChildlist().get(position).getInfo()
								.get(0).getPidname(),
						":"
								+ detailList.getChildlist().get(position)
										.getInfo().get(0).getReply_content() };

				holder.tvansone.setText(new MulticolorString(color, string)
						.instance());
				holder.tvdaytwo.setText(detailList.getChildlist()
						.get(position).getInfo().get(0).getAddtime());
			}

			if (detailList.getChildlist().get(position).getInfo().size() > 1) {
				String[] string2 = {
						detailList.getChildlist().get(position).getInfo()
								.get(1).getName(),
						"回答",
						detailList.getChildlist().get(position).getInfo()
								.get(1).getPidname(),
						":"
								+ detailList.getChildlist().get(position)
										.getInfo().get(1).getReply_content() };
				holder.tvanstwo.setText(new MulticolorString(color, string2)
						.instance());
				holder.tvdaythree.setText(detailList.getChildlist()
						.get(position).getInfo().get(1).getAddtime());
			}

			// Opens the comment screen for this reply with its id and the question's issue id; its
			// result code comes back to onActivityResult and may reload this screen.
			holder.tvMore.setOnClickListener(new OnClickListener() {
				int m = currentP;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QAndADetailActivity.this,
							CommentActivity.class);
					intent.putExtra("id", detailList.getChildlist().get(m)
							.getId());
					intent.putExtra("issue_id", detailList.getChildlist()
							.get(m).getIssue_id());
					startActivityForResult(intent,0);
					
				}

			});
			return view;
		}

		public class ViewHolder {

			CircleImageView imageView;

			TextView tvname, tvdetail, tvdayone, tvzan, tvansone,
					tvanstwo, tvdaytwo, tvdaythree,tvMore ;

		}

	}

	/**
	 * Adapter over the HD picture URLs; a tap opens the preview screen on the full set at the
	 * tapped index.
	 */
	public class ImageAdapter extends BaseAdapter {
		String[] pictures;

		public ImageAdapter(String[] picture) {
			this.pictures = picture;
		}

		// 元素数量
		@Override
		public int getCount() {

			return pictures.length;
		}

		// 获取当前选项
		@Override
		public Object getItem(int position) {
			return pictures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 自定义视图布局
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 布局

			currant = position;

			ViewHolder holder;
			View view = convertView;
			if (view == null) {

				view = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.question_answer_imagelayout, null);
				holder = new ViewHolder();
				holder.image = (NetworkImageView) view
						.findViewById(com.norberen.jiayuclient.R.id.niv_quesyionAnswer_image);
				view.setTag(holder);
			}

			else {
				holder = (ViewHolder) view.getTag();
			}

			holder.image
					.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.image
					.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.image.setImageUrl(pictures[position], imageLoader);
			holder.image.setOnClickListener(new OnClickListener() {
				// Copies the whole comma-joined string and the index now, so the preview receives
				// every picture plus the position of this one.
				String imgs = img;
				int k = currant;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QAndADetailActivity.this,
							ImagePreviewActivity.class);

					Bundle bundle = new Bundle();

					bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
					bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, k);

					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

			return view;
		}

		public class ViewHolder {

			NetworkImageView image;

		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		// Only the back button, the two action buttons and the asker's head are handled; the other
		// registered views fall through to default and do nothing.
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.qanda_tltle_back:
			finish();
			break;

		case com.norberen.jiayuclient.R.id.qanda_button_left: // 回答
			intent = new Intent(QAndADetailActivity.this,
					AddAnswerActivity.class);

			// When the user has answered, the id sent is the existing answer's edit id so the next
			// screen edits it; otherwise it is the question id, for a new answer.
			if ("1".equals(detailList.getIs_answered())) { // 1的时候说明回答过,直接传递修改部分的ID

				
				intent.putExtra("id", detailList.getEdit_answer());
				intent.putExtra("isanswer", detailList.getIs_answered());
				intent.putExtra("issid", detailList.getIssue_id());
				
			} else {
				// 0的时候说明未回答,直接传递当前问题的ID
				
				intent.putExtra("id", getid);
				intent.putExtra("isanswer", detailList.getIs_answered());
				intent.putExtra("issid", detailList.getIssue_id());
				
			}
			// Request code 0 with the result code handled in onActivityResult, where codes 1 and 2
			// trigger a reload.
			startActivityForResult(intent,0);		

			break;

		case com.norberen.jiayuclient.R.id.qanda_button_right:

			collectatt();
			break;

		case com.norberen.jiayuclient.R.id.detail_person_head: // 头像
			intent = new Intent(QAndADetailActivity.this,
					PersonalHomePagerActivity.class);
			intent.putExtra("sUserId", detailList.getSystem_user_id());
			
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	/**
	 * Posts the same session_id and question id to the attention endpoint; the reply goes to
	 * attlistener or atterrorListener, which dismiss the dialog shown here.
	 */
	public void collectatt() {

		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);
		DataRequestVolley requestVolley = new DataRequestVolley(Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Answer/attentionQuestion", attlistener, atterrorListener) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("session_id", application.getMember_session_id());
				map.put("id", getid);
				return map;
			}
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(requestVolley);

	}

	public Listener<String> attlistener = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			pd.dismiss();
			// The reply's count is the new follower total; without it nothing changes on screen
			// apart from the dialog closing.
			String count = JsonUtil.getJsonValueByKey(response, "count");
			if (count == null || count.length() == 0) {
				return;
			}
			// The new state is not read from the reply: a reply carrying a count is taken as
			// confirmation that the server toggled it, so the local flag flips.
			isAttend = !isAttend;

			tvfocus.setText(count + "人关注");

			if (isAttend) {
				imgright.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_after_atten);// 关注了
				tvatt.setText("已关注");
				tvatt.setTextColor(Color.parseColor("#ff5757"));
			} else {
				imgright.setImageResource(com.norberen.jiayuclient.R.drawable.qanda_before_atten);
				tvatt.setText("关注");
				tvatt.setTextColor(Color.parseColor("#998965"));
			}

		}

	};

	public ErrorListener atterrorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the attention state and count stay as they were; only the dialog closes
			// and the error message is shown.
			pd.dismiss();
			Toast.makeText(QAndADetailActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}

	};

}

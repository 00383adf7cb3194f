/*
 * Shows one recent message with its replies and lets the member post a reply to the message or to
 * a single reply. onCreate reads the "id" extra set by the list screen, then collect posts that id
 * with the session id. The response is parsed into a MessageDetailInfo, with its "child" array
 * attached as the reply list, and a new TabAdapter is set on the list. The adapter draws the
 * message itself as row 0 and the replies as the rows after it. Tapping a reply stores its id in
 * pid. Send posts recent_id, pid and the typed text, and on success calls collect again to reload
 * the thread without a new progress dialog.
 */
package com.norberen.jiayu.activity.find;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.DetailInfoList;
import com.norberen.jiayu.activity.data_model.MessageDetailInfo;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.order.InflateImageTableLayout;
import com.norberen.jiayu.activity.order.OnGetPicIdListenner;
import com.norberen.jiayu.activity.question_and_answer.PersonalHomePagerActivity;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.MulticolorString;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageDetailActivity extends ActionBarActivity implements View.OnClickListener {
	Button btback;
	/**
	 * The message id taken from the intent; it is sent as "id" when loading and as "recent_id"
	 * when replying.
	 */
	String getid;
	MyApplication application;
	List<PicsList> picsLists=new ArrayList<PicsList>();
	TabAdapter adapter;
	View headerView,bottomSend;
	EditText etReply;
	/**
	 * False until the first reply has been posted; after that, collect skips creating a new
	 * progress dialog.
	 */
	boolean isClickEven=false;
	DetailInfoList infolist;
	Button btSend;
	/**
	 * Parent reply id sent as "pid": "0" until a reply row is tapped, then that reply's id; it is
	 * not reset after sending.
	 */
	String pid="0";
	/**
	 * Comma-joined hd image URLs built while drawing the header row, read again when an image is
	 * tapped to build the preview list.
	 */
	String img="";
	/**
	 * Only created by collect while isClickEven is false; both response listeners and the reply
	 * success listener dismiss this same instance.
	 */
	ProgressDialog pd;
	ListView replyListView;
	CircleImageView header;
	TextView tvNick,tvAnswer,tvAnswerTime;
	MessageDetailInfo newMessageInfo;
	ImageLoader imageLoader;
	InputMethodManager imm;
	TableLayout tlItem;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message_detail);
        ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		getid=getIntent().getStringExtra("id");
		application=(MyApplication)getApplication();
		imageLoader=RequestQueueSingleton.getInstance(this).getImageLoader();
		newMessageInfo=new MessageDetailInfo();
		initView();
		// initView runs first because the response listener sets the adapter on replyListView.
		collect();
    }
	public void initView(){
		btback=(Button)findViewById(R.id.bt_back_mesdet);
		btback.setOnClickListener(this);
		etReply=(EditText)findViewById(R.id.et_newmsg_reply);
		btSend=(Button)findViewById(R.id.bt_newmsg_replySend);
		btSend.setOnClickListener(this);
		replyListView=(ListView)findViewById(R.id.lv_mesdet_reply);
	}
	public void collect(){
		String request = "http://203.0.113.10/ycbb/index.php/App/Answer/getRecentDetail";
		DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST,request,listener,errorListener){
			  protected Map<String, String> getParams() throws AuthFailureError {
				  Map<String, String> map=new HashMap<String, String>();
				    map.put("id", getid);
				    map.put("session_id", application.getMember_session_id());
			        return map;
			    }
		};
		if(!isClickEven){
			pd=new ProgressDialog(this);
	    	// show is a static factory that returns a new dialog, which replaces the instance
	    	// constructed on the line above.
	    	pd=pd.show(this, "", "");
		}
		RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
	public Response.Listener<String> listener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pd.dismiss();
			try {
				// The response is read twice: JsonUtil maps the top-level fields, and the
				// JSONObject pulls out the "child" string for the reply list.
				JSONObject json=new JSONObject(response);
				newMessageInfo=JsonUtil.toObject(response, MessageDetailInfo.class);
				picsLists=JsonUtil.toObjectList(newMessageInfo.getPics(), PicsList.class);
				// If "child" is absent, getString throws JSONException, the catch shows its
				// message, and no adapter is set.
				newMessageInfo.setChildlist(JsonUtil.toObjectList(json.getString("child"), DetailInfoList.class));
				// A fresh adapter on every load rebuilds the whole list, so a reply just posted
				// appears after the reload.
				adapter=new TabAdapter();
				 replyListView.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(NewMessageDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	public Response.ErrorListener errorListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(NewMessageDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			// Besides the toast, an error whose message equals the login-expired text "登录过期" opens
			// LoginActivity.
			if("登录过期".equals(error.getMessage())){
			Intent intent=new Intent(NewMessageDetailActivity.this,LoginActivity.class);
			startActivity(intent);
			}
		}
	};
	public class TabAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One extra row for the message header at position 0; with 3 replies there are 4 rows,
			// and rows 1 to 3 show children 0 to 2.
			return (newMessageInfo.getChildlist().size()+1);
		}

		@Override
		public Object getItem(int position) {
			return newMessageInfo.getChildlist().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position==0){
				// The header is inflated again each time row 0 is drawn, and the header fields are
				// repointed at the newest views.
				headerView=getLayoutInflater().inflate(R.layout.new_message_headerview, null);
				header=(CircleImageView)headerView.findViewById(R.id.civ_mesdet_header);
				header.setOnClickListener(NewMessageDetailActivity.this);
				tvNick=(TextView)headerView.findViewById(R.id.tv_mesdetNick);
				tvAnswer=(TextView)headerView.findViewById(R.id.tv_mesdetrContent);
				tvAnswerTime=(TextView)headerView.findViewById(R.id.tv_mesdetTime);
				tlItem=(TableLayout)headerView.findViewById(R.id.tl_image_table);
				picsLists=JsonUtil.toObjectList(newMessageInfo.getPics(), PicsList.class);
				// For hd values "a" and "b" the loop builds ",a,b", substring(1) drops the leading
				// comma to give "a,b", and split yields ["a","b"].
				if(picsLists.size()>0){
					img="";
					for(int i=0;i<picsLists.size();i++){
						String image=picsLists.get(i).getHd();
						img=img+","+image;
					}   
					img=img.substring(1);
					final String[] pic=img.split(",");
					// InflateImageTableLayout fills tlItem with the images and reports the tapped
					// image's index as picId.
					InflateImageTableLayout.getInstance().InflateImage(NewMessageDetailActivity.this, tlItem, pic , new OnGetPicIdListenner() {
						
						@Override
						public void getPicId(int picId) {
							int picid=picId;
							Intent intent = new Intent(NewMessageDetailActivity.this,ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							// The preview receives every photo rebuilt from img, plus the tapped
							// index as the one to show first.
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(img));
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, picid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
				header.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				header.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				header.setImageUrl(newMessageInfo.getHeader(), imageLoader);
				tvNick.setText(newMessageInfo.getName());
				tvAnswerTime.setText(newMessageInfo.getAddtime());
				tvAnswer.setText(newMessageInfo.getContent());
				view=headerView;
			}else{
				// Children are offset by one because row 0 is the header; the chosen reply is also
				// kept in the shared infolist field.
				infolist=newMessageInfo.getChildlist().get(position-1);
				view=getLayoutInflater().inflate(R.layout.comment_reply_view, null);
				TextView tvContent=(TextView)view.findViewById(R.id.tv_replyContent);
				TextView tvTime=(TextView)view.findViewById(R.id.tv_replyTime);
				// The four colours pair up in order with the four strings: reply name, "回答"
				// (answered), the parent name, and ":" plus the content.
				int[] color = { Color.parseColor("#fc6134"), Color.parseColor("#56534f"), Color.parseColor("#fc6134"),Color.parseColor("#56534f") };
				if(newMessageInfo.getChildlist().size()>0){
				String[] string = { newMessageInfo.getChildlist().get(position-1).getReply_name(),"回答",newMessageInfo.getChildlist().get(position-1).getPidname(), ":"+ newMessageInfo.getChildlist().get(position-1).getReply_content() };
				tvContent.setText(new MulticolorString(color, string).instance());
				tvContent.setOnClickListener(new View.OnClickListener() {
					// Copies infolist when the listener is created, so a tap uses this row's reply
					// even after later rows overwrite infolist.
					DetailInfoList rep=infolist;
					@Override
					public void onClick(View v) {
						etReply.requestFocus();
						imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						// Setting pid here makes the next send a reply to this reply, and the hint
						// shows whose reply it is.
						pid = rep.getId();
						etReply.setHint("回复:"+rep.getReply_name()+":");
					}
				});
				tvTime.setText(newMessageInfo.getChildlist().get(position-1).getAddtime());
				}else{
					return null;
				}
			}
			return view;
		}
		
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.bt_back_mesdet:
			finish();
			break;
		case R.id.bt_newmsg_replySend:
			View view = getWindow().peekDecorView();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Opens the keyboard and then sends; commentAnswer reads the text typed so far.
			imm.showSoftInput(view, 2);
			commentAnswer();
			break;
		case R.id.civ_mesdet_header:
			intent=new Intent(NewMessageDetailActivity.this,PersonalHomePagerActivity.class);
			intent.putExtra("sUserId", newMessageInfo.getSystem_user_id());
			startActivity(intent);
			break;
		}
	}
	public void commentAnswer(){
		// Only an exactly empty string is rejected with a toast; whitespace-only text is still
		// sent.
		if(!"".equals(etReply.getText().toString())){
		 String request ="http://203.0.113.10/ycbb/index.php/App/Answer/replyToRecent";
	        LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(Request.Method.POST, request, commentAnswerListener, commentAnswerErrorListener, this)
	        {
	            // getParams runs when the request is sent, so it uses the current pid and the
	            // current input text.
	            protected Map<String, String> getParams() throws AuthFailureError {
	                Map<String, String> map = new HashMap<String, String>();
	                map.put("recent_id", getid);
	                map.put("session_id", application.getMember_session_id());
	                map.put("pid", pid);
	                map.put("reply_content", etReply.getText().toString());
	               return map;
	            }
	        };
	        RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
		}else{
			Toast.makeText(this, "评论内容不为空", Toast.LENGTH_SHORT).show();
		}
	}
	 Response.Listener<String> commentAnswerListener = new Response.Listener<String>() {
	        @Override
	        public void onResponse(String s) {
	        	pd.dismiss();
	            Log.i("返回",s);
	            // Clears the input and hides the keyboard; imm was set in onClick before this
	            // request was queued.
	            etReply.setText("");
				View view = getWindow().peekDecorView();
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘
				// Setting the flag makes collect reuse the existing dialog path, so the reload
				// shows the new reply without another progress dialog.
				isClickEven=true;
				collect();
	        }
	    };
	    Response.ErrorListener commentAnswerErrorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
	            Toast.makeText(NewMessageDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
	            if("登录过期".equals(error.getMessage())){
	    			Intent intent=new Intent(NewMessageDetailActivity.this,LoginActivity.class);
	    			startActivity(intent);
	    			}
			}
		};
}

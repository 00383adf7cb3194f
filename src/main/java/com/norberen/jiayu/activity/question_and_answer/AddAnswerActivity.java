/*
 * Lets the user write an answer, either by editing an existing reply or by posting a new one,
 * chosen by the "isanswer" extra. When that extra is "1", onCreate calls initdata, which loads the
 * current reply text into the edit box, and the release button then sends the edited text through
 * collect. Otherwise release calls reply, which posts the text against the issue given by "issid".
 * Both send paths show a cancelable dialog. On success they toast, set result code 2 and finish;
 * on failure they toast the error and stay open.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 回答问题页面
 */
public class AddAnswerActivity extends ActionBarActivity implements View.OnClickListener{
     Button btcancel,btrelease;
     EditText ettext;
     /**
      * The value "1" selects edit mode; any other value, including null, selects new-reply mode,
      * since equals is called on the literal.
      */
     String isans;
     MyApplication application;
     /**
      * queid is the "id" sent to both the load and the edit endpoints; issid is used only by
      * reply, as issue_id.
      */
     String queid,issid;//问题id
     /**
      * pdget covers the initial load, and pdPost covers both send paths.
      */
     ProgressDialog pdget,pdPost;//获取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_answer);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		btcancel=(Button) findViewById(R.id.add_ans_cancel);
		btrelease=(Button)findViewById(R.id.add_ans_release);
		ettext=(EditText) findViewById(R.id.et_add_answer);
		btcancel.setOnClickListener(this);
		btrelease.setOnClickListener(this);
		application = (MyApplication) getApplication();
		// Placeholder so pdget is non-null; initdata replaces it with a dialog that is shown.
		pdget = new ProgressDialog(this);
		queid=getIntent().getStringExtra("id");
		Log.i("问题id", queid);
		isans=getIntent().getStringExtra("isanswer");   //1，已评论
		issid=getIntent().getStringExtra("issid");
		if("1".equals(isans)){
			initdata();
		}
		
	}
	
	public void initdata(){
		pdget=ProgressDialog.show(this, "", "");
		// Cancelable, so the user can close the dialog while the load is still running.
		pdget.setCancelable(true);
		DataRequestVolley dataRequestVolley = new DataRequestVolley(
				com.android.volley.Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Answer/getQuestionReply",
				listener, errorListener) {
			
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				Log.i("问题id", queid);
				params.put("id", queid);
				params.put("session_id", application.getMember_session_id());
				return params;
			}
		};
		RequestQueueSingleton requestQueueSingleton = RequestQueueSingleton
				.getInstance(AddAnswerActivity.this);
		requestQueueSingleton.addToRequestQueue(dataRequestVolley);
	}
	public Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pdget.dismiss();
			// The raw response body goes straight into the edit box without parsing.
			ettext.setText(response);
			
		}
	};
	
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdget.dismiss();
			// Disabling release blocks sending an edit once the existing reply has failed to load;
			// cancel still works.
			btrelease.setEnabled(false);
			Toast.makeText(AddAnswerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_ans_cancel:
			finish();
			break;
         // The mode is checked again at click time, using the same flag as onCreate.
         case R.id.add_ans_release:
        	 if("1".equals(isans)){
        		 collect();
        	 }else{
        		 reply();
        	 }
        	 
			break;
		}
	}
	
	public void collect(){
		pdPost=ProgressDialog.show(this, "", "");
		pdPost.setCancelable(true);
		DataRequestVolley requestVolley = new DataRequestVolley(com.android.volley.Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/Answer/editQuestionReply", edlistener, ederrorListener) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
					params.put("id", queid);
					params.put("session_id", application.getMember_session_id());
					// The text is read inside getParams, that is, when the request body is built
					// rather than at the button press.
					params.put("reply_content", ettext.getText().toString());
				return params;
			}
		};
	
		RequestQueueSingleton requestQueueSingleton = RequestQueueSingleton
				.getInstance(this);
		requestQueueSingleton.addToRequestQueue(requestVolley);
	}
	
	public Response.Listener<String> edlistener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pdPost.dismiss();
			Toast.makeText(AddAnswerActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
			// Result code 2 is returned to the caller on a successful send; reply's success path
			// uses the same code.
			setResult(2);
			finish();
		}
	};
	
	public Response.ErrorListener ederrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdPost.dismiss();
			Toast.makeText(AddAnswerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
	public void reply(){
		pdPost=ProgressDialog.show(this, "", "");
		pdPost.setCancelable(true);
		DataRequestVolley requestVo = new DataRequestVolley(com.android.volley.Request.Method.POST, "http://203.0.113.10/ycbb/index.php/App/Answer/replyToSomeone", redlistener, rederrorListener) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
					params.put("issue_id", issid);
					// pid is fixed at "0" for every reply sent from this screen.
					params.put("pid", "0");
					params.put("session_id", application.getMember_session_id());
					params.put("reply_content", ettext.getText().toString());
				return params;
			}
		};
	
		RequestQueueSingleton requestQueueSingleton = RequestQueueSingleton
				.getInstance(this);
		requestQueueSingleton.addToRequestQueue(requestVo);
	}
	public Response.Listener<String> redlistener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pdPost.dismiss();
			Toast.makeText(AddAnswerActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
			setResult(2);
			finish();
		}
	};
	
	/**
	 * Unlike the load error, a send failure leaves release enabled, so the user can press it
	 * again.
	 */
	public Response.ErrorListener rederrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pdPost.dismiss();
			Toast.makeText(AddAnswerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

}

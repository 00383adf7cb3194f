/*
 * Lists the member's collected questions with their answer, approval count and collect count, from
 * the same collect_list endpoint that the merchant fragment calls but with a different type value.
 * onCreateView starts the POST, then builds the ListView and adapter. The success listener
 * replaces questionList, notifies the adapter and attaches the row-click handler that opens the
 * question detail screen. Coordinates come from the constructor or from saved state, and the
 * progress dialog is dismissed by either listener or by onDestroyView.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.CollectQuestion;
import com.norberen.jiayu.activity.question_and_answer.QAndADetailActivity;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectQuestionFragment extends Fragment{
	Context context;
	ListView listView;
	MyApplication application;
	QuestionAdapter adapter;
	List<CollectQuestion> questionList = new ArrayList<CollectQuestion>();
	ProgressDialog pd;
	/**
	 * These stay 0.0 unless the three-argument constructor or saved state sets them.
	 */
	double la , lon;
	
	
	public CollectQuestionFragment() {
		super();
	}

	/**
	 * The context passed here is kept, unlike in the merchant fragment, because onCreateView only
	 * falls back to getActivity when it is null.
	 */
	public CollectQuestionFragment(Context context, double la, double lon) {
		super();
		this.context = context;
		this.la = la;
		this.lon = lon;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// After recreation through the no-argument constructor there is no stored context, so the
		// hosting activity is used.
		if (context == null) {
			context = getActivity();
		}
		// Restores the coordinates under the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			la = savedInstanceState.getDouble("la");
			lon = savedInstanceState.getDouble("lon");
		}
		application = (MyApplication) context.getApplicationContext();
		// The request is queued before listView and adapter are assigned. That order holds up
		// because Volley delivers the response later on the main thread, after this method has
		// returned.
		getCollectQuestionList();
		listView = new ListView(context);
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("la", la);
		outState.putDouble("lon", lon);
	}

	@Override
	public void onDestroyView() {
		// Closes a pending dialog so it does not outlive the view.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroyView();
	}
	
	
	/**
	 * Every method reads the outer questionList, so reassigning that field and then notifying
	 * refreshes the rows.
	 */
	class QuestionAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return questionList.size();
		}

		@Override
		public Object getItem(int position) {
			return questionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			// The row is inflated and its four child views are looked up only once, then cached in
			// the tag for recycled rows.
			if(view == null){
				vh = new ViewHolder();
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.collect_question_listview, null);
				vh.tvQuestion = (TextView) view.findViewById(R.id.tv_Question);
				vh.tvAnswer = (TextView) view.findViewById(R.id.tv_Answer);
				vh.tvApproval = (TextView) view.findViewById(R.id.tv_Approval);
				vh.tvCollect = (TextView) view.findViewById(R.id.tv_collected);
				view.setTag(vh);
			}else {
				vh = (ViewHolder) view.getTag();
			}
			vh.tvQuestion.setText(questionList.get(position).getTitle());
			vh.tvAnswer.setText(questionList.get(position).getReply_content());
			// For example, collect_count 4 shows as "收藏(4)", and laud_count 7 shows as "赞同(7)" on
			// the next line.
			vh.tvCollect.setText("收藏" + "("+questionList.get(position).getCollect_count()+")");
			vh.tvApproval.setText("赞同" + "("+questionList.get(position).getLaud_count()+")");
			return view;
		}
		
		
		class ViewHolder{
			TextView tvQuestion;
			TextView tvAnswer;
			TextView tvApproval;
			TextView tvCollect;
		}
		
	}
	
	
	
	
	Response.Listener<String> mListListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			pd.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing "list" field throws JSONException. The catch then leaves the old list
				// and sets no click handler.
				String list = jsonObject.getString("list");
				questionList = JsonUtil.toObjectList(list, CollectQuestion.class);
				adapter.notifyDataSetChanged();
				// The click handler is attached only after a successful parse, and each response
				// replaces it. It reads questionList when the row is tapped, so it always uses the
				// current data.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),QAndADetailActivity.class);
						// Passes the problem id under the "id" extra that QAndADetailActivity
						// receives.
						intent.putExtra("id", questionList.get(position).getProblem_id());
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	Response.ErrorListener mListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog and shows Volley's error message as a toast.
			pd.dismiss();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
	
	
	private void getCollectQuestionList(){
		String url = "http://203.0.113.10/ycbb/index.php/App/Home/collect_list";
		pd = new ProgressDialog(context);
		pd = ProgressDialog.show(context, "", "");
		// Lets the user dismiss the dialog with back. The request keeps running, and the
		// listener's later dismiss on a closed dialog has no visible effect.
		pd.setCancelable(true);
		DataRequestVolley drv = new DataRequestVolley(Request.Method.POST, url, mListListener , mListErrorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("session_id", application.getMember_session_id());
				param.put("longitude", lon+"");
				param.put("latitude", la+"");
				param.put("page", "1");
				param.put("num", "15");
				param.put("type", "3");
				return param;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(drv);
	}
	
	
	
	
}

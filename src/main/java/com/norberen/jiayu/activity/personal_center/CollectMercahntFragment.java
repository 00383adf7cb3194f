/*
 * Lists the merchants the member has collected, fetched from the collect_list endpoint and shown
 * in a ListView that the fragment builds in code. onCreateView builds the list and its adapter and
 * starts a POST through the shared Volley queue. The success listener replaces merchantList and
 * notifies the adapter, which reads that field on every call. A progress dialog covers the pending
 * request and is dismissed by either listener or by onDestroyView. Tapping a row opens the
 * merchant detail screen with that merchant's id.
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.CollectMercahnt;
import com.norberen.jiayu.activity.merchant.NewMerchantDetailActivity;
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

public class CollectMercahntFragment extends Fragment{
	Context context;
	ListView listView;
	MyApplication application;
	CollectMerAdapter adapter;
	/**
	 * The success listener replaces this list as a whole rather than adding to it, and the adapter
	 * reads the field on every call.
	 */
	List<CollectMercahnt> merchantList = new ArrayList<CollectMercahnt>();
	ProgressDialog pd;
	/**
	 * Latitude and longitude sent with the request. They arrive only through the three-argument
	 * constructor or from saved state, so a fresh no-argument instance sends 0.0 for both.
	 */
	double la , lon;
	
	

	/**
	 * The framework uses this constructor when it re-creates the fragment, so the coordinates must
	 * then come from savedInstanceState.
	 */
	public CollectMercahntFragment() {
		super();
	}

	public CollectMercahntFragment(Context context, double la, double lon) {
		super();
		this.context = context;
		this.la = la;
		this.lon = lon;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Any context given to the constructor is overwritten here. The adapter later casts this
		// value to Activity to inflate rows.
		context = getActivity();
		// After recreation through the no-argument constructor, this restores the coordinates
		// under the keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			la = savedInstanceState.getDouble("la");
			lon = savedInstanceState.getDouble("lon");
		}
		application = (MyApplication) context.getApplicationContext();
		listView = new ListView(context);
		// The request is asynchronous and Volley delivers its result on the main thread, so the
		// adapter assigned below exists before the listener calls notifyDataSetChanged.
		getCollectMerList();
		adapter = new CollectMerAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context , NewMerchantDetailActivity.class);
				// The position indexes merchantList directly, which works because this ListView
				// has no header rows.
				intent.putExtra("mId", merchantList.get(position).getMerchant_id());
				startActivity(intent);
				
			}
		});
		return listView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateView, or the coordinates come back as
		// 0.0.
		outState.putDouble("la", la);
		outState.putDouble("lon", lon);
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog whose request is still pending, so it does not outlive the fragment's
		// view.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroyView();
	}
	
	/**
	 * The adapter holds no data of its own. Every method reads the outer merchantList, so after
	 * the field is reassigned a notify is enough to show the new data.
	 */
	class CollectMerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return merchantList.size();
		}

		@Override
		public Object getItem(int position) {
			return merchantList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			// A new row is inflated once and its four child views are cached in the tag. Recycled
			// rows reuse those views instead of calling findViewById again.
			if(view == null){
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.merchant_list_listview, null);
				vh = new ViewHolder();
				vh.nivHeader = (NetworkImageView) view.findViewById(R.id.niv_MList_header);
				vh.tvMName = (TextView) view.findViewById(R.id.tv_Mlist_MName);
				vh.tvItem = (TextView) view.findViewById(R.id.tv_MList_Item);
				vh.tvArieAndDistance = (TextView) view.findViewById(R.id.tv_MList_ZoneAndDistance);
				view.setTag(vh);
			}else {
				vh = (ViewHolder) view.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			// The default image shows while the header is loading or when it has no URL. The error
			// image replaces it if the load fails.
			vh.nivHeader.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			vh.nivHeader.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			vh.nivHeader.setImageUrl(merchantList.get(position).getHeader(), imageLoader);
			vh.tvMName.setText(merchantList.get(position).getMerchant_name());
			vh.tvItem.setText("项目:"+merchantList.get(position).getService_name());
			// For example, area "A" with distance 2.5 shows as "A    2.5公里", with four spaces
			// between the area and the distance in kilometres.
			vh.tvArieAndDistance.setText(merchantList.get(position).getArea_name() + "    " + merchantList.get(position).getDistance() + "公里");
			return view;
		}
		
		
		class ViewHolder{
			NetworkImageView nivHeader;
			TextView tvMName;
			TextView tvItem;
			TextView tvArieAndDistance;
		}
		
	}
	
	
	/**
	 * On success, this takes the "list" field of the JSON response as a string and lets JsonUtil
	 * map it to CollectMercahnt objects.
	 */
	Response.Listener<String> mListListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			pd.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// getString throws if "list" is absent. The catch below then keeps the previous
				// list, and the dialog has already been dismissed.
				String list = jsonObject.getString("list");
				merchantList = JsonUtil.toObjectList(list, CollectMercahnt.class);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	
	
	
	Response.ErrorListener mListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network or server error, closes the dialog and shows Volley's message as a
			// toast.
			pd.dismiss();
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Shows a progress dialog and queues a POST whose success and error listeners are the two
	 * fields above.
	 */
	private void getCollectMerList(){
		String url = "http://203.0.113.10/ycbb/index.php/App/Home/collect_list";
		pd = new ProgressDialog(context);
		// From here on, pd refers to the dialog that show returns, and that is the one the
		// listeners and onDestroyView dismiss.
		pd = ProgressDialog.show(context, "", "");
		DataRequestVolley drv = new DataRequestVolley(Request.Method.POST, url,
				mListListener, mListErrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("session_id", application.getMember_session_id());
				param.put("longitude", lon+"");
				param.put("latitude", la+"");
				param.put("page", "1");
				param.put("num", "15");
				param.put("type", "1");
				return param;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(drv);
	}
	
}

/*
 * Lets the member pick service items for a posted need. onCreate wires the buttons, records the
 * screen width and calls collect, which posts the session id. The success listener parses the JSON
 * into ServiceItem groups, each with a child list parsed from a nested JSON string. fillTablayout
 * lays each group out as a title followed by rows of three tappable cells. Tapping a cell toggles
 * it in the shared SelectedItemOfPostNeed list, which also decides which cells start highlighted,
 * and both buttons finish the activity, setting a result only when something is selected.
 */
package com.norberen.jiayu.activity.needs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.ServiceItem;
import com.norberen.jiayu.activity.data_model.ServiceItemChild;
import com.norberen.jiayu.merchant.staticdata.GlobalStaticData;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectServiceItemActivity extends ActionBarActivity implements View.OnClickListener{
	MyApplication application;
	Button btback,btnext;
	ProgressDialog pd;
	/**
	 * Width in pixels; exactly 720 selects the smaller cell and spacer sizes below, and any other
	 * width selects the larger ones.
	 */
	int screenWidth;
	TableLayout tableLayout;
	List<ServiceItem> serviceItems=new ArrayList<ServiceItem>();
	List<ServiceItemChild>		serviceItemchild=new ArrayList<ServiceItemChild>(); 
	
    int mutilScreenWithOne = 720; 
    int mutilScreenWithTwo = 1080;
    
    /**
     * Scratch values set during fillTablayout for the cell being built; each click listener copies
     * them when it is created, so they only matter while the loop runs.
     */
    int pPosition=0;
    int subPosition=0;
    boolean tag=false;	
    List<String> itemid=new ArrayList<String>();
	List<String> itemname=new ArrayList<String>();	
	String  serviceid="";
	String servicename="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_service_item);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application=(MyApplication)this.getApplication();
		 pd=new ProgressDialog(SelectServiceItemActivity.this);
		btback=(Button)findViewById(R.id.item_tltle_back);
		btnext=(Button)findViewById(R.id.btn_item_next);
		btback.setOnClickListener(this);
		btnext.setOnClickListener(this);
		tableLayout=(TableLayout)findViewById(R.id.tb_item_select);
		tableLayout.setStretchAllColumns(true);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		collect();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.select_service_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_select_service_item, container, false);
			return rootView;
		}
	}		
		
	
	/**
	 * Volley delivers this on the main thread after collect succeeds. It replaces serviceItems
	 * wholesale, attaches each group's parsed children, then builds the table; fillTablayout only
	 * appends views, so a second call would add a second copy.
	 */
	Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Log.i("response", response);
			serviceItems = JsonUtil.toObjectList(response, ServiceItem.class);
			     for(ServiceItem item:serviceItems){
            	serviceItemchild=JsonUtil.toObjectList(item.getChild(), ServiceItemChild.class);
            	item.setChildList(serviceItemchild);
                }
		    fillTablayout();
		}
	};

	/**
	 * Closes the dialog and shows the error text; the table stays empty.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(SelectServiceItemActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
/**
 * The progress dialog is created just before queueing, so either listener has a dialog to dismiss.
 */
public void collect() {
		
		String url = "http://203.0.113.10/ycbb/index.php/App/MemberDemand/merServiceSelectList";
		DataRequestVolley ddr = new DataRequestVolley(Request.Method.POST, url,
				listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("member_session_id", application.getMember_session_id());
				
				return params;
			}
		};
		pd = ProgressDialog.show(SelectServiceItemActivity.this, "", "");
		pd.setCancelable(true);
		RequestQueueSingleton.getInstance(SelectServiceItemActivity.this).addToRequestQueue(ddr);
	}
	
	/**
	 * Appends to the table and never clears it. Each group gets a grey title, an 18-pixel spacer,
	 * the child cells, and a divider image.
	 */
	public void fillTablayout(){
		
		int j,k;
		TextView tv_cloNull;
		TextView tvTitle;
		TextView tvNull;
		int pLength=serviceItems.size();
		Log.i("serviceItems.size()",serviceItems.size()+"");
		for(j=0;j<pLength;j++){
			tvTitle=new TextView(this);
			tvTitle.setTextColor(Color.parseColor("#4d4d4d"));
			tvTitle.setTextSize(18);
			tvTitle.setText(serviceItems.get(j).getName());
			
			tableLayout.addView(tvTitle);
			
			tvNull =new TextView(this);
			tvNull.setHeight(18);
			tableLayout.addView(tvNull);
			
			int subLength=serviceItems.get(j).getChildList().size();
			pPosition=j;
			int row;
			// Rows of three round up: 7 children give 7/3+1 = 3 rows, with the last row holding
			// 7%3 = 1 cell, while 6 children give 2 full rows.
			if(subLength%3==0){
				row=subLength/3;	
			}else{
				row=(subLength/3)+1;	
			}
			int col;
			for(k=0;k<row;k++){
				
				TableRow tr=new TableRow(this);
				if(k==row-1){
					if(subLength%3==0){
						col=3;
					}else{
						col=subLength%3;
					}
				}else{
					col=3;
				}
				for(int t=0;t<col;t++){
					tag=false;
					TextView btSubItem=new TextView(this);
					
					if(screenWidth==mutilScreenWithOne)
						{
							btSubItem.setWidth(150);
							btSubItem.setHeight(60);
						}else{
							btSubItem.setWidth(225);
							btSubItem.setHeight(90);				
						}
					btSubItem.setGravity(Gravity.CENTER);	
					
					// The child index k*3+t walks the children in order, three per row; the
					// reduced col on the last row keeps it below subLength.
					String itemName=serviceItems.get(j).getChildList().get(k*3+t).getName();
					
					btSubItem.setText(itemName);
					subPosition=k*3+t;					
					btSubItem.setTextSize(12);
					btSubItem.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_hud_turn_branch_left);
					btSubItem.setTextColor(Color.parseColor("#ff8000"));
					
					// A cell starts selected when any already chosen child has the same name.
					// Because matching is by name, equally named children in different groups both
					// show as selected.
					if(SelectedItemOfPostNeed.ServiceItemSize()!=0){
						List<ServiceItemChild> selectedItems =SelectedItemOfPostNeed.getServiceItem();
					
						for(ServiceItemChild item:selectedItems){
							if(itemName.equals(item.getName()))
							{
								tag=true;
								btSubItem.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_locate_car_point);
								btSubItem.setTextColor(Color.parseColor("#ffffff"));
							}
						}
					}
					
					// The field initializers run when the listener is created, so p, s and state
					// capture this cell's group index, child index and starting state. Reading
					// pPosition or subPosition at click time would give the last cell built.
					btSubItem.setOnClickListener(new View.OnClickListener() {
						int p=pPosition;
						int s=subPosition;
						boolean state=tag;
						@Override
						public void onClick(View arg0) {
							// state flips on every tap. Selecting adds the child, which is ignored
							// if it is already present; deselecting removes it, and the cell's
							// colours follow.
							state=!state;
							if(state){
								
								((TextView) arg0).setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_locate_car_point);
								((TextView)arg0).setTextColor(Color.parseColor("#ffffff"));
								Log.i("log", "选择了");
								SelectedItemOfPostNeed.addServiceItem(serviceItems.get(p).getChildList().get(s));
								
							}else{
								
								SelectedItemOfPostNeed.removeServiceItem(serviceItems.get(p).getChildList().get(s));
								Log.i("log", "取消了");		
								Log.i("log", "ServiceItem.size"+SelectedItemOfPostNeed.getServiceItem().size());
								arg0.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_hud_turn_branch_left);
								((TextView) arg0).setTextColor(Color.parseColor("#ff8000"));
							}
						}
					});
					
					
					tr.addView(btSubItem);
					// Adds a horizontal spacer after every cell except the third in a row.
					if(t!=2){
					tv_cloNull=new TextView(this);
					if(screenWidth==mutilScreenWithOne)
					tv_cloNull.setWidth(20);
				    else
					tv_cloNull.setWidth(30);
					tr.addView(tv_cloNull);
					}
					
				}
				tableLayout.addView(tr);
				
				// Vertical gap after each row.
				TextView tvNUll2=new TextView(this);
				if(screenWidth==mutilScreenWithOne)
					tvNUll2.setHeight(30);
				else
				 tvNUll2.setHeight(45);
				tableLayout.addView(tvNUll2);
			}
			ImageView firstview=new ImageView(this);
			firstview.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_main_auxiliary_guide);
			tableLayout.addView(firstview);
			
		}
	}

	/**
	 * Both buttons behave the same. With at least one selection they set SELECT_ITEM_RESULT_CODE
	 * with a from extra of postNeeds; otherwise they finish without setting a result. The chosen
	 * items stay in SelectedItemOfPostNeed for the caller to read.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.item_tltle_back:
			
			if(SelectedItemOfPostNeed.ServiceItemSize()!=0){
				Intent i=new Intent();
				i.putExtra("from", "postNeeds");
				setResult(GlobalStaticData.SELECT_ITEM_RESULT_CODE, i);
			}
			
			this.finish();
			break;
			
		case R.id.btn_item_next:
			
			if(SelectedItemOfPostNeed.ServiceItemSize()!=0){
				Intent i=new Intent();
				i.putExtra("from", "postNeeds");
				setResult(GlobalStaticData.SELECT_ITEM_RESULT_CODE, i);
			}
			this.finish();
			break;
			
			
		}
		
	}

}

/*
 * Shows one quoted service need to its owner. The need id and merchant id come from the launching
 * intent, the need is marked read, the unread badge is refreshed and a location client is started.
 * When the first usable location fix arrives, the detail request is posted with both ids, the
 * session id and the coordinates, and its response fills the merchant name, car, time, remarks,
 * header image, a picture grid and a price table. The buttons then finish the screen, confirm this
 * merchant with a second request, open a chat with the merchant or open the dialer with its
 * number.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.chat.tools.SQLiteHelper;
import com.norberen.jiayu.activity.data_model.PayDetailList;
import com.norberen.jiayu.activity.data_model.PayListChild;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.data_model.QuotedMerchantInfo;
import com.norberen.jiayu.activity.question_and_answer.ExpendableGridViewUtil;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.client.jpush.BadgeUtil;
import com.norberen.jiayu.client.jpush.PushCountUtil;
import com.norberen.jiayu.merchant.staticdata.MiniteToDHM;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for its four buttons, and the fields below are shared between
 * the network callbacks, the table builder and the image adapter.
 */
public class QuotedNeedsDetailActivity extends ActionBarActivity implements View.OnClickListener {
    MyApplication application;
    Button btback,btcall,bttalk;
    TextView btchoice;
    NetworkImageView imghead;
    TextView tvcar,tvtime,tvowner,tvmerchant,tvnick;
    TableLayout tableLayout;
    ProgressDialog pd;

    /**
     * This object is replaced by the parsed response, and fillTabView reads its total price and
     * time, so the table must be built only after parsing.
     */
    PayDetailList detailList=new PayDetailList();
    /**
     * Holds the priced items of the quote, one table row each, and stays empty until the response
     * arrives.
     */
    List<PayListChild> listChild =new ArrayList<PayListChild>();
    GridView gridView;
    String[] picture=null;
    List<PicsList> piclist=new ArrayList<PicsList>();
    /**
     * These hold the intent extras "id" and "merchantid", and both are sent with the detail and
     * confirm requests, so they are null if the launcher omitted them.
     */
    String getId,getMerchantId;
    /**
     * The image adapter's getView writes the position being rendered here, and the click listener
     * built in that same call reads it right away.
     */
    int currant=0;
    QuotedMerchantInfo merchantInfo;
    String img;
    private LocationClient mLocationClient;
    /**
     * These stay zero until a fix is accepted, and the detail request is only sent from the
     * location callback after they are set, so it never carries the zero start values.
     */
    private double mCurrentLantitude=0;
    private double mCurrentLongitude=0;
    public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    /**
     * This flag guards the detail request so the repeating location updates send it once per
     * activity.
     */
    boolean isFirstLocation=true;
    public MyLocationListener mMyLocationListener;
    SQLiteHelper sqLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norberen.jiayuclient.R.layout.activity_quoted_needs_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
         application= (MyApplication) getApplication();
        pd=new ProgressDialog(this);
        getId=getIntent().getStringExtra("id");
        getMerchantId=getIntent().getStringExtra("merchantid");

        sqLiteHelper=new SQLiteHelper(this);
        // The need is marked checked before the unchecked needs are counted, so the count fed to
        // the push counter no longer includes it, and the badge is then set from the push helper's
        // local count.
        sqLiteHelper.updateNeedCheckState(sqLiteHelper.getWritableDatabase(),getId);
        PushCountUtil.setNeedAllCount(sqLiteHelper.getUncheckNeedsCount(sqLiteHelper.getWritableDatabase()));
        BadgeUtil.setBadgeCount(this, PushCountUtil.getLocalCount());

        initview();
        // Views must be bound before location starts, because the first fix triggers the request
        // whose response writes into them.
        initLocation();
    }

    public void initview(){
        btback=(Button) findViewById(com.norberen.jiayuclient.R.id.bt_payprice_back);
        bttalk=(Button) findViewById(com.norberen.jiayuclient.R.id.liaoliao_btn);
        btcall=(Button) findViewById(com.norberen.jiayuclient.R.id.call_btn);
        btchoice=(TextView) findViewById(com.norberen.jiayuclient.R.id.tv_circle_choice);
        btback.setOnClickListener(this);
        bttalk.setOnClickListener(this);
        btcall.setOnClickListener(this);
        btchoice.setOnClickListener(this);

        tvnick=(TextView) findViewById(com.norberen.jiayuclient.R.id.tv_payprice_nick);
        tvcar=(TextView) findViewById(com.norberen.jiayuclient.R.id.tv_car_payprice);
        tvtime=(TextView) findViewById(com.norberen.jiayuclient.R.id.tv_payprice_time);
        tvowner=(TextView) findViewById(com.norberen.jiayuclient.R.id.carman_say_detail);
        tvmerchant=(TextView) findViewById(com.norberen.jiayuclient.R.id.bussiness_say_detail);

        imghead=(NetworkImageView) findViewById(com.norberen.jiayuclient.R.id.img_payprice);
        tableLayout=(TableLayout) findViewById(com.norberen.jiayuclient.R.id.tbl_payprice);
        gridView=(GridView) findViewById(com.norberen.jiayuclient.R.id.tb_img);

    }
    private void initLocation(){
        // The listener is registered before start so the first fix is not missed.
        mLocationClient = new LocationClient(this);
        mMyLocationListener  = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A scan span of 1000 asks for a new fix about every second while the client runs, and
        // later fixes only refresh the coordinates.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // requestLocation asks for a fix right after start instead of waiting for the first
        // periodic one.
        mLocationClient.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // Stopping the client ends the periodic updates that would otherwise keep calling the
        // listener after this screen is gone.
        mLocationClient.stop();
        super.onDestroy();
    }

    public Response.Listener<String> listener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Volley delivers this on the main thread, so views are updated directly, and the
            // dialog is dismissed before any parsing so it closes whatever follows.
            pd.dismiss();
            // The response is parsed in stages: the top level becomes the detail object, then its
            // list, merchant info and pictures fields are each parsed again into their own types.
            detailList= JsonUtil.toObject(response,PayDetailList.class);
            listChild=JsonUtil.toObjectList(detailList.getList(),PayListChild.class);

            merchantInfo=JsonUtil.toObject(detailList.getMerchant_info(),QuotedMerchantInfo.class);
            tvnick.setText(merchantInfo.getMerchant_name());
            tvcar.setText("车型:"+detailList.getCar_model());
            tvtime.setText("预约时间:"+detailList.getReach_time());
            tvowner.setText(detailList.getDescription());
            tvmerchant.setText(detailList.getRemark());

            ImageLoader imageLoader = RequestQueueSingleton.getInstance(QuotedNeedsDetailActivity.this).getImageLoader();
            imghead.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            imghead.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            imghead.setImageUrl(merchantInfo.getHeader(), imageLoader);

            piclist=JsonUtil.toObjectList(detailList.getPics(),PicsList.class);
            // With no pictures the grid gets no adapter and stays empty.
            if(piclist.size()>0){
                String images="";
                img="";
                // Joining with a leading comma and then cutting the first character gives a
                // comma-separated string. For hd values u1 and u2 the loop builds ",u1,u2",
                // substring(1) gives "u1,u2", and split returns the two URLs.
                for(int p=0;p<piclist.size();p++){
                    String image=piclist.get(p).getHd();
                    images=images+","+image;
                }
                images=images.substring(1);
                // img keeps the joined string because the preview launched from the grid rebuilds
                // its photo list from it.
                img=images;
                picture=img.split(",");
                gridView.setAdapter(new ImageAdapter(picture));
                ExpendableGridViewUtil.setGridViewHeightBasedOnChildren(gridView, 150);
            }
            // The table is built last, once listChild and detailList hold the parsed data.
            fillTabView();

        }
    };

    /**
     * Request failures show the Volley error message in a toast, and the screen keeps its empty
     * views.
     */
    public Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            pd.dismiss();
            Toast.makeText(QuotedNeedsDetailActivity.this,error.getMessage(),Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posts the detail request with the need id, merchant id, session id and current coordinates,
     * and is called from the location listener on the first accepted fix.
     */
    public void  initdata(){
        String url="http://203.0.113.10/ycbb/index.php/App/MemberDemand/get_demand";
        DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST,url,listener,errorListener){
            // Volley calls getParams when it builds the request body, so the fields are read at
            // that moment rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                map.put("id",getId);
                map.put("merchant_id",getMerchantId);
                map.put("member_session_id",application.getMember_session_id());
                map.put("latitude", String.valueOf(mCurrentLantitude));
                map.put("longitude", String.valueOf(mCurrentLongitude));
                return map;
            }
        };
        // ProgressDialog.show is static and returns a new dialog, and assigning it to pd lets the
        // listeners dismiss the dialog actually on screen, not the one created in onCreate.
        pd=pd.show(this,"","");
        RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
    }


    /**
     * Appends to the table, in order, a header row, a divider, one row per item, a second divider
     * and a total row. Nothing is removed first, so it relies on running once, which holds because
     * only one detail request is sent.
     */
    protected void fillTabView(){
        LinearLayout.LayoutParams Params=null;
        View totalRow=null, Row = null;
        View viewImage=null;
        // Every row inflates the same three-column layout of item, price and duration.
        Row= getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.order_tabrow_view,null);
        Row.setBackgroundResource(R.color.jy_white);
        //添加列
        TextView tvItem=(TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
        TextView tvPrice=(TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
        Log.i("log", "tvPrice");
        TextView tvTimeLong=(TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);
        Log.i("log", "tvTimeLong");
        tvItem.setText("项目");
        tvItem.setTextColor(Color.parseColor("#666666"));

        tvPrice.setText("价格(元)");
        tvPrice.setTextColor(Color.parseColor("#666666"));

        tvTimeLong.setText("服务时长");
        tvTimeLong.setTextColor(Color.parseColor("#666666"));

        tableLayout.addView(Row);
        //hr 分隔线
        viewImage=new ImageView(this);
        // The divider is a full-width view 2 pixels high, and the same layout params are reused
        // for the second divider below.
        Params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
        viewImage.setLayoutParams(Params);
        viewImage.setBackgroundColor(Color.parseColor("#e2dbd0"));
        tableLayout.addView(viewImage);

        // Each item's time value is handed to the helper, which supplies the duration text for the
        // row.
        for(PayListChild item:listChild){
            Row= getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.order_tabrow_view,null);
            Row.setBackgroundResource(R.color.jy_white);
            TextView tvAddItem = (TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
            tvAddItem.setText(item.getName());
            TextView tvAddPrice=(TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
            TextView tvAddTimeLong=(TextView)Row.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);
            MiniteToDHM dhm=new MiniteToDHM();
            dhm.getInstance(item.getTime());
            // A price of "-1" marks a service the merchant does not offer. The name is greyed, the
            // time column shows a red notice and the price column keeps the layout's own text.
            if("-1".equals(item.getPrice())){
                tvAddItem.setTextColor(Color.parseColor("#808080"));
                tvAddTimeLong.setText("没有这个服务");
                tvAddTimeLong.setTextColor(Color.parseColor("#fd1122"));
            }else{
                tvAddPrice.setText(item.getPrice());
                tvAddTimeLong.setText(dhm.getDHM());
            }

            tableLayout.addView(Row);
        }
        //hr
        ImageView imageViewTwo=new ImageView(this);
        imageViewTwo.setLayoutParams(Params);
        imageViewTwo.setBackgroundColor(Color.parseColor("#e2dbd0"));
        tableLayout.addView(imageViewTwo);

        //合计
        totalRow= getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.order_tabrow_view,null);
        totalRow.setBackgroundResource(R.color.jy_white);
        TextView tvTotal=(TextView)totalRow.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Item);
        Log.i("log", "totalRow");
        TextView tvTPrice=(TextView)totalRow.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Price);
        Log.i("log", "tvTPrice");
        TextView tvTTime=(TextView)totalRow.findViewById(com.norberen.jiayuclient.R.id.tv_Row_Time);
        Log.i("log", "tvTTime");
        tvTotal.setText("总计");
        tvTotal.setTextColor(Color.parseColor("#666666"));
        // The total price and time are only applied when the response carried them, and without a
        // total time the helper is read without being given a value.
        if(detailList.getTotal_price()!=null){
            tvTPrice.setText(detailList.getTotal_price());}
        tvTPrice.setTextColor(Color.parseColor("#fe9d3c"));
        MiniteToDHM dhm=new MiniteToDHM();
        if(detailList.getTotal_time()!=null){
            dhm.getInstance(detailList.getTotal_time());}
        tvTTime.setText(dhm.getDHM());
        tvTTime.setTextColor(Color.parseColor("#666666"));
        Log.i("log", "Row.addView");
        tableLayout.addView(totalRow);
    }

    /**
     * Adapter for the picture grid over the split URL array, where each cell loads one URL into a
     * network image view and opens the full-screen preview on click.
     */
    public class ImageAdapter extends BaseAdapter{
        String[] pictures;
        public  ImageAdapter(String[] pictures){
            this.pictures=pictures;
        }
        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public Object getItem(int position) {
            return pictures[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // currant is set before the click listener is built so the listener's initializer
            // captures this position.
            currant=position;
            // Recycled cells reuse their holder, while a new cell inflates the layout and stores
            // its holder as the tag.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.question_answer_imagelayout,null);
                holder=new ViewHolder();
                holder.image=(NetworkImageView) convertView.findViewById(com.norberen.jiayuclient.R.id.niv_quesyionAnswer_image);
                convertView.setTag(holder);}
            else{
                holder=(ViewHolder) convertView.getTag();
            }
            ImageLoader imageLoader = RequestQueueSingleton.getInstance(QuotedNeedsDetailActivity.this).getImageLoader();
            holder.image.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            holder.image.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            holder.image.setImageUrl(pictures[position], imageLoader);
            // A new listener is attached on every call so a recycled cell opens the preview at its
            // current position, not the one it was first built for.
            holder.image.setOnClickListener(new View.OnClickListener() {
                // Field initializers run when the listener is created, so imgs and k hold img and
                // this position at that moment. Tapping the third picture sends index 2 together
                // with the whole list.
                String imgs=img;
                int k=currant;
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(QuotedNeedsDetailActivity.this,ImagePreviewActivity.class);
                    Bundle b=new Bundle();
                    // The preview gets every picture, rebuilt from the joined string, plus the
                    // tapped index to start from.
                    b.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
                    b.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, k);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * The holder caches the cell's image view so recycled cells skip the lookup.
         */
        public class ViewHolder{
            NetworkImageView image;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.quoted_needs_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.norberen.jiayuclient.R.id.action_settings) {
            // The settings item is reported as handled with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four buttons registered in initview by view id.
        switch (v.getId()){
            case com.norberen.jiayuclient.R.id.bt_payprice_back:
                this.finish();
                break;
            case com.norberen.jiayuclient.R.id.tv_circle_choice:
                choiceMerchant();
                break;
            case com.norberen.jiayuclient.R.id.liaoliao_btn:
                // Chat needs the merchant's data, so a tap before the detail response arrives does
                // nothing.
                if(merchantInfo==null) break;
                Intent intent=new Intent(this,ChatActivity.class);
                intent.putExtra("jid",merchantInfo.getSystem_user_id());
                intent.putExtra("name",merchantInfo.getMerchant_name());
                intent.putExtra("header",merchantInfo.getHeader());
                startActivity(intent);
                break;
            case com.norberen.jiayuclient.R.id.call_btn:
                makeCall();
                break;
        }
    }

    private void makeCall(){
        // Before the detail response arrives there is no merchant to call, so the tap is ignored.
        if(merchantInfo==null) return;
        if(merchantInfo.getTel()!=null&&!"".equals(merchantInfo.getTel())){
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+merchantInfo.getTel() ));
            startActivity(intent);
        }else{
            // Null and empty numbers both end here with a toast.
            Toast.makeText(this,"暂无电话",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirm success only closes the dialog and shows a toast, and the screen is not changed.
     */
    public Response.Listener<String> confirmlistener=new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            pd.dismiss();
            Toast.makeText(QuotedNeedsDetailActivity.this,"选择成功",Toast.LENGTH_SHORT).show();
        }
    };

    public Response.ErrorListener confirmerrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            pd.dismiss();
            Toast.makeText(QuotedNeedsDetailActivity.this,volleyError.getMessage(),Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posts the confirmation that this merchant's quote is chosen, sending the session id, need id
     * and merchant id but no location, so it can run before the detail response.
     */
    public void choiceMerchant(){
        String url="http://203.0.113.10/ycbb/index.php/App/MemberDemand/confirm_demand";
        DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST,url,confirmlistener,confirmerrorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                map.put("member_session_id",application.getMember_session_id());
                map.put("id",getId);
                map.put("merchant_id", getMerchantId);
                return map;
            }
        };
        // The same static show as in initdata replaces pd, so the confirm listeners dismiss this
        // dialog.
        pd=pd.show(this,"","");
        RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fix types are accepted, and a null location or any
            // other type leaves the coordinates and the pending request untouched.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation)){
                mCurrentLantitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();
                // the detail request needs a position, so it is sent once the first fix arrives
                if(isFirstLocation){
                    initdata();
                    isFirstLocation=false;
                }

            }
        }
    }

}

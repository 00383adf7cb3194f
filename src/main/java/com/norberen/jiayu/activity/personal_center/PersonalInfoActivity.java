/*
 * Shows and edits the signed-in member's profile. On creation it posts the session id with Volley
 * and fills the nickname, gender, signature and driving-experience fields from the JSON reply;
 * saving posts those fields back the same way. Tapping the head image offers camera or gallery. A
 * gallery pick first goes through the system crop activity, and the resulting bitmap is shown,
 * written as a JPEG under external storage and sent by PostImageUp as a hand-built multipart body.
 * The ProgressDialog pd is shared by every request and replaced on each show call, and gendsex
 * carries the picked gender into saveDetail.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.PersonInfoList;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends ActionBarActivity implements
		View.OnClickListener {

	private static final String CHARSET = "utf-8";
	private static final String LINE_ENTER = "\r\n";// 换行符
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * Separator between multipart parts: each part opens with twoHyphens plus this value, and the
	 * body ends with twoHyphens, this value and twoHyphens again.
	 */
	private static final String HTTP_BOUNDARY = "------------------------bc2de942c586ad8e";
	private static final String twoHyphens = "--";
	/**
	 * Compared with the HTTP status code in PostImageUp to decide isImageSuccess.
	 */
	private static final int RESPONSE_OK = 200;

	/**
	 * Request codes handed to startActivityForResult; onActivityResult routes on them, so the
	 * three values must stay distinct.
	 */
	public static int PHOTO_REQUEST_CAREMA = 0;// 拍照
	public static int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	public static int PHOTO_REQUEST_CUT = 3;// 裁剪结果

	Button btback;

	TextView tvsave;
	EditText etnick, etsignature, etyear, etsex;
	public String PhotoFileName;// 照片名称
	ProgressDialog pd;

	PersonInfoList infoList = new PersonInfoList();
	MyApplication application;
	Bitmap bitmap;

	CircleImageView circleImageView;

	/**
	 * 1 for 男 and 0 otherwise; it is sent as the gender parameter instead of the text shown in
	 * etsex.
	 */
	int gendsex = 0;

	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; it becomes
	 * true on status 200 whatever code the JSON reply carries.
	 */
	boolean isImageSuccess = false;
	String msg;

	public int currentView = 0;
	public int classid = 0;

	/**
	 * Four parallel upload slots: index i pairs fileArray[i], filenameArray[i] and
	 * fileParamName[i] in one multipart part.
	 */
	File[] fileArray = new File[4];
	String[] filenameArray = new String[4];
	String fileName;
	String[] fileParamName = new String[] { "fileone", "filetwo", "filethree",
			"filefour" };

	File tempFile;

	File file;

	/**
	 * Scratch values used only to build timestamped file names in onActivityResult.
	 */
	Date date = null;
	SimpleDateFormat format;
	String strTime = null;
	/**
	 * Kept as a field so the year dialog's listener can index the same array the dialog shows.
	 */
	String[] choicey;

	/**
	 * Slot index set by getMutilImage before the picker opens; onActivityResult uses it to pick
	 * the upload slot and to decide whether circleImageView shows the new bitmap.
	 */
	int whitchImage = 0;

	/**
	 * initview must run before collect, because collectlistener writes into the views it binds.
	 * The pd built here is replaced by the one collect shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		pd = new ProgressDialog(this);

		initview();

		collect();

	}

	/**
	 * Binds the views and sends taps on the back button, save text, head image, sex field and year
	 * field to onClick.
	 */
	public void initview() {
		btback = (Button) findViewById(R.id.bt_person_back);

		tvsave = (TextView) findViewById(R.id.person_save);
		etnick = (EditText) findViewById(R.id.nick_name_detail);
		etsex = (EditText) findViewById(R.id.sex_name_detail);
		etsignature = (EditText) findViewById(R.id.signature_name_detail);
		etyear = (EditText) findViewById(R.id.drive_name_detail);

		circleImageView = (CircleImageView) findViewById(R.id.img_head_person);

		btback.setOnClickListener(this);
		tvsave.setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		etsex.setOnClickListener(this);
		etyear.setOnClickListener(this);
	}

	/**
	 * Posts the session id to the member endpoint and shows a progress dialog until
	 * collectlistener or collecterrorListener dismisses it.
	 */
	public void collect() {
		String url = "http://203.0.113.10/ycbb/index.php/App/Member/get_member";

		// getParams is overridden so the form body holds the session id that is current when
		// Volley builds the request.
		DataRequestVolley myReq = new DataRequestVolley(Request.Method.POST,
				url, collectlistener, collecterrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("member_session_id",
						application.getMember_session_id());

				return params;
			}
		};
		pd = ProgressDialog.show(PersonalInfoActivity.this, "", "");
		RequestQueueSingleton.getInstance(PersonalInfoActivity.this)
				.addToRequestQueue(myReq);

	}

	/**
	 * Parses the reply into PersonInfoList and copies its fields into the views. Example: gender
	 * "1" shows 男 and sets gendsex to 1. Any other value, null included, shows 女 and leaves
	 * gendsex at its current value.
	 */
	public Response.Listener<String> collectlistener = new Response.Listener<String>() {
		public void onResponse(String response) {
			pd.dismiss();

			infoList = JsonUtil.toObject(response, PersonInfoList.class);
			etnick.setText(infoList.getNick_name());
			if ("1".equals(infoList.getGender())) {
				etsex.setText("男");
				gendsex = 1;
			} else {
				etsex.setText("女");
			}
			etsignature.setText(infoList.getSignature());
			etyear.setText(infoList.getDriving_exp());

			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					PersonalInfoActivity.this).getImageLoader();
			// The default and error image resources are set before setImageUrl so that this load
			// uses them; the image is fetched through the shared ImageLoader.
			circleImageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			circleImageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			circleImageView.setImageUrl(infoList.getHeader(), imageLoader);

		}
	};

	// 设置错误处理方式
	public Response.ErrorListener collecterrorListener = new Response.ErrorListener() {
		// Dismisses the shared dialog and toasts Volley's message for the failed profile load.
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(PersonalInfoActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the head image always uses upload slot 0.
		switch (v.getId()) {
		case R.id.bt_person_back:

			finish();
			break;
		case R.id.person_save:
			saveDetail();
			break;
		case R.id.img_head_person:
			getMutilImage(0);

			break;
		case R.id.sex_name_detail:
			choiceSex();
			break;
		case R.id.drive_name_detail:
			choiceYear();
			break;
		}

	}

	/**
	 * Opens a two-item list whose choice is handled by onselect.
	 */
	public void choiceSex() {

		String[] choices = { "男", "女" };
		AlertDialog dialog = new AlertDialog.Builder(
				PersonalInfoActivity.this).setItems(choices, onselect).create();
		dialog.show();

	}

	/**
	 * Rebuilds choicey on each call, so which in the listener indexes the array on screen; tapping
	 * item 3 puts 二年 into etyear, and that text is later sent as driving_exp.
	 */
	public void choiceYear() {

		choicey = new String[] { "无驾照", "未满一年", "一年", "二年", "三年", "四年",
				"五年", "六年", "七年", "八年", "九年", "十年及以上" };

		Dialog alertDialog = new AlertDialog.Builder(this)
				.setItems(choicey, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						etyear.setText(choicey[which]);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Index 0 sets 男 with gendsex 1, index 1 sets 女 with gendsex 0; other indexes change nothing.
	 */
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				etsex.setText("男");
				gendsex = 1;
				break;
			case 1:
				etsex.setText("女");
				gendsex = 0;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the edited profile; the fields are read inside getParams, so the text present when the
	 * request is built is what gets posted.
	 */
	public void saveDetail() {

		String url = "http://203.0.113.10/ycbb/index.php/App/Member/mod_member";

		DataRequestVolley myReq = new DataRequestVolley(Request.Method.POST,
				url, savelistener, saveerrorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				params.put("member_session_id",
						application.getMember_session_id());
				params.put("nick_name", etnick.getText().toString());
				params.put("signature", etsignature.getText().toString());
				params.put("driving_exp", etyear.getText().toString());
				// Gender comes from gendsex, set by collectlistener or onselect, not from the
				// etsex text.
				params.put("gender", String.valueOf(gendsex));

				return params;
			}
		};
		pd = ProgressDialog.show(PersonalInfoActivity.this, "", "");
		RequestQueueSingleton.getInstance(PersonalInfoActivity.this)
				.addToRequestQueue(myReq);

	}

	/**
	 * Dismisses the dialog and toasts success for any reply Volley delivers as a response; the
	 * body is not parsed.
	 */
	public Response.Listener<String> savelistener = new Response.Listener<String>() {
		public void onResponse(String response) {
			pd.dismiss();
			Toast.makeText(PersonalInfoActivity.this, "修改成功！",
					Toast.LENGTH_SHORT).show();

		}
	};

	// 设置错误处理方式
	public Response.ErrorListener saveerrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(PersonalInfoActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores position before the dialog opens so the later onActivityResult call knows which slot
	 * to fill. The third item has no case, so picking it just closes the dialog.
	 */
	private void getMutilImage(int position) {
		whitchImage = position;

		final String[] item = new String[] { "拍照", "从手机相册获得", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setTitle("");
		builder.setItems(item, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					camera();
					break;
				case 1:
					gallery();
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Asks any image picker for one image; the result comes back under PHOTO_REQUEST_GALLERY and
	 * is passed on to cropImage.
	 */
	public void gallery() {// 从相册选取

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Starts the camera only when external storage is mounted, because the captured bitmap is
	 * later saved there. Without an output extra, the capture result carries a small bitmap under
	 * the data extra.
	 */
	public void camera() {
		// 检查是否有SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the crop activity for an outputX by outputY JPEG returned inline through return-data,
	 * which the PHOTO_REQUEST_CUT branch reads from the data extra.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {// 裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Handles both pick flows. A null intent or a non-OK result only shows a toast. A gallery
	 * result is chained into a 180 by 180 crop. The camera and crop results share the same path:
	 * show the bitmap, save it, then upload it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (resultCode == RESULT_OK) {
				if (requestCode == PHOTO_REQUEST_GALLERY) {
					cropImage(uri, 180, 180, PHOTO_REQUEST_CUT);// 裁剪图片
				} else if (requestCode == PHOTO_REQUEST_CAREMA) {
					bitmap = (Bitmap) data.getExtras().getParcelable("data");
					switch (whitchImage) {
					case 0:
						circleImageView.setImageBitmap(bitmap);
						break;
					}

					// The folder sits directly under the external storage root; mkdir creates only
					// this one level.
					String saveDir = Environment.getExternalStorageDirectory()
							+ "/jiakeimage/";
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdir(); // 创建文件夹
					}

					// Formats the time as a 14-digit number and adds one. A stamp ending in 09
					// becomes one ending in 10, so the result is a number and not always a valid
					// time.
					format = new SimpleDateFormat("yyyyMMddHHmmss");
					date = new Date();
					strTime = format.format(date);
					strTime = String.valueOf(Long.valueOf(strTime).longValue() + 1);

					// 用照片的时间来命名拍下来的照片
					String imageFileName = "ZhiCheng" + strTime + ".jpg";

					file = new File(dir, imageFileName);
					fileName = file.getName();

					Log.i("sdcard", "" + Environment.getExternalStorageDirectory());
					Log.i("Path", file.getPath());
					Log.i("fileName", fileName);

					if (file == null) {
						Toast.makeText(this, "文件创建失败", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// Writes the bitmap as JPEG at quality 100. Only after the stream is
							// closed is the file put in its slot and the upload started.
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							if (file == null) {
								Toast.makeText(this, "文件压缩失败", Toast.LENGTH_SHORT).show();
							} else {
								fileArray[whitchImage] = file;
								filenameArray[whitchImage] = file.getName();
								submitPost();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} else if (requestCode == PHOTO_REQUEST_CUT) {
					// Same save-and-upload path as the camera branch, here for the bitmap returned
					// by the crop activity.
					bitmap = (Bitmap) data.getExtras().getParcelable("data");
					switch (whitchImage) {
					case 0:
						circleImageView.setImageBitmap(bitmap);
						break;
					}

					String saveDir = Environment.getExternalStorageDirectory()
							+ "/jiakeimage/";
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdir(); // 创建文件夹
					}

					format = new SimpleDateFormat("yyyyMMddHHmmss");
					date = new Date();
					strTime = format.format(date);
					strTime = String.valueOf(Long.valueOf(strTime).longValue() + 1);

					// 用照片的时间来命名拍下来的照片
					String imageFileName = "ZhiCheng" + strTime + ".jpg";

					file = new File(dir, imageFileName);
					fileName = file.getName();

					Log.i("sdcard", "" + Environment.getExternalStorageDirectory());
					Log.i("Path", file.getPath());
					Log.i("fileName", fileName);

					if (file == null) {
						Toast.makeText(this, "文件创建失败", Toast.LENGTH_SHORT).show();
					} else {
						try {
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							if (file == null) {
								Toast.makeText(this, "文件压缩失败", Toast.LENGTH_SHORT).show();
							} else {
								fileArray[whitchImage] = file;
								filenameArray[whitchImage] = file.getName();
								submitPost();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				}
			} else {
				Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "获取照片为空", Toast.LENGTH_SHORT).show();

		}
		// Forwarded to the superclass after handling, whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dismisses the current dialog before the background upload starts; onPostExecute dismisses
	 * the same pd again when the upload ends.
	 */
	public void submitPost() {

		pd.dismiss();
		new PostImageUp().execute();
	}

	/**
	 * doInBackground runs the blocking upload off the UI thread and only sets isImageSuccess and
	 * msg. onPostExecute then runs on the UI thread, closes the activity on success and shows a
	 * toast otherwise.
	 */
	public class PostImageUp extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(JiaYuServerUrl.onServer("http://203.0.113.10/ycbb/index.php/App/Member/uploadHeader"));

				Map<String, String> postvalue = new HashMap<String, String>();
				postvalue.put("member_session_id",
						application.getMember_session_id());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");
				// Read timeout in milliseconds, 12 seconds; no connect timeout is set here.
				conn.setReadTimeout(12000);
				conn.setDoOutput(true);// 使用 URL 连接进行输出
				conn.setDoInput(true);// 使用 URL 连接进行输入
				conn.setUseCaches(false);// 忽略缓存
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Charset", CHARSET);// 设置编码
				conn.setRequestProperty("Accept", "*/*");
				// The boundary in this header must match the one written around each part below.
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + HTTP_BOUNDARY);
				conn.connect();
				StringBuilder sb = new StringBuilder();
				// One text part per entry: boundary line, disposition with the field name, content
				// type, transfer encoding, a blank line, then the value and CRLF.
				for (Map.Entry<String, String> entry : postvalue.entrySet()) {
					sb.append(twoHyphens);
					sb.append(HTTP_BOUNDARY);
					sb.append(LINE_ENTER);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_ENTER);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_ENTER);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE_ENTER);
					sb.append(LINE_ENTER);
					sb.append(entry.getValue());
					sb.append(LINE_ENTER);
				}

				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());
				// getBytes without an argument encodes with the platform default charset.
				outStream.write(sb.toString().getBytes());
				// Writes a part header for all four slots, even those with no file; for a null
				// name, string concatenation writes the text null as the filename, and only slots
				// holding a file get content bytes.
				for (int i = 0; i < fileArray.length; i++) {
					StringBuilder sb1 = new StringBuilder();

					sb1.append(twoHyphens + HTTP_BOUNDARY + LINE_ENTER);
					sb1.append("Content-Disposition: form-data;" + "name=\""
							+ fileParamName[i] + "\";" + "filename=\""
							+ (filenameArray[i]) + "\"" + LINE_ENTER);
					sb1.append("Content-Type:application/octet-stream"
							+ LINE_ENTER + LINE_ENTER);
					outStream.write(sb1.toString().getBytes());
					if (fileArray[i] != null) {
						byte[] buffer = new byte[1024];
						int len = 0;
						InputStream fileInputStream = new FileInputStream(
								fileArray[i]);
						while ((len = fileInputStream.read(buffer)) != -1) // 循环读取内容
						{
							outStream.write(buffer, 0, len);

						}
						fileInputStream.close();
					}
					outStream.write(LINE_ENTER.getBytes());
				}
				// Closing boundary, with two trailing hyphens, marks the end of the multipart
				// body.
				byte[] endData = (twoHyphens + HTTP_BOUNDARY + twoHyphens + LINE_ENTER)
						.getBytes();
				outStream.write(endData);// 数据发送完毕

				outStream.flush();
				outStream.close();
				// end of write data

				InputStream is = conn.getInputStream();
				int ch;
				StringBuilder b = new StringBuilder();
				// Builds the reply text from one byte per char.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}

				Log.i("HttpPost", b.toString());

				conn.disconnect();
				// Status 200 marks success; any other status marks failure.
				int serverResponseCode = conn.getResponseCode();

				if (serverResponseCode != RESPONSE_OK) {
					isImageSuccess = false;
					// 访问服务器失败

				} else {
					isImageSuccess = true;
					Log.i("图片", "访问服务器成功");
					int code;
					try {
						// The reply is parsed twice, once for code and once for msg. Code 0 is
						// logged as an upload success; otherwise msg is logged. A JSON error is
						// only printed and leaves isImageSuccess true.
						code = new JSONObject(b.toString()).getInt("code");
						msg = new JSONObject(b.toString()).getString("msg");
						if (code == 0) {

							Log.i("图片", "上传成功");

						} else {
							Log.i("图片失败信息", msg);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (IOException e) {
				// Any I/O failure while connecting, writing or reading marks the upload as failed.
				isImageSuccess = false;
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Runs on the UI thread after doInBackground returns.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (isImageSuccess) {
				finish();
			} else {
				Toast.makeText(PersonalInfoActivity.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}

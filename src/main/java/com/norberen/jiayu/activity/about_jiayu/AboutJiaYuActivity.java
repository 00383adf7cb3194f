/*
 * Shows an About screen with the installed version and links to the terms, contact and feedback
 * screens. On creation it posts a version check through Volley, and when the server's version
 * number is higher than the installed versionCode, it arms the version button. That button opens
 * an upgrade dialog, which checks external storage and starts a background thread that downloads
 * the package, showing progress in a horizontal dialog. Download outcomes come back as handler
 * codes: 1 already exists, 0 done, -1 error, 2 no file. The downloaded package is handed to the
 * system installer only when its signatures match the installed app's.
 */
package com.norberen.jiayu.activity.about_jiayu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.data_model.VersionInfo;
import com.norberen.jiayu.asynctask.http.FileUtils;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.ContactActivity;
import com.norberen.jiayuclient.ui.activity.FeedBackActivity;
import com.norberen.jiayuclient.ui.activity.TermsActivity;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AboutJiaYuActivity extends ActionBarActivity implements
		View.OnClickListener {

	Button btBack;
	Button btContact;
	Button btFeedBack;
	Button btTerm;
	Button btVersion;
	ProgressDialog pd;
	ProgressDialog downPd;
	Thread runnable;// 线程对象
	public Handler handler;
	Message message;
	VersionInfo versionInfo;
	TextView tvVersion;
	TextView tvJYVersion;
	PackageManager manager;
	String newVersionUrl = "";
	int fileLength = 0;
	/**
	 * Set only by handler code 1, to JiaYu/JiaYuApp under external storage.
	 */
	File exitFile = null;
	PackageInfo packageInfo = null;
	/**
	 * Parses the server reply into VersionInfo; for example a server version of 5 against an
	 * installed versionCode of 4 shows the update text and makes btVersion clickable, while 4 or
	 * less leaves the button without a listener.
	 */
	Response.Listener<String> versionListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			pd.dismiss();
			versionInfo = JsonUtil.toObject(response, VersionInfo.class);
			// Relies on initView having set packageInfo before the request was sent.
			if (versionInfo.getVer() > packageInfo.versionCode) {
				tvVersion.setText("有新版本,点击更新!");
				btVersion.setOnClickListener(AboutJiaYuActivity.this);
			} else {
				tvVersion.setText("已是最新版本!");
			}
		}
	};

	/**
	 * Dismisses the progress dialog opened by versionUpdata and toasts the Volley error message.
	 */
	Response.ErrorListener versionErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(AboutJiaYuActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_jia_yu);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.hide();
		manager = getPackageManager();
		initView();
		// Created on the UI thread so the download thread can post result codes that touch dialogs
		// and toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 1 is sent by downFile when the target file already exists; it closes the
				// download dialog and records that file's path.
				case 1:
					Toast.makeText(AboutJiaYuActivity.this, "文件已存在",
							Toast.LENGTH_SHORT).show();
					downPd.dismiss();
					File filePath = new File(Environment
							.getExternalStorageDirectory() + "/JiaYu/");
					exitFile = new File(filePath, "JiaYuApp");
					break;
				case 0:
					downPd.dismiss();
					break;
				case -1:
					Toast.makeText(AboutJiaYuActivity.this, "文件下载出错",
							Toast.LENGTH_SHORT).show();
					downPd.dismiss();
					break;
				case 2:
					Toast.makeText(AboutJiaYuActivity.this, "读取不到文件",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		message = new Message();
		// Runs after initView and after the handler is created, because the response listener
		// reads packageInfo and the version views.
		versionUpdata();
		// Adds the placeholder fragment only on first creation; after a restore the fragment
		// manager already holds it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView() {
		btBack = (Button) findViewById(R.id.bt_about_back);
		btVersion = (Button) findViewById(R.id.bt_virson);
		btContact = (Button) findViewById(R.id.bt_contactUs);
		btFeedBack = (Button) findViewById(R.id.bt_fackBack);
		btTerm = (Button) findViewById(R.id.bt_servicerTerm);
		tvVersion = (TextView) findViewById(R.id.tv_Version);
		tvJYVersion = (TextView) findViewById(R.id.tv_jiayu_version);
		try {
			// Shows the app name with versionName; versionCode from the same PackageInfo is later
			// compared with the server version.
			packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
			String serialNo = "驾遇";
			String ppStr = serialNo + "  " + "Caryu" + " " + packageInfo.versionName;
			tvJYVersion.setText(ppStr);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		btTerm.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btContact.setOnClickListener(this);
		btFeedBack.setOnClickListener(this);

	}

	/**
	 * Without a network only a toast is shown, so the version button is never armed.
	 */
	private void versionUpdata() {
		if (NetworkUtil.netWorkAvailable(this)) {
			DataRequestVolley versionRequret = new DataRequestVolley(
					Method.POST, "http://203.0.113.10/app/index.php/App/Config/version_update",
					versionListener, versionErrorListener) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> prams = new HashMap<String, String>();
					// Always sends version_code 1, device android and type 1; the installed
					// version is compared locally with the reply.
					prams.put("version_code", "1");
					prams.put("device", "android");
					prams.put("type", "1");
					return prams;
				}
			};
			pd = new ProgressDialog(this);
			// The dialog built on the previous line is replaced by the one ProgressDialog.show
			// returns, and that shown dialog is what the listeners dismiss.
			pd = ProgressDialog.show(this, "", "");
			pd.setCancelable(true);
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					versionRequret);

		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Downloading needs mounted external storage; otherwise only a toast is shown.
				if (!Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(AboutJiaYuActivity.this, "没有SD卡",
							Toast.LENGTH_SHORT).show();
				} else {
					downLoadApk();
				}
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	private void downLoadApk() {
		downPd = new ProgressDialog(this);
		downPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downPd.setCancelable(true);
		downPd.setMessage("正在下载更新");
		downPd.show();
		// The download and install run off the UI thread; results return through handler messages.
		runnable = new Thread() {
			@Override
			public void run() {
				try {
					File file = downFile(
							"http://www.baidu.com/link?url=lkJ3RA216gNAcEt7CUHKvvQ2qazS4ulJprgtfX8RZQ3gTHb0Mv3Fc693yqXaiDACwGnvnY6pQdsrpG-GFW2OrSEZepabIRTrjTA-pdk2vcq",
							"JiaYu", "JiaYuApp");
					// When the file already existed, downFile returns null, so installApk also
					// sends code 2 after code 1.
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		runnable.start();
	}

	/**
	 * Writes the stream to path/fileName through FileUtils, forwarding each write's progress to
	 * the download dialog.
	 */
	public File downFile(String url, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils(new FileUtils.OnWriteListener() {
				@Override
				public void onWrite(int progress) {
					downPd.setProgress(progress);
				}
			});
			// The existence check joins path and fileName with no separator, e.g. "JiaYu" +
			// "JiaYuApp" gives "JiaYuJiaYuApp".
			if (fileUtils.isFileExist(path + fileName)) {
				handler.sendEmptyMessage(1);
			} else {
				inputStream = getInputStreamFromURL(url);
				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFile == null) {
					handler.sendEmptyMessage(-1);
				} else {
					handler.sendEmptyMessage(0);
				}
				// Returns the written file, or null after sending code -1 when FileUtils produced
				// none.
				return resultFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the file existed or an exception was caught; the finally block has already
		// closed any stream.
		return null;
	}

	/**
	 * Passes the address through JiaYuServerUrl.onServer before connecting; on a bad URL or I/O
	 * failure it returns null.
	 */
	public InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(JiaYuServerUrl.onServer(urlStr));
			urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
			// getContentLength gives -1 when the server sends no length, and that value becomes
			// the dialog's maximum.
			fileLength = urlConn.getContentLength();
			downPd.setMax(fileLength);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * A null file sends code 2, a file whose signatures differ sends code -1, and only a matching
	 * file opens the system package installer.
	 */
	protected void installApk(File file) {
		if (file != null && !hasSameSignature(file)) {
			handler.sendEmptyMessage(-1);
		} else if (file != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Reads signatures from the downloaded archive and from the installed package; an unreadable
	 * archive, no signatures, or no installed match gives false.
	 */
	private boolean hasSameSignature(File file) {
		PackageInfo archiveInfo = manager.getPackageArchiveInfo(
				file.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = manager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, compared element by
			// element.
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_about_back:
			finish();
			break;
		case R.id.bt_servicerTerm:
			Intent intent = new Intent(this, TermsActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_contactUs:
			Intent intent2 = new Intent(this, ContactActivity.class);
			startActivity(intent2);
			break;
		case R.id.bt_fackBack:
			Intent intent3 = new Intent(this, FeedBackActivity.class);
			startActivity(intent3);
			break;
		// Reaches this case only after the version check found a newer version and set this
		// listener.
		case R.id.bt_virson:
			showUpdataDialog();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.about_jia_yu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Supplies the fragment_about_jia_yu layout added to R.id.container in onCreate.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_about_jia_yu,
					container, false);
			return rootView;
		}
	}
}

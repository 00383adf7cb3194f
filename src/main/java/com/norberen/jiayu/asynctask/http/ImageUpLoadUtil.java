/*
 * Sends form fields and images as one multipart/form-data POST on a background AsyncTask. It then
 * passes the server's JSON code, msg and data to the success or error callback on the UI thread.
 * startPost stores the URL, parameters and images in outer fields that the task reads. code, msg
 * and data also live on the outer object: they are written in doInBackground, read in
 * onPostExecute, and not reset between posts. The body holds one text part per parameter, one file
 * part per image that has a bitmap, and then the closing delimiter.
 */
package com.norberen.jiayu.asynctask.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.norberen.jiayu.activity.select_photo.ImageItem;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUpLoadUtil {
	String strUrl;// 网络路径
	Map<String, Object> param;// 参数列表
	List<ImageItem> imageItemList;// 图片列表
	private static final String twoHyphens = "--";
	/**
	 * Must be the same boundary as in the Content-Type header and in every part delimiter written
	 * below.
	 */
	private static final String HTTP_BOUNDARY = "------------------------bc2de942c586ad8e";
	private static final String LINE_ENTER = "\r\n";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String CHARSET = "utf-8";
	Context context;
	private static final int RESPONSE_OK = 200;
	ImageUploadSuccessResponse successResponse;
	ImageUploadErrorResponse errorResponse;
	int code = 0;
	String msg = "";
	String data = "";

	public ImageUpLoadUtil(Context context,
			ImageUploadErrorResponse errorResponse,
			ImageUploadSuccessResponse successResponse) {
		this.context = context;
		this.errorResponse = errorResponse;
		this.successResponse = successResponse;
	}

	/**
	 * Each call starts a new task; parameters and images are read from these fields when that task
	 * runs.
	 */
	public void startPost(String strUrl, Map<String, Object> param,
			List<ImageItem> imageItemList) {
		this.strUrl = strUrl;
		this.param = param;
		this.imageItemList = imageItemList;
		PostImageUp postImageUp = new PostImageUp();
		postImageUp.execute();
	}

	public class PostImageUp extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on any IOException or a non-200 status; onPostExecute treats it as failure whatever
		 * code holds.
		 */
		boolean failed = false;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(JiaYuServerUrl.onServer(strUrl));
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("POST");// 申请post连接方式
				conn.setReadTimeout(12000);

				/* 设置输入输出流 */
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Charset", CHARSET);
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; " + "boundary=" + HTTP_BOUNDARY);

				conn.connect();

				StringBuilder sb = new StringBuilder();

				// Each entry becomes one text part: "--" plus the boundary, three header lines, a
				// blank line, the value as text, and CRLF. For example, uid=7 ends with the lines
				// "Content-Transfer-Encoding: 8bit", an empty line, and "7".
				for (Map.Entry<String, Object> entity : param.entrySet()) {
					sb.append(twoHyphens);// begin
					sb.append(HTTP_BOUNDARY);
					sb.append(LINE_ENTER);
					sb.append("Content-Disposition: form-data; name=\""
							+ entity.getKey() + "\"" + LINE_ENTER);
					sb.append("Content-Type: text/plain; charset=" + CHARSET
							+ LINE_ENTER);
					sb.append("Content-Transfer-Encoding: 8bit" + LINE_ENTER);
					sb.append(LINE_ENTER);
					sb.append(entity.getValue());
					sb.append(LINE_ENTER);// end
				}
				DataOutputStream outStream = new DataOutputStream(conn
						.getOutputStream());
				outStream.write(sb.toString().getBytes());
				for (int i = 0; i < imageItemList.size(); i++) {
					// Items without a bitmap are skipped. For the others, the bitmap is first
					// written as JPEG at quality 80 over the file at getImagePath, and that file
					// is what gets uploaded.
					if (imageItemList.get(i).getBitmap() != null) {
						File file = new File(imageItemList.get(i)
								.getImagePath());
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						imageItemList
								.get(i)
								.getBitmap()
								.compress(Bitmap.CompressFormat.JPEG, 80,
										fileOutputStream);
						fileOutputStream.close();
						StringBuilder sb1 = new StringBuilder();
						sb1.append("--");
						sb1.append(HTTP_BOUNDARY);
						sb1.append(LINE_ENTER);
						// 每个文件的字段名为随机UUID，filename为图片路径
						sb1.append("Content-Disposition: form-data;name=\""
								+ UUID.randomUUID() + "\"");
						sb1.append(";filename=\"" + imageItemList.get(i).getImagePath()
								+ "\"" + LINE_ENTER);
						Log.i("文件", "Content-Disposition: form-data;name=\""
								+ UUID.randomUUID() + "\""
								+ ";filename=\"" + imageItemList.get(i).getImagePath()
								+ "\"" + LINE_ENTER);

						sb1.append("Content-Type:application/octet-stream");
						sb1.append(LINE_ENTER);
						sb1.append(LINE_ENTER);
						outStream.write(sb1.toString().getBytes());
						InputStream is = null;
						if (file != null) {
							// The file is streamed in 1024-byte chunks straight into the request
							// body.
							byte[] buffer = new byte[1024];
							int len = 0;
							is = new FileInputStream(file);
							try {
								while ((len = is.read(buffer)) != -1) {
									Log.i("已上传", len + "");
									outStream.write(buffer, 0, len);
								}
							} finally {
								is.close();
							}
						}
						// CRLF closes the file data before the next delimiter or the closing one.
						outStream.write(LINE_ENTER.getBytes());
					}
				}
				// The closing delimiter is a literal, not built from HTTP_BOUNDARY, so changing
				// the boundary means changing this line as well.
				byte[] end_data = ("--------------------------bc2de942c586ad8e--" + LINE_ENTER)
						.getBytes();
				outStream.write(end_data);
				outStream.flush();
				outStream.close();
				// The response is read one char at a time, decoded as UTF-8, into a single string.
				InputStream is = conn.getInputStream();
				InputStreamReader reader = new InputStreamReader(is, CHARSET);
				int ch;
				StringBuilder responseStr = new StringBuilder();
				while ((ch = reader.read()) != -1) {
					responseStr.append((char) ch);
				}
				Log.i("HttpPost", responseStr.toString());
				conn.disconnect();
				int responseCode = conn.getResponseCode();
				Log.i("HTTP响应码", responseCode + "");
				// A non-200 status returns before any JSON is parsed, so code, msg and data keep
				// the values from before this post.
				if (responseCode != RESPONSE_OK) {
					failed = true;
					new Exception(strUrl + "错误" + responseCode)
							.printStackTrace();
					return null;
				}else{//状态码正确
					try {
						// code is assigned before msg. If msg is missing, code is already updated
						// while msg keeps its earlier value.
						code=new JSONObject(responseStr.toString()).getInt("code");
						msg=new JSONObject(responseStr.toString()).getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					try {
						// data is optional; when it is missing or not readable as a string, it
						// becomes the empty string.
						data=new JSONObject(responseStr.toString()).getString("data");
						Log.i("照片", data);
					} catch (JSONException e) {
						Log.i("照片", "data无内容");
						data = "";
					}
				}
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A code of 0 from a completed upload goes to the success callback. Any other outcome
			// goes to the error callback with the server's code and msg.
			if(code==0 && !failed){
				successResponse.successResponse(0, msg,data);
			}else {
				if(code==2){
					errorResponse.errorResponse(2, msg);
				}else{
					errorResponse.errorResponse(code, msg);
				}
			}

		}
		
	}

	
				
}

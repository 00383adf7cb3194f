/*
 * Uploads a set of images plus text fields to the server as one multipart/form-data POST and
 * reports the JSON reply through callbacks. startPost stores the URL, fields and image list on the
 * instance and launches PostImageUp. Its doInBackground writes every field as a text part,
 * recompresses each image that has a bitmap to JPEG at its own path, streams that file as a binary
 * part, and then reads the reply. It copies code, msg and data from the reply into the outer
 * fields. onPostExecute, on the main thread, then picks the success or error callback from them
 * and the task's failed flag.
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

public class ImageUpLoadUtils {


    /**
     * 服务器响应
     */
    private static final int RESPONSE_OK = 200;
    /**
     * CRLF, which multipart framing needs after each header line and each part body.
     */
    private static final String LINE_ENTER = "\r\n";
    private static final String twoHyphens = "--";

    /**
     * Must match the boundary in the Content-Type header. The file-part and closing delimiters
     * below are spelled out as literals rather than built from this constant, so a change here has
     * to be repeated there.
     */
    private static final String HTTP_BOUNDARY = "------------------------bc2de942c586ad8e";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private static final String CHARSET = "utf-8";

    Context context;
    ImageUploadErrorResponse errorResponse;
    ImageUploadSuccessResponse successResponse;

    List<ImageItem> imageItemList;
    Map<String, Object> param;
    String strUrl;

    /**
     * Filled from the JSON reply in doInBackground and read in onPostExecute, where 0 selects the
     * success callback unless the request failed.
     */
    int code = 0;
    String msg = "";

    String data = "";

    public ImageUpLoadUtils(Context context, ImageUploadErrorResponse errorResponse, ImageUploadSuccessResponse successResponse) {
        this.context = context;
        this.errorResponse = errorResponse;
        this.successResponse = successResponse;
    }

    /**
     * The arguments go into instance fields that the task reads on its background thread, so every
     * task started from this instance shares them.
     */
    public void startPost(String strUrl, Map<String, Object> param, List<ImageItem> imageItemList) {
        this.strUrl = strUrl;
        this.param = param;
        this.imageItemList = imageItemList;

        new PostImageUp().execute();

    }

    public class PostImageUp extends AsyncTask<Void, Void, Void> {

        private boolean failed = false;


        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(JiaYuServerUrl.onServer(strUrl));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Reads wait at most 12,000 ms, that is 12 seconds; no connect timeout is set
                // here.
                conn.setReadTimeout(1000 * 12);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // 设置请求头参数
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Charset", CHARSET);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
                        + "; boundary=" + HTTP_BOUNDARY);

                conn.connect();

                StringBuilder paramData = new StringBuilder();
                // Each entry becomes one text part: delimiter, headers, a blank line, the value
                // and a CRLF. StringBuilder.append(Object) writes a null value as the text "null".
                for(Map.Entry<String,Object> entry:param.entrySet()){
                    paramData.append(twoHyphens);
                    paramData.append(HTTP_BOUNDARY);
                    paramData.append(LINE_ENTER);
                    paramData.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""+ LINE_ENTER);
                    paramData.append("Content-Type: text/plain; charset=" + CHARSET + LINE_ENTER);
                    paramData.append("Content-Transfer-Encoding: 8bit"+ LINE_ENTER);
                    paramData.append(LINE_ENTER);
                    paramData.append(entry.getValue());
                    paramData.append(LINE_ENTER);


                }
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(paramData.toString().getBytes());


                //通过DataOutputStream写入上传文件所需的数据
                for (int i = 0; i < imageItemList.size(); i++) {
                    // Items without a bitmap are skipped, so no part is written for them.
                    if(imageItemList.get(i).getBitmap()==null){
                       continue;
                    }

                    // 先把图片压缩成JPEG写回原路径，再上传该文件
                    File file = new File(imageItemList.get(i).getImagePath());
                    // Opening the stream truncates the file at the image path, which is then
                    // replaced by the JPEG at quality 80. The stream is closed before the file is
                    // read back below.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    imageItemList.get(i).getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.close();




                    // Opens the image part with its delimiter. The part name is a fresh random
                    // UUID and the filename is the full local path, followed by an octet-stream
                    // content type and the blank line that ends the headers.
                    String fileContent1 = ("--------------------------bc2de942c586ad8e" + LINE_ENTER);
                   // 末尾加换行。
                    String fileContent = "Content-Disposition: form-data;name=\"" + UUID.randomUUID() + "\";filename=\"" + (imageItemList.get(i).getImagePath()) + "\""+ LINE_ENTER;

                    Log.i("\u93c2\u56e6\u6b22", "Content-Disposition: form-data;name=\"" + UUID.randomUUID() + "\";filename=\"" + (imageItemList.get(i).getImagePath()) + "\""+ LINE_ENTER);

                    String contentType = "Content-Type:application/octet-stream" + LINE_ENTER + LINE_ENTER;
                    outStream.write((fileContent1+fileContent+contentType).getBytes());

                    if (file != null) {
                        // Copies the file into the request 1024 bytes at a time, since read
                        // returns -1 at end of file. The finally block closes the file stream even
                        // if a write fails.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        InputStream inputStream = new FileInputStream(file);
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                Log.i("\u5bb8\u8e6d\u7b02\u6d7c\ufffd", len + "");
                                outStream.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                    }

                    // This CRLF ends the binary body, so the next delimiter starts on its own
                    // line.
                    outStream.write(LINE_ENTER.getBytes());
                }

                //请求结束标志，末尾双横线加换行
                String endData = ("--------------------------bc2de942c586ad8e--" + LINE_ENTER);
                // The trailing "--" on the delimiter marks the end of the multipart body.
                outStream.write(endData.getBytes());
                //释放资源
                outStream.flush();
                outStream.close();
                //接受服务端响应
                InputStream inStream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(inStream, CHARSET);
                //接收服务端数据
                int ch;
                StringBuilder sb = new StringBuilder();
                // The reply is decoded as UTF-8 and assembled char by char.
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }

                Log.i("HttpPost", sb.toString());
                conn.disconnect();

                int responseCode = conn.getResponseCode();
                Log.i("HTTP\u935d\u5d85\u7c32\u942e\ufffd", responseCode + "");
                // A non-200 status counts as a failed upload; code, msg and data keep their
                // earlier values.
                if (responseCode != RESPONSE_OK) {
                    failed = true;
                    new Exception(strUrl + "\u95bf\u6b12\ue1e4" + responseCode).printStackTrace();
                    return null;
                }

                // If code cannot be read, neither field changes; if only msg is missing, code is
                // updated and msg keeps its old value. A reply without code therefore leaves code
                // at 0 on a fresh instance, which takes the success branch.
                try {
                    code = new JSONObject(sb.toString()).getInt("code");
                    msg = new JSONObject(sb.toString()).getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // data is parsed on its own, so a reply without it still yields code and msg, with
                // data reset to the empty string.
                try {
                    data = new JSONObject(sb.toString()).getString("data");
                    Log.i("\u9413\u0445\u5896", data);

                } catch (JSONException e) {
                    Log.i("\u9413\u0445\u5896", "data\u93c3\u72b2\u5534\u7039\ufffd");
                    data = "";
                }


            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Example: the reply {"code":0,"msg":"ok","data":"7"} calls successResponse(0, "ok",
            // "7"). A failed request on a fresh instance has code 0 and msg "", so it reaches
            // errorResponse(0, "").
            if(code==0 && !failed){
                successResponse.successResponse(0, msg, data);
            }else if(code==2){
                errorResponse.errorResponse(2, msg);
            }else {
                errorResponse.errorResponse(code, msg);
            }
        }
    }

}

/*
 * Shows a web page whose URL arrives in the BUNDLE_KEY_URL extra, in a WebView with JavaScript and
 * DOM storage on. The chrome client copies the page title into the title bar and, once progress
 * reaches 100, hides the loading view and adds a share button that sends the title and URL as
 * plain text. The view client keeps navigation inside the WebView and parses links that use the
 * "caryu:" scheme. Page script can call quickWashCar on the object named "android" to open
 * QuickWashActivity, and back steps through the page history before leaving.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    private WebView wvWeb;
    private String mUrl;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    /**
     * Latest title from onReceivedTitle; it stays null until a title arrives and is used in the
     * share text.
     */
    private String mTitle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.loading_data);

        Intent intent = getIntent();

        mUrl = intent.getStringExtra(BUNDLE_KEY_URL);

        if (!StringUtils.isEmpty(mUrl)) {
            getLoadingView().show();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.params_error);
            finish();
        }

        webChromeClient = new WebChromeClient() {

            @Override public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                mTitle = title;
                getTitleBar().setTitle(mTitle);
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the load is complete. The share text uses the current title and the URL
                // from the launching intent, not the page currently shown.
                if (newProgress == 100) {
                    getLoadingView().hide();
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mTitle + " " + mUrl);
                    shareIntent.setType("text/plain");
                    getTitleBar().setRightTextViewRes(R.string.share_to_friend).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {@Override
                    public void onClick(View v) {
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_friend)));
                    }});
                }
            }
        };

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("caryu:")) {
                    url = url.replace("caryu://","");
                    String cmd = url.substring(0,url.indexOf("/"));
                    if(cmd.equals("shareurl")){
                        String[] params = url.substring(url.indexOf("/")+1,url.length()).split("&");
                        Map<String,String> values = new HashMap<>();
                        for(int i=0;i<params.length;i++){
                            try {
                                // A limit of 2 keeps any further '=' inside the value, and a key
                                // with no '=' maps to an empty string.
                                String[] arrItem = params[i].split("=", 2);
                                values.put(URLDecoder.decode(arrItem[0],"utf-8"), arrItem.length > 1 ? URLDecoder.decode(arrItem[1],"utf-8") : "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String webUrl = values.get("url");
                        String webTitle = values.get("title");
                        String webContent = values.get("content");
                        String webPic = values.get("pic");
                    }
                }else{
                    // Every other URL loads in this same WebView; returning true tells the WebView
                    // not to handle the URL itself.
                    view.loadUrl(url);
                }

                return true;
            }
        };

        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_web;
    }

    private void initialize() {
        wvWeb = (WebView) findViewById(R.id.wvWeb);

        WebSettings settings = wvWeb.getSettings();

        // JavaScript is needed for pages to call the bridge added below.
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(false);

        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);

        wvWeb.loadUrl(mUrl);

        wvWeb.setWebChromeClient(webChromeClient);

        wvWeb.setWebViewClient(webViewClient);

        // Exposed to page script as "android"; only methods marked @JavascriptInterface can be
        // called from the page.
        wvWeb.addJavascriptInterface(new IJavascriptHandler(),"android");
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when no
        // history is left.
        if (wvWeb.canGoBack()) {
            wvWeb.goBack();
        } else {
            super.onBackPressed();
        }
    }

    final class IJavascriptHandler {
        @JavascriptInterface
        public void quickWashCar(){
            startActivity(new Intent(WebActivity.this,QuickWashActivity.class));
        }
    }
}

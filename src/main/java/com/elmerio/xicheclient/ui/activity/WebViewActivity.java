/*
 * Displays a web page whose address and title come from the intent extras "url" and "title", with
 * JavaScript enabled. Link clicks load in the same WebView, MyWebChromeClient drives the top
 * progress bar, and the back key steps through the page history before leaving the activity.
 */
package com.elmerio.xicheclient.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.xicheclient.R;
import com.elmerio.xicheclient.utils.AnimUtil;
import com.elmerio.xicheclient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity {

    /**
     * Progress bar above the page, driven by MyWebChromeClient.
     */
    private ProgressBar pb_progress;
    private WebView wb_help;
    private TextView tv_top_title;
    private RelativeLayout rl_ico_backarrow;
    private String url;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
        control();
    }

    private void initView() {
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        wb_help = (WebView) findViewById(R.id.wb_help);
        rl_ico_backarrow = (RelativeLayout) findViewById(R.id.rl_ico_backarrow);
        rl_ico_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void control() {
        // A missing or blank title falls back to a generic heading.
        if (StringUtils.isBlank(title)) {
            tv_top_title.setText("网页");
        } else {
            tv_top_title.setText(title);
        }
        WebSettings webSettings = wb_help.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wb_help.setWebChromeClient(new MyWebChromeClient());
        wb_help.loadUrl(url);
        wb_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getSettings().setJavaScriptEnabled(true);
                view.setWebChromeClient(new MyWebChromeClient());
                view.loadUrl(url);
                return true;
            }
        });
        wb_help.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only when the WebView has history does back go to the previous page and consume the key;
        // otherwise the key goes to the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_help.canGoBack()) {
            wb_help.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applied right after finish, so the closing transition uses the right-out animation from
        // AnimUtil.
        AnimUtil.rightOut(this);
        super.onBackPressed();
    }

    /**
     * Moves pb_progress and hides it once progress reaches 100.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_progress.setProgress(newProgress);
            // At 100 the page load is done; any lower value, including the start of a later load,
            // shows the bar again.
            if (newProgress == 100) {
                pb_progress.setVisibility(View.GONE);
            } else {
                pb_progress.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

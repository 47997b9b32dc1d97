/*
 * Shows one answered questionnaire's result page in a WebView, with a thin horizontal progress bar
 * laid over the page while it loads. The questionnaire id comes from the "key_2" intent extra and
 * is appended to the result page URL. All later navigation stays inside the same WebView.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;

public class QuestionnaireDetailActivity extends BaseActivity {
    protected WebView          webView;
    private   ProgressBar      progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_questionnaire_details;
    }

    @Override
    public void initView() {
        // The bar is created here but only attached to the WebView in loadData, so loadData relies
        // on initView having run first. The height of 9 is in pixels.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 9));
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void loadData() {
        webView.addView(progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient());
        webView.setWebChromeClient(new DetailWebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        String url = "http://web.questionnaire.example/section/1058/pages/result.jsp?from=app&id=" + getIntent().getStringExtra("key_2");

        webView.loadUrl(url);
    }

    @Override
    protected void initWidgets() {
        titleText.setText("问卷详情");
    }

    private class DetailWebViewClient extends WebViewClient {
        /**
         * Loading the link in the same view and returning true keeps navigation on this screen
         * instead of passing the URL to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public class DetailWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value shows it again, so a later page load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }
}

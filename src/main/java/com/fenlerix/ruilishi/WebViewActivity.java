/*
 * Supplies its binding through createBinding and sets up the top bar and the page in initView.
 */
package com.fenlerix.ruilishi;

import android.webkit.WebView;

import app.base.BaseActivity;
import com.fenlerix.ruilishi.databinding.ActivityWebviewBinding;

/**
 * The privacy page, opened from the link in the privacy dialog: a page shipped in the app's assets
 * under a top bar with a back button.
 */
public class WebViewActivity extends BaseActivity<ActivityWebviewBinding> {

    @Override
    public ActivityWebviewBinding createBinding() {
        return ActivityWebviewBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        viewBinding.topBar.setTitle("隐私政策");
        viewBinding.topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // The web view is looked up by id rather than through the binding.
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl("file:///android_asset/privacy.html");
    }
}

/*
 * Loads the page in a WebView with JavaScript on and a plain WebViewClient, so pages open inside
 * the view. The close icon finishes the screen without setting a result.
 */
package com.zalvadex.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalvadex.ui.GothamHTFCondensedBoldTextView;

/**
 * Shows the game preview page given by the "URL" extra under a bar titled by the "TITLE" extra.
 */
public class PreviewGameActivity extends ActionBarActivity implements View.OnClickListener {

    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_game);

        GothamHTFCondensedBoldTextView tvPreviewTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvPreviewTitle);
        // A missing TITLE extra leaves the bar's title blank.
        tvPreviewTitle.setText(getIntent().getStringExtra("TITLE"));

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        WebView wvPreview = (WebView) findViewById(R.id.wvPreview);
        wvPreview.getSettings().setJavaScriptEnabled(true);
        // Without a client of its own, a link tap would be handed to an outside app instead of
        // loading in this view.
        wvPreview.setWebViewClient(new WebViewClient());
        wvPreview.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            finish();
        }
    }
}

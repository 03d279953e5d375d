/*
 * Shows a web page inside an alert dialog: show inflates a layout holding a WebView and a progress
 * bar, starts the load and hides the bar once a page finishes. Navigation from the page goes
 * through TvPlusWebViewClient.openUrl, which sends mail links to a send-mail intent and every
 * other URL to an external VIEW intent, so the WebView never follows a link itself.
 */
package com.nortaro.tvhd.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nortaro.tvhd.R;

import java.lang.ref.WeakReference;

public class WebViewDialog {

    public WebViewDialog() {
    }

    public void show(Context context, String str, String str2) {
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_web_view, null);
        ProgressBar progressBar = inflate.findViewById(R.id.progress_bar);
        WebView webView = inflate.findViewById(R.id.web_view);
        // Anonymous subclass adds the progress handling; the null check covers a layout without a
        // progress_bar view.
        webView.setWebViewClient(new TvPlusWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String str) {
                ProgressBar loadingBar = progressBar;
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        // Fixed at 100 so the page ignores the system font-size setting.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(str);
        new AlertDialog.Builder(context).setView(inflate).setTitle(str2).setPositiveButton(R.string.ok, null).create().show();
    }

    public abstract class TvPlusWebViewClient extends WebViewClient {
        private TvPlusWebViewClient() {
        }

        /**
         * Both overloads feed openUrl, so links behave the same whichever one the platform calls.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return openUrl(webView, str);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return openUrl(webView, webResourceRequest.getUrl().toString());
        }

        /**
         * Returning true on every path tells the WebView the URL was handled, so it never loads
         * the link in place.
         */
        public final boolean openUrl(WebView webView, String str) {
            MailTo parse;
            if (str.startsWith("mailto:") || str.contains("support@mail.example")) {
                // The cast assumes the WebView has an Activity context; any other context type
                // throws ClassCastException here.
                Activity activity2 = (Activity) new WeakReference((Activity) webView.getContext()).get();
                if (activity2 != null) {
                    // Any URL mentioning the support address becomes a bare mailto, so subject,
                    // body and cc from the original link are dropped.
                    if (str.contains("support@mail.example")) {
                        str = "mailto:support@mail.example";
                    }
                    parse = MailTo.parse(str);
                    // ACTION_SEND with type message/rfc822 offers mail apps; the To extra takes a
                    // String array, hence the wrapping.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{parse.getTo()});
                    intent.putExtra("android.intent.extra.TEXT", parse.getBody());
                    intent.putExtra("android.intent.extra.SUBJECT", parse.getSubject());
                    intent.putExtra("android.intent.extra.CC", parse.getCc());
                    intent.setType("message/rfc822");
                    activity2.startActivity(intent);
                    webView.reload();
                }
            } else {
                // Non-mail links leave the app through a VIEW intent for whatever handler the
                // system picks.
                webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
            }
            return true;
        }
    }
}

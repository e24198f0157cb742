/*
 * Full-screen dialog that hosts a WebView. The caller builds the URL with startUrl and addParam,
 * then shows the dialog. onCreate loads that URL with this dialog's own web and chrome clients
 * attached. It also offers a single progress spinner and an installed-app check. A back press with
 * no page history becomes a cancel message for the response handler.
 */
package com.kakao.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.kakao.api.util.KakaoTextUtils;

import java.io.InputStream;
import java.util.List;

class WebViewDialog extends Dialog {
  String url;
  String title;
  KakaoResponseHandler handler;
  WebView webView;
  private ProgressDialog progressDialog;

  public WebViewDialog(Context ctx, KakaoResponseHandler handler) {
    // The untitled form uses a theme without a title bar. The titled constructor keeps the bar so
    // onCreate can style it.
    super( ctx, android.R.style.Theme_Black_NoTitleBar );
    this.handler = handler;
  }

  public WebViewDialog(Context ctx, KakaoResponseHandler handler, String title) {
    super( ctx, android.R.style.Theme_Black );
    this.handler = handler;
    this.title = title;
  }

  final void showProgress() {
    // Dismissing first keeps at most one spinner open, so repeated calls do not stack dialogs.
    dismissProgress();
    progressDialog = ProgressDialog.show( getContext(), null, "Loading..." );
  }

  final void dismissProgress() {
    if ( progressDialog != null ) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  // packageName is matched as a regular expression
  final boolean isAppInstalled(String packageName) {
    final List<ApplicationInfo> packages;
    final PackageManager pm;

    pm = getContext().getPackageManager();
    packages = pm.getInstalledApplications( 0 );
    for ( ApplicationInfo packageInfo : packages ) {
      // matches requires the whole package name to match, and '.' matches any character; for
      // example com\.example\..* matches every package under com.example.
      if ( packageInfo.packageName.matches( packageName ) ) {
        return true;
      }
    }
    return false;
  }

  public WebViewDialog startUrl(String urlBase) {
    // Call this before the dialog is shown, because onCreate loads url. startUrl("/p") followed by
    // addParam("a", "1") gives "/p?a=1&". Values are appended verbatim, so they must already be
    // URL-encoded.
    url = urlBase + "?";
    return this;
  }

  public WebViewDialog addParam(String key, String value) {
    url = url + key + "=" + value + "&";
    return this;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState );

    if ( title != null && !KakaoTextUtils.isEmpty( title ) ) {
      try {
        // Gives the title bar's parent a background loaded from the classpath. Any failure is
        // logged, and the finally block still sets the title text.
        ViewParent vp = getWindow().findViewById( android.R.id.title ).getParent();

        InputStream stream = this.getClass().getResourceAsStream( "/bg_tab_indicator.png" );
        Drawable image = Drawable.createFromStream( stream, title );
        stream.close();
        ((View) vp).setBackgroundDrawable( image );

      } catch ( Exception e ) {
        Logger.getInstance().e( e );
      } finally {
        setTitle( title );
      }
    }

    webView = new WebView( getContext() );
    webView.setWebViewClient( new DialogWebViewClient( this ) );
    webView.setWebChromeClient( new DialogChromeClient( this ) );
    webView.getSettings().setJavaScriptEnabled( true );
    webView.getSettings().setSavePassword( false );
    webView.getSettings().setSaveFormData( false );
    webView.loadUrl( url );
    webView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT,
          FrameLayout.LayoutParams.FILL_PARENT ) );
    this.addContentView( webView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT ) );

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
      // Back first walks the page history and consumes the event. Only when no history is left is
      // the handler sent a cancel message (arg1 200, arg2 -500). The key then reaches the default
      // Dialog handling.
      if ( webView.canGoBack() ) {
        webView.goBack();
        return true;
      } else {
        if ( handler != null ) {
          handler.sendMessage( Message.obtain( handler, 2,
                                  200, -500,
                                  KakaoMessage.getCanceledMessage() ) );
        }
      }
    }
    return super.onKeyDown( keyCode, event );
  }
}

/*
 * Shows a title-less dialog sized from the screen height and orientation, then loads the given URL
 * into a rounded web view with JavaScript enabled. Page scripts call back into native code through
 * a RyWebScriptInterface registered as "android", built with this dialog and cancelable set to
 * true. show() adds immersive full-screen flags and sets them again whenever the system bars
 * change, and the close image dismisses the dialog.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.bravaRa.view.CornersWebView;

/**
 * 广告海报Dialog
 */
public class RyWebPosterDialog extends RYDialog {

  /**
   * Page address from the constructor; initView loads it as its final step.
   */
  private String mUrl;

  public RyWebPosterDialog(Context context, String url) {
    super(context);
    mUrl = url;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initView();
  }

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  private void initView() {

    // Must come before setContentView, because the platform throws if a window feature is
    // requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_web_poster_dialog"), null));
    setCancelable(true);

    Window window = getWindow();

    if (window != null) {

      window.setBackgroundDrawableResource(android.R.color.transparent);
      WindowManager.LayoutParams params = window.getAttributes();
      DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

      // 竖屏高度为屏幕高度的2/3,横屏为9/10
      if (OutilTool.isPortrait(getContext())) {
        // Width is derived from height, not from screen width. A portrait screen 1920 px high
        // gives height 1280 and width 720 (9:16). A landscape screen 1080 px high gives height 972
        // and width 1296 (4:3).
        params.height = (int) (metrics.heightPixels / 3.0 * 2);
        params.width = (int) (params.height * 9.0 / 16);
      } else {
        params.height = (int) (metrics.heightPixels / 10.0 * 9);
        params.width = (int) (params.height * 4.0 / 3);
      }

      CornersWebView webView = findViewById(ResourceUtil.getViewId(getContext(), "webView"));

      // 关闭按钮
      ImageView imgClose = findViewById(ResourceUtil.getViewId(getContext(), "imgClose"));
      imgClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });

      // 圆角弧度
      float corners = 40;

      // Uses the same radius on all four corners; the transparent window background set above lets
      // the rounded edges show.
      webView.setRadius(corners, corners, corners, corners);

      // 设置支持js
      webView.getSettings().setJavaScriptEnabled(true);
      // 设置webview排列方式,适应内容
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      webView.getSettings().setLoadWithOverviewMode(true);
      // 启用 DOM storage
      webView.getSettings().setDomStorageEnabled(true);

      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);

      // 不使用缓存
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      webView.setWebViewClient(new RyWebViewClient());
      webView.setWebChromeClient(new WebChromeClient());
      // Consuming only ACTION_MOVE stops the page from scrolling by drag, while down and up events
      // still reach the web view, so taps and button presses keep working.
      webView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true; // 禁止滑动
          }
          return false;
        }
      });

      // Exposes the bridge's annotated methods to page scripts as window.android. Passing true
      // lets dismissByAntiAddictionRule dismiss this dialog directly instead of showing its alert.
      webView.addJavascriptInterface(new RyWebScriptInterface(this, new RequestManager(getContext()), true), "android");

      // 不允许混合内容
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      }

      // This runs only inside the null-window check, so with no window the web view is left
      // unconfigured and no page is loaded.
      webView.loadUrl(mUrl);
    }
  }

  @Override
  public void show() {
    super.show();

    // Applied after super.show() so the decor view exists; immersive sticky lets bars that are
    // swiped in hide again on their own.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    // Whenever system UI visibility changes, for example when the bars are revealed, the same
    // full-screen flags are set again.
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
    });
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }
}

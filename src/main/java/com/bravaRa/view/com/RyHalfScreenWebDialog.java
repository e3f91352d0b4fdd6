/*
 * Shows a web page in a dialog that either rises from the bottom over six sevenths of the screen
 * height in portrait, or sits as a full-height strip at the start edge in landscape, with a
 * separate close icon for each orientation. onCreate inflates the layout, sizes the window, sets
 * up the WebView with JavaScript and DOM storage, binds a script interface under the name
 * "android", then loads and logs the url. show keeps the system bars hidden. The cancelable flag
 * is read by the close icon and handed to the script interface. dismiss destroys the WebView, so
 * loadUrl is only usable after onCreate has run and before dismiss.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.utils.DisplayUtils;

public class RyHalfScreenWebDialog extends RYDialog implements View.OnClickListener {
    ImageView ivDialogDismissLandscape;
    ImageView ivDialogDismissPortrait;
    WebView webView;
    String url;
    RequestManager requestManager;
    boolean mCancelable;

    /**
     * cancelable decides what a tap on the close icon does: true only dismisses, false also calls
     * close() and the ZSwanCore logout call, unless a custom close listener is set.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager,boolean cancelable) {
        super(context);
        this.url = url;
        this.requestManager = requestManager;
        this.mCancelable=cancelable;
    }
    /**
     * Defaults to a dialog whose close icon simply dismisses it.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager) {
       this(context,url,requestManager,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), OutilTool.getIdByName("ry_half_screen_web_dialog","layout",getContext()), null);
        setContentView(view);
        // Back presses and outside touches never close this dialog, so the close icons and code
        // that calls dismiss or close are the only exits.
        setCancelable(false);
        ivDialogDismissLandscape = view.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_landscape","id",getContext()));
        ivDialogDismissPortrait = view.findViewById(OutilTool.getIdByName("iv_dialog_dismiss_portrait","id",getContext()));
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            if (OutilTool.isPortrait(getContext())) {
                dialogWindow.setGravity(Gravity.BOTTOM);
                // The integer division runs first, so the result can be a little under an exact
                // 6/7; for example 1920 / 7 = 274, then 274 * 6 = 1644 instead of 1645.7.
                lp.height = metrics.heightPixels / 7 * 6;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                ivDialogDismissPortrait.setVisibility(View.VISIBLE);
                ivDialogDismissLandscape.setVisibility(View.GONE);
            } else {
                dialogWindow.setGravity(Gravity.START);
                // In landscape heightPixels is the shorter side, so the strip is about a square
                // plus 44dp, for example 1080 + 132 = 1212 px at density 3.
                lp.width = metrics.heightPixels + DisplayUtils.dp2px(getContext(), 44.0F);
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                ivDialogDismissPortrait.setVisibility(View.GONE);
                ivDialogDismissLandscape.setVisibility(View.VISIBLE);
            }
        }
        webView = view.findViewById(OutilTool.getIdByName("half_screen_web_view","id",getContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // mCancelable is copied by value here, so a later setUserCancelable changes only the
        // close-icon behaviour and not this interface's copy.
        webView.addJavascriptInterface(new RyWebScriptInterface(this, requestManager,mCancelable), "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, so older devices keep their default
            // handling of http resources inside https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl(url);
        BaseZHwanCore.sendLog("HalfScreenWeb: " + url);
        ivDialogDismissLandscape.setOnClickListener(this);
        ivDialogDismissPortrait.setOnClickListener(this);
    }

    /**
     * webView is null until the first show has triggered onCreate.
     */
    public void loadUrl(String url){
        webView.loadUrl(url);
    }

    public void setUserCancelable(boolean cancelable){
        this.mCancelable=cancelable;
    }


    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Sticky immersive hides the status and navigation bars; the listener below hides them
        // again whenever the system reports a visibility change, such as after a swipe.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A listener set with setCloseListener replaces both built-in paths entirely.
        Log.i("zssdk","HalfScreenDialog Cancelable: "+mCancelable);
        if(closeListener==null){
            if(mCancelable){
                dismiss();
            }else {
                close();
                ZSwanCore.getInstance().zhuxiao(getContext());
            }
        }else {
            closeListener.onClick(v);
        }

    }
    View.OnClickListener closeListener;
    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setCloseListener(View.OnClickListener listener){
        if(listener!=null){
            closeListener = listener;
        }

    }

    @Override
    public void dismiss() {
        // The WebView is torn down after the window closes; its child views are removed before
        // destroy is called.
        super.dismiss();
        webView.removeAllViews();
        webView.destroy();
    }
    private int retryDomainIndex = 0;

}

/*
 * Shows the real-name verification web page, and the authType intent extra decides whether the
 * user may leave it. Weak mode (1, the default) shows the close button and allows back; strong
 * mode (2) hides the close button and ignores back. On both exit paths the session is logged out
 * through AddictionManager when the remaining play time is 0. The layout and views are looked up
 * by resource name at runtime rather than through generated ids.
 */
package com.evdelix.channel_base.addiction.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evdelix.channel_base.addiction.constants.AddicationUrl;
import com.evdelix.channel_base.addiction.http.AddictionManager;
import com.evdelix.channel_base.addiction.view.BaseWebView;
import com.seldalor.common_utils.HmLogUtils;

/**
 * 防沉迷实名认证
 */

public class AddicationActivity extends Activity {
    private BaseWebView webView;//显示实名认证的页面
    private ImageView imgClose;//关闭按钮
    /**
     * Values other than 1 or 2 leave the close button at its layout visibility and still allow
     * back.
     */
    private int authType = 1;//认证方式
    private final static int WARK_AUTH  = 1;//弱实名认证
    private final static int STRONGE_AUTH  = 2;//强实名认证
    private String REAL_NAME_ACTION = "com_rn_real_name_action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 for an unknown name, so these lookups rely on the layout and ids
        // existing under exactly these names.
        setContentView(getResources().getIdentifier("darkhorse_activity_addication", "layout", getPackageName()));
        webView = findViewById(getResources().getIdentifier("darkhorse_web_addication", "id", getPackageName()));
        if (getIntent() != null){
            authType = getIntent().getIntExtra("authType", WARK_AUTH);
        }


        webView = findViewById(getResources().getIdentifier("darkhorse_web_addication", "id", getPackageName()));
        webView.loadUrl(AddicationUrl.ADDICATION_WEB_URL);


        imgClose = findViewById(getResources().getIdentifier("darkhorse_img_close", "id", getPackageName()));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //可玩时长为0时退出登录
                if (AddictionManager.getInstance().getCanPlayTime() == 0)
                {
                    HmLogUtils.d("防沉迷退出登录 1");
                    AddictionManager.getInstance().logout();
                }

                finish();
            }
        });
        if (authType == WARK_AUTH){
            imgClose.setVisibility(View.VISIBLE);
        } else if (authType == STRONGE_AUTH){
            imgClose.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        //可玩时长为0时退出登录
        if (AddictionManager.getInstance().getCanPlayTime() == 0)
        {
            HmLogUtils.d("防沉迷退出登录2");
            AddictionManager.getInstance().logout();
        }


        // In strong mode back does not close the page, though the logout above still runs when
        // play time is 0.
        if (authType != STRONGE_AUTH) {
            super.onBackPressed();
        }

    }
}

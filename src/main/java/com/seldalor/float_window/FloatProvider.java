/*
 * Singleton lifecycle component that connects the host activity to the floating button. onCreate
 * builds the image downloader and initialises FloatWindowManager. registerAssemble stores the
 * user-center and red-point URLs and the click handler. The login, logout, resume and pause
 * callbacks then show or hide the button. The stored user info is shared state: FloatWindowManager
 * reads it for red-point requests, and getFloatUrl appends it to the user-center URL. onCreate has
 * to run before bindFloatImage and before any show or hide call, because those use the objects it
 * creates.
 */
package com.seldalor.float_window;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.seldalor.base_api.base.common.AbsBaseLifeCycle;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.float_window.FloatImageBean;
import com.seldalor.base_api.float_window.IFloatProvider;
import com.seldalor.base_api.float_window.OnFloatClickListener;
import com.seldalor.common_utils.SdkUtils;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.float_window.internal.DownloadImage;
import com.seldalor.float_window.internal.FloatWindowManager;
import com.seldalor.float_window.ui.FloatView;
import com.seldalor.float_window.ui.UserCenterDialog;

import java.util.Locale;

public class FloatProvider extends AbsBaseLifeCycle implements IFloatProvider {
    private static FloatProvider mInstance = new FloatProvider();
    /**
     * When true, getFloatUrl adds locale, platform, role and user query parameters; when false, it
     * returns the stored URL unchanged.
     */
    private boolean mUrlAppendParam = false;
    private Activity mActivity;
    private UserCenterDialog mUserCenterDialog;
    private FloatImageBean mFloatImageBean;
    private DownloadImage mDownloadImage;
    private String mFloatUrl;
    private String mRedPointUrl;
    /**
     * Set on login and cleared on logout. Non-null means a user is logged in, which gates showing
     * the button on resume and adds the user fields to the URL.
     */
    private SdkUserInfo mSdkUserInfo;

    private FloatProvider() {
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        mDownloadImage = new DownloadImage(activity);
        FloatWindowManager.getInstance().init(activity);
        mActivity = activity;
    }

    @Override
    public void registerAssemble(String floatUrl, String redPointUrl, boolean urlAppendParam, OnFloatClickListener onFloatClickListener) {
        this.mFloatUrl = floatUrl;
        this.mRedPointUrl = redPointUrl;
        this.mUrlAppendParam = urlAppendParam;
        FloatWindowManager.getInstance().setOnFloatClickListener(onFloatClickListener);
    }

    @Override
    public void hideUserCenterDialog() {
        if (mUserCenterDialog != null) {
            mUserCenterDialog.dismiss();
        }
    }

    @Override
    public void bindFloatImage(FloatImageBean floatImageBean) {
        mFloatImageBean = floatImageBean;
        // On success, the downloaded image is handed to the window manager together with the
        // downloader's directory. A failure changes nothing, so the button keeps its current
        // image.
        mDownloadImage.startDownload(mFloatImageBean, new DownloadImage.DownloadCallback() {
            @Override
            public void onDownloadSuc() {
                FloatWindowManager.getInstance().setFloatImage(mDownloadImage.getDownloadDir(), mFloatImageBean);
            }

            @Override
            public void onDownloadFail(String failTips) {

            }
        });
    }


    public String getFloatUrl() {
        // With appending off, the stored URL is returned as it is, even when it is null.
        if (!mUrlAppendParam) {
            return mFloatUrl;
        }

        // With appending on, a null or empty URL gives an empty string rather than a URL made only
        // of parameters.
        if (TextUtils.isEmpty(mFloatUrl)) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(mFloatUrl);
        // Keeps the query well formed: for a URL ending in "/uc", the result continues
        // "/uc?language=en&os_type=android", while a URL already holding "?a=1" continues with
        // "&language=en".
        String separator = mFloatUrl.contains("?") ? "&" : "?";
        SdkRoleInfo roleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();

        stringBuffer.append(separator);
        stringBuffer.append("language=");
        stringBuffer.append(Locale.getDefault().getLanguage());
        stringBuffer.append("&os_type=");
        stringBuffer.append("android");

        // Role fields are added only once role info exists. User fields, including game_id, are
        // added only after login. Their values are percent-encoded, as names may hold spaces, "&"
        // or Chinese.
        if (roleInfo != null) {
            stringBuffer.append("&server_id=");
            stringBuffer.append(Uri.encode(roleInfo.getServer_id()));
            stringBuffer.append("&server_name=");
            stringBuffer.append(Uri.encode(roleInfo.getServer_name()));
            stringBuffer.append("&role_id=");
            stringBuffer.append(Uri.encode(roleInfo.getRole_id()));
            stringBuffer.append("&role_level=");
            stringBuffer.append(Uri.encode(roleInfo.getRole_level()));
            stringBuffer.append("&role_name=");
            stringBuffer.append(Uri.encode(roleInfo.getRole_name()));
        }
        if (mSdkUserInfo != null) {
            stringBuffer.append("&user_id=");
            stringBuffer.append(Uri.encode(mSdkUserInfo.getUnion_user_id()));
            stringBuffer.append("&access_token=");
            stringBuffer.append(Uri.encode(mSdkUserInfo.getAccess_token()));
            stringBuffer.append("&plat_user_id=");
            stringBuffer.append(Uri.encode(mSdkUserInfo.getPlatform_user_id()));
            stringBuffer.append("&user_account=");
            stringBuffer.append(Uri.encode(mSdkUserInfo.getUnion_user_account()));

            stringBuffer.append("&game_id=");
            // Taken from the activity stored in onCreate.
            stringBuffer.append(SdkUtils.getAppId(mActivity));
        }
        return stringBuffer.toString();
    }

    @Override
    public void onLoginRep(SdkUserInfo userInfo) {
        super.onLoginRep(userInfo);
        mSdkUserInfo = userInfo;
        // showFloatView lets the host stop the button from appearing on its own at login and
        // resume; direct showFloatView() calls do not check it.
        if (showFloatView) {
            showFloatView();
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        mSdkUserInfo = null;
        // Hides both the button and the user-center dialog, so neither stays on screen once no
        // user is stored.
        hideFloatView();
        hideUserCenterDialog();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Unlike onLoginRep, resume shows the button only when a user is stored, so red-point
        // requests have user info to send.
        if (mSdkUserInfo != null && showFloatView) {
            showFloatView();
        }

    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Hiding on pause also unregisters the accelerometer and ends red-point polling in the
        // manager.
        hideFloatView();
    }

    public static FloatProvider getInstance() {
        return mInstance;
    }

    public String getRedPointUrl() {
        return mRedPointUrl;
    }

    public SdkUserInfo getSdkUserInfo() {
        return mSdkUserInfo;
    }

    @Override
    public void hideFloatView() {
        FloatWindowManager.getInstance().hide();
    }

    public void setFloatState(FloatView.FloatState floatState) {
        FloatWindowManager.getInstance().setFloatState(floatState);
    }

    public void setLocalImage(String[] localImage) {
        FloatWindowManager.getInstance().setLocalImage(localImage);
    }


    /**
     * Package-visible flag, true by default; only onLoginRep and onResume check it.
     */
    boolean showFloatView = true;

    public void setShowFloatView(boolean showFloatView) {
        this.showFloatView = showFloatView;
    }

    @Override
    public void showFloatView() {
        FloatWindowManager.getInstance().show();
    }

    @Override
    public void showUserCenterDialog(Context context, String userCenterUrl) {
        // Keeps the newest dialog so that hideUserCenterDialog can dismiss it.
        mUserCenterDialog = UserCenterDialog.actionStart(context, userCenterUrl);
    }
}

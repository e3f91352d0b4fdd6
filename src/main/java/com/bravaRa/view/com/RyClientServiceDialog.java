/*
 * Shows a customer-service dialog whose contact rows are rebuilt from a server response every time
 * show() runs, along with buttons for phone binding and real-name verification. onCreate applies
 * the style, inflates the layout by resource name and attaches the click handlers. show() then
 * requests the contact data and sets button visibility from stored user info, the login token and
 * the platform id. Each row's icon and tap action come from its contact_way text, and its number
 * is copied, opened in QQ, dialled or opened as a URL. Child dialogs and the message dialog are
 * created lazily on first use and reused while this dialog lives.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:加载客服弹窗
 */

public class RyClientServiceDialog extends RyComDialog {

    /**
     * Context from the constructor, used for every resource-name lookup, inflation and child
     * dialog.
     */
    private Context mContext;
    private View rootView;

    private ImageView ivBack, ivFeedback, ivBandingPhone;
    private LinearLayout llClientService;
    /**
     * Created on the first click that needs it and reused afterwards, so repeated clicks never
     * stack a second copy.
     */
    private RyBandingPhoneDialog mRyBandingPhoneDialog;
    private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
    /**
     * Single message dialog shared by every showTost call.
     */
    private RyShowActionDialog tgShowActionDialog;

    /**
     * Set in show(): true only when stored user info exists and its uid is non-empty.
     */
    private boolean isHasAccount = false;
    /**
     * Set in show() when the login token is non-empty; the feedback click reads it to choose
     * between the real-name dialog and a login prompt.
     */
    private boolean isLoginIng = false;
    /**
     * Handed to the real-name dialog; the contact request builds its own RequestManager instead.
     */
    private RequestManager requestManager;

    public RyClientServiceDialog(Context context, RequestManager requestManager) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before inflation so the inflated views can pick up the dialog style;
        // every resource id in this class is resolved by name against the host package at runtime.
        getContext().setTheme(OutilTool.getIdByName(

                "ry_style_dialog", "style", mContext.getPackageName(), mContext));

        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog",
                "layout",
                mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // initView has to run first, because initEvent attaches listeners to the views it looks
        // up.
        initView();
        initEvent();
    }

    private void initView() {
        llClientService = rootView.findViewById(OutilTool.getIdByName("ll_client_service", "id",
                mContext.getPackageName(), mContext));
        ivFeedback = rootView.findViewById(OutilTool.getIdByName("iv_client_service_feedback", "id",
                mContext.getPackageName(), mContext));
        ivBandingPhone = rootView.findViewById(OutilTool.getIdByName("iv_client_service_banding_phone",
                "id",
                mContext.getPackageName(), mContext));
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(),
                mContext));
    }

    private void initEvent() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivBandingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRyBandingPhoneDialog == null) {
                    mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
                }
                // Checking isShowing keeps a second tap from calling show() on a dialog that is
                // already visible.
                if (mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) {
                    mRyBandingPhoneDialog.show();
                }
            }
        });

        ivFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoginIng reflects the token as it was at the last show(), not at click time.
                if (isLoginIng) {
                    if (mRyUserInfoRealNameDialog == null) {
                        mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, requestManager, null);
                    }
                    if (!mRyUserInfoRealNameDialog.isShowing()) {
                        mRyUserInfoRealNameDialog.show();
                    }
                } else {
                    showTost("请先登录账号再实名认证");
                }
                // This dialog closes in both branches, so only the real-name dialog or the prompt
                // stays on screen.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate, which inflates the
        // views the lines below use.
        super.show();
        //获取客服信息
        getClientServiceInfo();


        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        isHasAccount = userInfo != null && !TextUtils.isEmpty(userInfo.getUid());
        // INVISIBLE hides the bind button but keeps its space in the layout.
        ivBandingPhone.setVisibility(isHasAccount ? View.VISIBLE : View.INVISIBLE);
        isLoginIng = !TextUtils.isEmpty(LoginInfomayi.zhognshangToken);
        // Feedback is shown for platform "1", or for platform "9" only while
        // BaseZHwanCore.isSwitch is set; otherwise GONE removes it from the layout.
        boolean isFrontTab = "1".equals(ZsPlatform.init.getPlatform()) ||
                ("9".equals(ZsPlatform.init.getPlatform()) && BaseZHwanCore.isSwitch);
        ivFeedback.setVisibility(isFrontTab ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取客服信息
     */
    private void getClientServiceInfo() {
        //定义为常量
        final int TYPE_SERVICE_EMAIL = 0, TYPE_SERVICE_QQ = 1,
                TYPE_SERVICE_WECHAT = 2, TYPE_SERVICE_PHONE = 3, TYPE_SERVICE_NEW_QQ = 4, TYPE_SERVICE_Other = 5;

        // This local RequestManager shadows the field of the same name for this request only.
        RequestManager requestManager = new RequestManager(mContext);
        requestManager.getFloatKefuInfo("all",
                new RequestCallBack() {

                    // Timeout and error only show a message, so rows from an earlier show() stay
                    // as they were.
                    @Override
                    public void onRequestTimeout(String msg) {
                        showTost("网络超时");
                    }

                    @Override
                    public void onRequestSuccess(String json) {
                        try {
                            // A missing or false "status" skips all row building and shows "获取失败".
                            boolean status = new JSONObject(json).optBoolean("status");
                            if (status) {
                                JSONObject obj = new JSONObject(json).optJSONObject("info");
                                // The loop runs to the server's count, not the array length; if
                                // count exceeds the array size, getString throws a JSONException
                                // that is caught below, leaving the rows already added.
                                int count = obj.optInt("count");
                                JSONArray list = obj.optJSONArray("data");
                                JSONObject item;

                                // Clears the rows from any previous show() so reopening does not
                                // duplicate them; this happens only after a successful status.
                                llClientService.removeAllViews();

                                for (int i = 0; i < count; i++) {
                                    item = new JSONObject(list.getString(i));
                                    String contact_way = item.getString("contact_way");
                                    final String number = item.getString("number");

                                    // Entries with an empty number are skipped entirely, with no
                                    // row and no spacer.
                                    if (!TextUtils.isEmpty(number)) {
                                        // Defaults kept by "客服QQ" and "新版本QQ": the QQ icon and
                                        // TYPE_SERVICE_PHONE, which "公众号" also keeps.
                                        String resName = "ry_ic_client_service_qq";
                                        int type = TYPE_SERVICE_PHONE;
                                        if (!TextUtils.isEmpty(contact_way)) {
                                            // Stays -1 when contact_way matches none of the five
                                            // labels, which leads to the final else below.
                                            int serviceType = -1;
                                            switch (contact_way) {
                                                case "客服邮箱":
                                                    serviceType = TYPE_SERVICE_EMAIL;
                                                    break;
                                                case "客服QQ":
                                                    serviceType = TYPE_SERVICE_QQ;
                                                    break;
                                                case "公众号":
                                                    serviceType = TYPE_SERVICE_WECHAT;
                                                    break;
                                                case "客服热线":
                                                    serviceType = TYPE_SERVICE_PHONE;
                                                    break;
                                                case "新版本QQ":
                                                    serviceType = TYPE_SERVICE_NEW_QQ;
                                                    break;
                                            }
                                            // The action type is shifted from the service type.
                                            // For example, "客服QQ" gives serviceType 1 and type 2,
                                            // which the click handler turns into openQQ. "客服热线"
                                            // gives type 4, which dials, and "新版本QQ" gives type 5,
                                            // which opens the number as a URL. "客服邮箱", "公众号" and
                                            // unknown labels end on types 1, 3 and 0, which copy
                                            // the number.
                                            if (serviceType == TYPE_SERVICE_EMAIL) {
                                                resName = "ry_ic_client_service_email";
                                                type = TYPE_SERVICE_QQ;
                                            } else if (serviceType == TYPE_SERVICE_QQ) {
                                                type = TYPE_SERVICE_WECHAT;
                                            } else if (serviceType == TYPE_SERVICE_WECHAT) {
                                                resName = "ry_ic_client_service_wx";
                                            } else if (serviceType == TYPE_SERVICE_PHONE) {
                                                resName = "ry_ic_client_service_phone";
                                                type = TYPE_SERVICE_NEW_QQ;
                                            } else if (serviceType == TYPE_SERVICE_NEW_QQ) {
                                                type = TYPE_SERVICE_Other;

                                            } else {
                                                resName = "ry_ic_client_service_phone";
                                                type = TYPE_SERVICE_EMAIL;
                                            }
                                        } else {
                                            // An empty contact_way gets the phone icon and the
                                            // copy action.
                                            resName = "ry_ic_client_service_phone";
                                            type = TYPE_SERVICE_EMAIL;
                                        }


                                        // Each entry inflates its own item layout without a
                                        // parent; the layout is attached to llClientService at the
                                        // end of the loop body.
                                        View view = View.inflate(mContext, OutilTool.getIdByName(
                                                "ry_landport_client_service_center_dialog_item", "layout",
                                                mContext.getPackageName(), mContext), null);
                                        ImageView ivClientService = view.findViewById(OutilTool.getIdByName(
                                                "iv_client_service", "id", mContext.getPackageName(), mContext));
                                        TextView tvClientServiceTitle = view.findViewById(OutilTool.getIdByName(
                                                "tv_client_service_title", "id", mContext.getPackageName(), mContext));
                                        TextView tvClientService = view.findViewById(OutilTool.getIdByName(
                                                "tv_client_service", "id", mContext.getPackageName(), mContext));
                                        TextView tvClientServiceCopy = view.findViewById(OutilTool.getIdByName(
                                                "tv_client_service_copy", "id", mContext.getPackageName(), mContext));

                                        ivClientService.setImageResource(OutilTool.getIdByName(
                                                resName, "drawable", mContext.getPackageName(), mContext));

                                        if (TextUtils.isEmpty(contact_way)) {
                                            contact_way = "";
                                        }
                                        tvClientServiceTitle.setText(contact_way);

                                        if (TextUtils.isEmpty(number)) {
                                            tvClientService.setText("");
                                        } else {
                                            tvClientService.setText(number);
                                        }

                                        // Only "新版本QQ" entries reach TYPE_SERVICE_Other. The
                                        // action label becomes "跳转" and the visible text replaces
                                        // the number, which is still used as the link.
                                        if (type == TYPE_SERVICE_Other) {
                                            tvClientServiceCopy.setText("跳转");
                                            tvClientService.setText("联系客服");
                                        }
                                        // A final copy is needed so the anonymous listener can
                                        // capture the type chosen for this iteration.
                                        final int actionType = type;
                                        tvClientServiceCopy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (actionType == TYPE_SERVICE_WECHAT) {
                                                    SystemUtils.openQQ(mContext, number);
                                                } else if (actionType == TYPE_SERVICE_NEW_QQ) {
                                                    SystemUtils.openCallPhone(mContext, number);
                                                } else if (actionType == TYPE_SERVICE_Other) {
                                                    // Opens the number as a URI with ACTION_VIEW,
                                                    // started from mContext.
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri content_url = Uri.parse(number);
                                                    intent.setData(content_url);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    SystemUtils.copyTextToBoard(mContext, number);
                                                }

                                            }
                                        });

                                        // An empty TextView is used as a spacer before every row;
                                        // its heights are in pixels, 12 to 13.
                                        TextView tv = new TextView(mContext);
                                        tv.setMinHeight(12);
                                        tv.setMaxHeight(13);

                                        llClientService.addView(tv);
                                        llClientService.addView(view);
                                    }
                                }
                            } else {
                                // Reached when "status" is false or absent.
                                showTost("获取失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTost("获取失败");
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        showTost("网络错误");
                    }
                }, false);
    }

    /**
     * Shows the text in the one reused action dialog. While that dialog is already visible, a new
     * message is dropped rather than replacing the current text.
     */
    private void showTost(String info) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }

        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(info);
            // Makes the message dialog ignore back presses and outside taps.
            tgShowActionDialog.setCancelable(false);
        }
    }
}

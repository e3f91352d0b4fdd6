/*
 * Runs a dialog with three switchable panels (account login, phone-plus-SMS login and account
 * registration) that share one title, one consent flag and one password-visibility flag. onCreate
 * inflates the layout. initView then binds views by resource name and wires the consent links.
 * initViewListener picks the first panel from locally saved accounts or phones and asks the server
 * for accounts linked to this device. Each submit path validates its fields and hands off to
 * RyLoginPresenter, or to ZsPlatform for device-token login, while results arrive through the
 * RyLoginView callbacks, which save credentials, notify realNameSingleListener and dismiss. One
 * lazily built RyShowActionDialog carries every validation and failure message.
 */
package com.bravaRa.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.ConversionMonitor;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.mobile.auth.gatewayauth.AliAuthLoginUtil;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyHalfScreenWebDialog;
import com.bravaRa.view.com.RyPhoneWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.com.click.OnLimitClickListener;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own RyLoginView, so the presenter made in createPresenter reports back through the
 * registOnsuccess, loginOnsuccess and setOnfailture overrides below.
 */
public class RyTraditionalLoginDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private TextView tvTitle;
    private View viewAccountRegister;
    private View viewAccountLogin;
    private View viewPhoneLogin;
    private ImageView ivCustomerService;
    private ImageView ivSelectAccount;
    private ImageView ivSelectPhone;
    private LinearLayout llAccountLoginEdit;
    private LinearLayout llPhoneLoginEdit;

    private EditText etLoginAccount;
    private EditText etLoginPassword;
    private ImageView ivLoginPwdCleartext;
    private Button btnAccountLogin;

    private EditText etPhone;
    private Button btnGetSmsCode;
    private EditText etSmsCode;
    private Button btnPhoneLogin;

    private EditText etRegisterAccount;
    private EditText etRegisterPassword;
    private ImageView ivRegisterPwdCleartext;
    private Button btnAccountRegister;

    private ImageView ivLoginContractCheckBox;
    private ImageView ivPhoneContractCheckBox;
    private ImageView ivRegisterContractCheckBox;
    /**
     * Copied once from BaseZHwanCore when the dialog is built; being a primitive copy, toggling it
     * here never changes the global value, and every submit path stops while it is false.
     */
    private boolean isContractChecked = BaseZHwanCore.isContractChecked;
    private TextView tvLoginContract;
    private TextView tvPhoneContract;
    private TextView tvRegisterContract;

    private TextView tvPhoneLoginViaLoginView;
    private TextView tvAuthLoginViaLoginView;
    private TextView tvAccountRegisterViaLoginView;
    private TextView tvPhoneLoginViaRegisterView;
    private TextView tvAuthLoginViaRegisterView;
    private TextView tvAccountLoginViaRegisterView;
    private TextView tvAccountLoginViaPhoneView;
    private TextView tvAuthLoginViaPhoneView;
    private TextView tvAccountRegisterViaPhoneView;

    /**
     * Rebuilt on every tap of the account selector, so it always shows the list as merged at that
     * moment.
     */
    private RyAccountWindow accountPopWindow;
    /**
     * Created once in initViewListener with the phone list read at that point.
     */
    private RyPhoneWindow phonePopWindow;

    private Context context;
    private TgPlatFormListener loginListener;
    private RequestManager rManager;
    private InitBeanmayi init;
    private ZsPlatform zsPlatform;
    private RealNameSingleListener realNameSingleListener;

    /**
     * Locally saved accounts from SPUtils; device accounts are appended to this same list on the
     * first selector tap.
     */
    List<UserInfoBean> accountList;
    List<UserInfoBean> phoneList;

    /**
     * Created lazily and shared by all validation and failure messages; a message is only shown
     * while the dialog is not already on screen.
     */
    private RyShowActionDialog actionDialog;

    /**
     * One flag drives both password fields and both eye icons, so toggling on either panel changes
     * both.
     */
    private boolean showPwdCleartext = false;
    /**
     * True while the login password field holds a value filled from a saved or device account
     * rather than typed; focusing the account field then clears that password.
     */
    private boolean isPwdAutoFillIn = false;

    /**
     * Set once device accounts have been merged into accountList, so later selector taps do not
     * append them again.
     */
    private boolean deviceAccountAlreadyPack = false;
    /**
     * Filled asynchronously by getDeviceAccount; each entry carries the marker password and the
     * token used for token login.
     */
    List<UserInfoBean> deviceAccountList = new ArrayList<>();
    UserInfoBean deviceUser0 = new UserInfoBean();

    /**
     * When false, initViewListener hides all three one-tap auth links.
     */
    private boolean allowPhoneAuthLogin;

    /**
     * Only stores collaborators; no view exists yet, so nothing here may touch the layout.
     * loginType goes to the field held by the base dialog and later chooses the callback code and
     * the token-login mode.
     */
    public RyTraditionalLoginDialog(Context context, TgPlatFormListener tgSdkLoginListener, InitBeanmayi initBean, RequestManager requestManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.context = context;
        this.loginListener = tgSdkLoginListener;
        this.init = initBean;
        this.rManager = requestManager;
        this.realNameSingleListener = realNameSingleListener;
        this.zsPlatform = zsPlatform;
        this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        this.loginType = loginType;
    }

    /**
     * Theme and layout are looked up by name through OutilTool, so these resource names must exist
     * in the host package. initView must run before initViewListener, because the listeners and
     * the first-panel choice use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style",
                context.getPackageName(), context));
        setContentView(View.inflate(context,
                OutilTool.getIdByName("ry_landport_login3_dialog", "layout",
                        context.getPackageName(), context), null));
        initView();
        initViewListener();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Stores the presenter in the inherited field as well as returning it, so getSmsCode,
        // phoneLogin, accountLogin and accountRegister can call presenter directly.
        return presenter= new RyLoginPresenter(this);
    }

    /**
     * Persists the new credentials before reporting: with no phone in the bundle it saves account
     * and password, otherwise phone and token. realNameSingleListener then gets 1 when loginType
     * is 1 and 2 for any other value, and the dialog closes.
     */
    @Override
    public void registOnsuccess(TgPlatFormListener tgsdkLoginListener, Bundle bundle) {
        Log.e("zss", "注册成功：" + bundle.keySet());
        String pwd = bundle.getString("password");
        if (TextUtils.isEmpty(bundle.getString("phone"))) {
            SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);
        } else {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        }
        // Removed only after saving, so the password is kept locally but never passed on to the
        // listener.
        bundle.remove("password");
        if (loginType == 1) {
            realNameSingleListener.onCallback_sucees(1, bundle);
        } else {
            realNameSingleListener.onCallback_sucees(2, bundle);
        }
        dismiss();
    }

    /**
     * Handles a successful login exactly like registration, plus a sendLog call first; keep the
     * two methods in step when changing how credentials are stored.
     */
    @Override
    public void loginOnsuccess(TgPlatFormListener loginListener, Bundle bundle) {
        Log.e("zss", "登录成功：" + bundle.keySet());
        BaseZHwanCore.sendLog("登录成功");
        String pwd = bundle.getString("password");
        // A bundle with a phone is saved to the phone list with its token instead of as an account
        // and password.
        if (TextUtils.isEmpty(bundle.getString("phone"))) {
            SPUtils.putUserToList(context, bundle.getString("account"), pwd, false);
        } else {
            SPUtils.putPhoneToList(context, bundle.getString("phone"), bundle.getString("token"));
        }
        bundle.remove("password");
        if (loginType == 1) {
            realNameSingleListener.onCallback_sucees(1, bundle);
        } else {
            realNameSingleListener.onCallback_sucees(2, bundle);
        }
        dismiss();
    }

    /**
     * No-op in this dialog; the call has no effect on the fields.
     */
    @Override
    public void setAutoAccount(TgPlatFormListener tgsdkLoginListener, Bundle bundle, String account, String upwd) {

    }

    /**
     * No-op in this dialog.
     */
    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    /**
     * Handles only the presenter's login_fail and register_fail codes and ignores any other code.
     * Both show errMsg in the shared, non-cancelable action dialog and reset the global login
     * state by clearing zhognshangToken and setting age to -1.
     */
    @Override
    public void setOnfailture(int code, String errMsg) {
        if (RyLoginPresenter.login_fail == code) {
            if(actionDialog==null){
                actionDialog = new RyShowActionDialog(context);
            }
            // If the dialog is already visible, the new message is dropped rather than replacing
            // the current one, but the global reset below still runs.
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(errMsg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        } else  if (RyLoginPresenter.register_fail == code) {
            if(actionDialog==null){
                actionDialog = new RyShowActionDialog(context);
            }
            if (!actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText(errMsg);
                actionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
            LoginInfomayi.age = -1;
        }
    }

    /**
     * Every view is found by its resource name through ResourceUtil, so renaming an id in the
     * layout breaks the lookup here.
     */
    private void initView() {
        tvTitle = findViewById(ResourceUtil.getViewId(getContext(), "tv_title"));
        viewAccountRegister = findViewById(ResourceUtil.getViewId(getContext(), "view_account_register"));
        viewAccountLogin = findViewById(ResourceUtil.getViewId(getContext(), "view_account_login"));
        viewPhoneLogin = findViewById(ResourceUtil.getViewId(getContext(), "view_phone_login"));

        llAccountLoginEdit = findViewById(ResourceUtil.getViewId(getContext(), "ll_account_login_edit"));
        llPhoneLoginEdit = findViewById(ResourceUtil.getViewId(getContext(), "ll_phone_login_edit"));

        btnGetSmsCode = findViewById(ResourceUtil.getViewId(getContext(), "btn_get_sms_code"));
        btnPhoneLogin = findViewById(ResourceUtil.getViewId(getContext(), "btn_phone_login"));
        btnAccountLogin = findViewById(ResourceUtil.getViewId(getContext(), "btn_account_login"));
        btnAccountRegister = findViewById(ResourceUtil.getViewId(getContext(), "btn_account_register"));

        etLoginAccount = findViewById(ResourceUtil.getViewId(getContext(), "et_login_account"));
        etLoginPassword = findViewById(ResourceUtil.getViewId(getContext(), "et_login_password"));
        etPhone = findViewById(ResourceUtil.getViewId(getContext(), "et_phone"));
        etSmsCode = findViewById(ResourceUtil.getViewId(getContext(), "et_sms_code"));
        etRegisterAccount = findViewById(ResourceUtil.getViewId(getContext(), "et_register_account"));
        etRegisterPassword = findViewById(ResourceUtil.getViewId(getContext(), "et_register_password"));

        ivCustomerService = findViewById(ResourceUtil.getViewId(getContext(), "iv_customer_service"));
        ivSelectAccount = findViewById(ResourceUtil.getViewId(getContext(), "iv_select_account"));
        ivLoginPwdCleartext = findViewById(ResourceUtil.getViewId(getContext(), "iv_login_pwd_cleartext"));
        ivLoginContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_login_contract_check_box"));
        ivSelectPhone = findViewById(ResourceUtil.getViewId(getContext(), "iv_select_phone"));
        ivPhoneContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_phone_contract_check_box"));

        ivRegisterPwdCleartext = findViewById(ResourceUtil.getViewId(getContext(), "iv_register_pwd_cleartext"));
        ivRegisterContractCheckBox = findViewById(ResourceUtil.getViewId(getContext(), "iv_register_contract_check_box"));

        tvPhoneContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_contract"));
        tvLoginContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_login_contract"));
        tvRegisterContract = findViewById(ResourceUtil.getViewId(getContext(), "tv_register_contract"));

        tvPhoneLoginViaLoginView = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_login_via_login_view"));
        tvAuthLoginViaLoginView  = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_login_view"));
        tvAccountRegisterViaLoginView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_register_via_login_view"));
        tvPhoneLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_phone_login_via_register_view"));
        tvAuthLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_register_view"));
        tvAccountLoginViaRegisterView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_login_via_register_view"));
        tvAccountLoginViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_login_via_phone_view"));
        tvAuthLoginViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_auth_login_via_phone_view"));
        tvAccountRegisterViaPhoneView = findViewById(ResourceUtil.getViewId(getContext(), "tv_account_register_via_phone_view"));

        // Index 4 is the first opening bracket, so 5 to 9 covers the four characters of the
        // user-agreement name and 12 to 16 the four of the privacy-policy name. Changing the
        // sentence means recounting both ranges.
        SpannableStringBuilder contractText = new SpannableStringBuilder("我已同意《用户协议》和《隐私政策》");
        contractText.setSpan(userAgreementSpan, 5, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contractText.setSpan(privacyPolicySpan, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links are
        // drawn but never respond. The same builder is reused for all three TextViews.
        tvRegisterContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvRegisterContract.setText(contractText);

        tvLoginContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvLoginContract.setText(contractText);

        tvPhoneContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvPhoneContract.setText(contractText);

        // Applies the starting consent state to all three checkbox images before any panel is
        // shown.
        setContractCheckBox(isContractChecked);

        // An auto-filled password belongs to the account it came with, so once the account field
        // gains focus the password is cleared and cannot be sent with a different account.
        etLoginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isPwdAutoFillIn && hasFocus) {
                    isPwdAutoFillIn = false;
                    etLoginPassword.setText("");
                }
            }
        });
    }

    /**
     * Chooses the first panel, starts the device-account request, then attaches every click
     * handler.
     */
    private void initViewListener() {
        TextUtils.isEmpty(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("phone_auth_package"));

        accountList = SPUtils.getUserToList(context);
        phoneList = SPUtils.getPhoneFromList(context);
        // Any saved account wins, then any saved phone, otherwise registration; for example, zero
        // saved accounts and two saved phones opens phone login.
        if (accountList != null && accountList.size() > 0) {
            showAccountLoginView();
        } else if (phoneList != null && phoneList.size() > 0) {
            showPhoneLoginView();
        } else {
            showAccountRegisterView();
        }
        // The request is asynchronous, so its reply may switch to account login after the panel
        // chosen above is already visible.
        getDeviceAccount();

        // Each panel has its own auth link, so all three are hidden together to keep the panels
        // consistent.
        if (!allowPhoneAuthLogin) {
            tvAuthLoginViaPhoneView.setVisibility(View.GONE);
            tvAuthLoginViaRegisterView.setVisibility(View.GONE);
            tvAuthLoginViaLoginView.setVisibility(View.GONE);
        }

        tvAuthLoginViaPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the auth flow starts; the same hand-off is
                // repeated for the other two panels with identical arguments.
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });

        tvAuthLoginViaRegisterView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });

        tvAuthLoginViaLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AliAuthLoginUtil.INSTANCE.doAliAuthLogin(context, init, loginListener, rManager, loginType, zsPlatform);
            }
        });

        tvAccountRegisterViaPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountRegisterView();
            }
        });

        tvAccountLoginViaPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountLoginView();
            }
        });

        tvAccountLoginViaRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountLoginView();
            }
        });

        tvPhoneLoginViaRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneLoginView();
            }
        });

        tvPhoneLoginViaLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneLoginView();
            }
        });

        tvAccountRegisterViaLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountRegisterView();
            }
        });

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        // The three submit buttons use OnLimitClickListener, whose onLimitClick carries the submit
        // action, while the navigation links use plain listeners.
        btnPhoneLogin.setOnClickListener(new OnLimitClickListener() {
            @Override
            public void onLimitClick(View v) {
                phoneLogin();
            }
        });

        btnAccountLogin.setOnClickListener(new OnLimitClickListener() {
            @Override
            public void onLimitClick(View v) {
                accountLogin();
            }
        });

        btnAccountRegister.setOnClickListener(new OnLimitClickListener() {
            @Override
            public void onLimitClick(View v) {
                accountRegister();
            }
        });

        // All three checkboxes flip the same flag, so consent given on one panel carries over to
        // the others.
        ivRegisterContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        ivPhoneContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        ivLoginContractCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetContractCheckBox();
            }
        });

        ivRegisterPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPwdShowingState();
            }
        });

        ivLoginPwdCleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPwdShowingState();
            }
        });

        // Builds and shows the drop-down of accounts, merging device accounts into accountList on
        // the first tap.
        ivSelectAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("zss", "Add List: " + deviceAccountList.size());
                if (accountList == null) {
                    accountList = new ArrayList<>();
                }

                // Merge device accounts once, skipping those already saved locally
                if (!deviceAccountAlreadyPack && deviceAccountList.size() > 0) {
                    // A device account counts as already saved when its account equals the saved
                    // account, when the saved account equals the device phone, or when both phones
                    // match. Breaking right after the remove stops the inner loop before it walks
                    // the changed list; each saved entry removes at most one device entry.
                    for (UserInfoBean saved : accountList) {
                            for (UserInfoBean device : deviceAccountList) {
                                String savedPhone = saved.getPhone();
                                String devicePhone = device.getPhone();
                                boolean isSame = false;
                                // Empty phones and the literal text "null" never match, so two
                                // entries that both lack a phone are not treated as the same
                                // account.
                                if (!TextUtils.isEmpty(savedPhone) && !TextUtils.isEmpty(devicePhone) && !"null".equals(savedPhone) && !"null".equals(devicePhone)) {
                                    isSame = savedPhone.equals(devicePhone);
                                }
                                if (device.getAccount().equals(saved.getAccount()) || saved.getAccount().equals(device.getPhone()) || isSame) {
                                    deviceAccountList.remove(device);
                                    Log.e("zss", "List Remove, What's Left: " + deviceAccountList.size());
                                    break;
                                }
                            }
                    }
                    // Device accounts left after the filter go after the saved ones, so saved
                    // accounts stay first in the drop-down.
                    accountList.addAll(deviceAccountList);
                    deviceAccountAlreadyPack = true;
                }

                accountPopWindow = new RyAccountWindow(context, accountList);
                accountPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // A missing isFullscreen value defaults to "0"; in that case the immersive
                        // full-screen flags are set again on the dialog window when the popup
                        // closes.
                        if ("0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
                accountPopWindow.setOnChageListListener(new RyAccountWindow.onPopListener() {
                    @Override
                    public void onSucess(String phone, String token, boolean canAuto) {
                        etLoginAccount.setText(phone);
                        etLoginPassword.setText(token);
                        // Setting the flag to true and then toggling leaves it false, so the
                        // picked password is always shown masked and both eye icons show closed.
                        isPwdAutoFillIn = true;
                        showPwdCleartext = true;
                        switchPwdShowingState();
                    }

                    @Override
                    public void onFailed() {
                        // Both fields are emptied and the auto-fill flag is cleared, so nothing
                        // from an earlier pick remains.
                        etLoginAccount.setText("");
                        etLoginPassword.setText("");
                        isPwdAutoFillIn = false;
                    }
                });
                // With an empty list the popup is built but never shown. The keyboard is hidden
                // first; the popup takes the edit row's width and sits 30 pixels up so it overlaps
                // the row's bottom edge.
                if (accountList != null && accountList.size() > 0) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etLoginAccount.getWindowToken(), 0);
                    accountPopWindow.clickOutSideClose(true);
                    accountPopWindow.setWidth(llAccountLoginEdit.getWidth());
                    accountPopWindow.showAsDropDown(llAccountLoginEdit,0,-30);
                }
            }
        });

        ivSelectPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the field phoneList, which showPhoneLoginView reloads, while the window
                // shows the list it was built with in initViewListener.
                if (phoneList != null && phoneList.size() > 0) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                    phonePopWindow.clickOutSideClose(true);
                    phonePopWindow.setWidth(llPhoneLoginEdit.getWidth());
                    phonePopWindow.showAsDropDown(llPhoneLoginEdit,0,-30);
                }
            }
        });

        ivCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page receives game, package, platform, app, channel, pcId and version
                // identifiers from init as query parameters.
                String url = OutilString.MANUAL_SERVICE_H5 + "?gid=" + init.getGameId() + "&pkid=" + init.getPkId()
                        + "&pid=" + init.getPlatform() + "&appid=" + init.getAppId() + "&cid=" + init.getChannel()
                        + "&pcid=" + init.getPcId() + "&sdkver=" + init.getVersion() + "&messageApi=" + OutilString.MESSAGE_API + "&isFirstPage=1&osid=1";
                new RyHalfScreenWebDialog(context, url, rManager).show();
            }
        });

        // Assigned here, after the selector listener above is attached; that listener only runs on
        // a tap, by which time this field is set.
        phonePopWindow = new RyPhoneWindow(context, phoneList);
        phonePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if ("0".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0"))) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
        });
        phonePopWindow.setOnPopListener(new RyPhoneWindow.OnPopListener() {
            @Override
            public void onSuccess(String phone, String token, boolean canAuto) {
                Log.e("Zss", "onSuccess: " + phone);
                // Only the phone is filled; the SMS code must still be requested and typed.
                etPhone.setText(phone);
            }

            @Override
            public void onFailure() {
                Log.e("zss", "onFailure");
                etPhone.setText("");
            }
        });
    }

    /**
     * Adds nothing to the base implementation.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Asks the server for accounts linked to this device and turns each into a UserInfoBean with
     * the marker password. The context is cast to Activity, so the dialog must be built with an
     * Activity context. Errors, timeouts and malformed JSON leave deviceAccountList unchanged and
     * show nothing to the user.
     */
    private void getDeviceAccount() {
        rManager.getAccountByDevice((Activity) context, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                Log.e("zss", "getAccountByDevice response received");
                try {
                    JSONObject json = new JSONObject(data);
                    // Only a reply with a true status and a non-empty info array changes anything.
                    if (json.optBoolean("status")) {
                        JSONArray jsonArr = json.optJSONArray("info");
                        if (jsonArr != null && jsonArr.length() > 0) {
                            // Device accounts carry this marker instead of a real password
                            String uPwd = "[" + init.getGameId() + init.getPkId() + "]";
                            // The uid list is static on RyLoginPresenter, created on first use and
                            // appended to without clearing, so it outlives this dialog and grows
                            // with each successful reply.
                            if (RyLoginPresenter.deviceUidList == null) {
                                RyLoginPresenter.deviceUidList = new ArrayList<>();
                            }
                            for (int i = 0; i < jsonArr.length(); i++ ){
                                JSONObject js = jsonArr.optJSONObject(i);
                                String account = js.optString("account");
                                String phone = js.optString("phone");
                                String token = js.optString("token");
                                UserInfoBean deviceUser = new UserInfoBean();
                                deviceUser.setAccount(account);
                                deviceUser.setToken(token);
                                deviceUser.setPhone(phone);
                                deviceUser.setUpwd(uPwd);
                                deviceAccountList.add(deviceUser);
                                Log.e("zss", "List: " + deviceAccountList.size());
                                // Each uid is added in the same order as its account in
                                // deviceAccountList.
                                RyLoginPresenter.deviceUidList.add(js.optString("uid"));
                            }
                            // With no saved phones the panel switches to account login, even from
                            // registration, and the first device account is filled in when no
                            // saved account exists.
                            if (phoneList == null || phoneList.size() <= 0) {
                                showAccountLoginView();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String timeoutMsg) {

            }
        });
    }

    /**
     * Shows the account-login panel and pre-fills it from the first saved account, else the first
     * device account, else clears both fields.
     */
    private void showAccountLoginView() {
        tvTitle.setText("账号登录");
        viewAccountLogin.setVisibility(View.VISIBLE);
        viewAccountRegister.setVisibility(View.GONE);
        viewPhoneLogin.setVisibility(View.GONE);
        if (accountList != null && accountList.size() > 0) {
            Log.i("zss", "accountList");
            UserInfoBean user = accountList.get(0);
            String phone = user.getPhone();
            // An empty phone, or the text "null", falls back to the account name; for example,
            // phone "null" with account "abc123" fills "abc123".
            if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
                etLoginAccount.setText(phone);
            } else {
                etLoginAccount.setText(user.getAccount());
            }
            // For a device account this fills the marker password, which accountLogin recognises
            // and turns into a token login.
            etLoginPassword.setText(user.getUpwd());
            isPwdAutoFillIn = true;
            Log.e("zss", "" + user.getAccount());
        } else if (deviceAccountList != null && deviceAccountList.size() > 0){
                Log.i("zss", "deviceList");
                UserInfoBean user = deviceAccountList.get(0);
                String phone = user.getPhone();
                if (!TextUtils.isEmpty(phone) && !"null".equals(phone)) {
                    etLoginAccount.setText(phone);
                } else {
                    etLoginAccount.setText(user.getAccount());
                }
                etLoginPassword.setText(user.getUpwd());
                isPwdAutoFillIn = true;
                Log.e("zss", "" + user.getAccount());
            } else {
            etLoginAccount.setText("");
            etLoginPassword.setText("");
                isPwdAutoFillIn = false;
        }
        // Each panel records its own event code with ConversionMonitor on every show, repeat shows
        // included.
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1004);
    }

    /**
     * Random credentials are filled only when nothing is saved locally; 15 and 6 characters both
     * sit inside the 6 to 16 limits that accountRegister checks. With saved accounts, the fields
     * keep whatever they held before.
     */
    private void showAccountRegisterView() {
        tvTitle.setText("账号注册");
        viewAccountLogin.setVisibility(View.GONE);
        viewAccountRegister.setVisibility(View.VISIBLE);
        viewPhoneLogin.setVisibility(View.GONE);
        if (accountList == null || accountList.size() <= 0) {
            etRegisterAccount.setText(OutilTool.randomAlphanumeric(15));
            etRegisterPassword.setText(OutilTool.randomAlphanumeric(6));
        }
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1003);
    }

    private void showPhoneLoginView() {
        tvTitle.setText("手机登录");
        viewAccountLogin.setVisibility(View.GONE);
        viewAccountRegister.setVisibility(View.GONE);
        viewPhoneLogin.setVisibility(View.VISIBLE);

        // Reloaded from SPUtils on each show, so a phone saved by an earlier login appears without
        // rebuilding the dialog.
        phoneList = SPUtils.getPhoneFromList(context);
        if ( phoneList != null && phoneList.size() > 0) {
            UserInfoBean phone = phoneList.get(0);
            etPhone.setText(phone.getPhone());
            isPwdAutoFillIn = false;
            Log.e("zss", "" + phone.getPhone());
        } else {
            etPhone.setText("");
            isPwdAutoFillIn = false;
        }
        ConversionMonitor.INSTANCE.recordEvent(getContext(), "", 1005);
    }

    /**
     * Validates the phone, starts a 60-second cooldown on the button, then asks the presenter to
     * send a code for the phone_login scene.
     */
    private void getSmsCode() {
        String phone = etPhone.getText().toString().trim();

        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }

        if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        } else if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            return;
        }
        // The cooldown starts before the request and runs whether or not sending succeeds. Each
        // one-second tick shows whole seconds left, e.g. 45000 ms remaining shows (45); onFinish
        // enables the button again.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetSmsCode.setClickable(false);
                btnGetSmsCode.setEnabled(false);
                btnGetSmsCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setClickable(true);
                btnGetSmsCode.setText("重新获取");
            }
        }.start();

        presenter.getSmsCode("phone_login", rManager, phone, context);
    }

    /**
     * Checks run in order: empty phone, empty code, a length other than 11 (which also clears the
     * phone), then consent. Only the first failing check is shown.
     */
    private void phoneLogin() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }

        String phone = etPhone.getText().toString().trim();
        String smsCode = etSmsCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入手机号");
            actionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(smsCode) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入验证码");
            actionDialog.setCancelable(false);
            return;
        }
        if (phone.length() != 11 && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("输入手机号码有误");
            actionDialog.setCancelable(false);
            etPhone.setText("");
            return;
        }
        if (!isContractChecked) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Login type 2 marks the phone path; the password slot is filled from
        // OutilTool.getSystemPwd() and the SMS code goes alongside it.
        presenter.loginAccount(context, rManager, phone, OutilTool.getSystemPwd(), 2, smsCode, "", init, loginListener);
    }

    /**
     * Validates both fields, then either logs in with a stored device token when the password
     * equals the device marker, or sends account and password to the presenter as login type 1.
     */
    private void accountLogin() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }

        String account = etLoginAccount.getText().toString().trim();
        String pwd = etLoginPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入账号");
            actionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(pwd) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入密码");
            actionDialog.setCancelable(false);
            return;
        }
        // Lengths are counted after trimming and are inclusive: 6 and 16 pass, 5 and 17 fail. The
        // password check below uses the same limits, so a device marker must also be 6 to 16
        // characters long to reach the token path.
        if ((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("账号需在 6 位到 16 位之间！");
            actionDialog.setCancelable(false);
            return;
        }
        if ((pwd.length() < 6 || pwd.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("密码长度为 6 到 16 位之间");
            actionDialog.setCancelable(false);
            return;
        }
        if (!isContractChecked) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }

        // The device-account marker as password means: log in with the stored token
        String key = "[" + init.getGameId() + init.getPkId() + "]";
        if (pwd.equals(key)) {
            String token = "";
            String phone = "";
            // Matches by account name or by phone, since showAccountLoginView may have filled the
            // field with either; the first match supplies the token and phone.
            for (UserInfoBean bean : deviceAccountList) {
                Log.d("zss", bean.getAccount() + "");
                if (bean.getAccount().equals(account) || account.equals(bean.getPhone())) {
                    token = bean.getToken();
                    phone = bean.getPhone();
                    break;
                }
            }
                BaseZHwanCore.sendLog("Token 登录中");
                // No matching device account, or one with an empty token, ends in an error message
                // instead of sending the marker as a real password.
                if (TextUtils.isEmpty(token)) {
                    if (actionDialog != null && !actionDialog.isShowing()) {
                        actionDialog.show();
                        actionDialog.setActionText("密码错误，请重新登录");
                        actionDialog.setCancelable(false);
                    }
                    return;
                }
            // Token login is handed to ZsPlatform with loginType and the matched phone; the
            // presenter is not called on this path.
            zsPlatform.autoLoginByToken(loginType, phone, token);
            return;
        }
        presenter.loginAccount(context, rManager, account, pwd, 1, "", "", init, loginListener);
    }

    /**
     * Runs the same empty, length and consent checks as accountLogin, then refuses accounts that
     * look like phone numbers before registering through the presenter.
     */
    private void accountRegister() {
        if (actionDialog == null) {
            actionDialog = new RyShowActionDialog(context);
        }

        String account = etRegisterAccount.getText().toString().trim();
        String pwd = etRegisterPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入账号");
            actionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(pwd) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("请输入密码");
            actionDialog.setCancelable(false);
            return;
        }
        if ((account.length() < 6 || account.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("账号需在 6 位到 16 位之间！");
            actionDialog.setCancelable(false);
            return;
        }
        if ((pwd.length() < 6 || pwd.length() > 16) && actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.show();
            actionDialog.setActionText("密码长度为 6 到 16 位之间");
            actionDialog.setCancelable(false);
            return;
        }
        if (!isContractChecked) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("请阅读并同意用户协议");
                actionDialog.setCancelable(false);
            }
            return;
        }
        // Only exactly 11 digits is refused, e.g. "12345678901"; a 10- or 12-digit numeric
        // account, or 11 characters including a letter, passes. Both fields are then cleared so
        // the user starts over.
        if (account.length() == 11 && account.matches("[0-9]+")) {
            if (actionDialog != null && !actionDialog.isShowing()) {
                actionDialog.show();
                actionDialog.setActionText("账号不能为纯数字");
                actionDialog.setCancelable(false);
                etRegisterAccount.setText("");
                etRegisterPassword.setText("");
                return;
            }
        }
        presenter.registerAccount(context, rManager, loginListener, account, pwd, false, init);
    }

    /**
     * Flips the shared flag and applies it to both the login and the register field and icon, so
     * the two panels always agree.
     */
    private void switchPwdShowingState() {
        showPwdCleartext = !showPwdCleartext;
        if (showPwdCleartext) {
            ivLoginPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_open"));
            ivRegisterPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_open"));
            // Only the input type changes; the text stays in the field.
            etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            ivLoginPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_colse"));
            ivRegisterPwdCleartext.setImageResource(ResourceUtil.getDrawableId(getContext(), "ry_ry_ic_eye_colse"));
            etLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Toggles the dialog's local consent flag and repaints all three checkboxes to match.
     */
    private void resetContractCheckBox() {
        isContractChecked = !isContractChecked;
        setContractCheckBox(isContractChecked);
    }

    private void setContractCheckBox(boolean checked) {
        // Drawables are looked up by name, so ry_ic_checked and ry_ic_unchecked must exist in the
        // host package.
        ivLoginContractCheckBox.setImageResource(OutilTool.getIdByName(checked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
        ivPhoneContractCheckBox.setImageResource(OutilTool.getIdByName(checked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
        ivRegisterContractCheckBox.setImageResource(OutilTool.getIdByName(checked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }

    /**
     * Field initialisers run before the constructor body sets context and init, but these spans
     * read them only when drawn or tapped, after onCreate.
     */
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link colour with the ry_balck colour resource and keeps the
            // underline.
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // The type parameter is the text between the last underscore and the last dot of the
            // constant; for a value such as terms_3.html it is 3. The constant must contain a dot
            // after its last underscore for substring to succeed.
            String url = OutilString.USER_AGREEMENT_API + "?gid=" + init.getGameId() + "&pkid=" + init.getPkId()
                    + "&pcid=" + init.getPcId() + "&cid=" + init.getChannel() + "&aid=" + init.getAdId() + "&osid=1"
                    + "&type=" + OutilString.USER_AGREEMENT.substring(OutilString.USER_AGREEMENT.lastIndexOf('_') + 1, OutilString.USER_AGREEMENT.lastIndexOf('.'));
            new RyHalfScreenWebDialog(context, url, rManager).show();
        }
    };

    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ry_balck")));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Built the same way as the user-agreement link, from the privacy-policy constants,
            // and shown in the same half-screen web dialog.
            String url = OutilString.PRIVACY_POLICY_API + "?gid=" + init.getGameId() + "&pkid=" + init.getPkId()
                    + "&pcid=" + init.getPcId() + "&cid=" + init.getChannel() + "&aid=" + init.getAdId() + "&osid=1"
                    + "&type=" + OutilString.PRIVACY_POLICY.substring(OutilString.PRIVACY_POLICY.lastIndexOf('_') + 1, OutilString.PRIVACY_POLICY.lastIndexOf('.'));
            new RyHalfScreenWebDialog(context, url, rManager).show();
        }
    };
}

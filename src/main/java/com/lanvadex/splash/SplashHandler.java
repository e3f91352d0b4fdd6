/*
 * Runs splash-screen startup. It loads game data, shows a privacy agreement on first launch when
 * configured, then handles the READ_PHONE_STATE and storage runtime permissions on API 23 and up.
 * When that settles, setIdfa gathers device data, an OAID and, below Android 10, the IMEI into
 * SplashDeviceData. The hosting activity must forward its permission and activity results here,
 * because request codes 1025 and 666 loop back into setIdfa or re-prompt. uploadInitStatistics
 * reads the SplashDeviceData and SplashGameData singletons and sends an "open" report signed with
 * an MD5 of sorted fields plus a timestamp.
 */
package com.lanvadex.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OaIdHelper;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.http.RequestParams;
import com.lanvadex.utils.LogUtil;
import com.bravaRa.view.com.RyAgreementGuidelineDialog;
import com.bravaRa.view.com.RyPermissionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashHandler {

    /**
     * Created eagerly as the only instance. All callers share its listener field, so a second init
     * replaces the first listener.
     */
    private static final SplashHandler instance = new SplashHandler();

    public static SplashHandler get() {
        return instance;
    }

    /**
     * Set by each init and passed to SplashDeviceData every time setIdfa runs. This class never
     * calls onSuccess itself.
     */
    InitListener listener;

    /**
     * Completion callback handed to SplashDeviceData.initDeviceData, and that class decides when
     * it fires.
     */
    public interface InitListener {
        void onSuccess();
    }

    /**
     * Entry point from the splash activity. The agreement dialog appears only when first_open is
     * still stored as true and the passed properties set show_permission_guideline to "1".
     * Cancelling ends the process with System.exit(0) before first_open is cleared, so the dialog
     * returns on the next launch. Every other case goes straight to requestPermissions.
     */
    public void init(Activity activity, Properties properties, InitListener listener) {
        this.listener = listener;
        initGameData(activity);
        OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        // SPUtils.get defaults to true, so a fresh install counts as a first open.
        Boolean isFirstOpen = (Boolean) SPUtils.get(activity, "first_open", true);
        if (isFirstOpen != null && isFirstOpen) {
            if ("1".equals(properties.get("show_permission_guideline"))) {
                new RyAgreementGuidelineDialog(activity, new RyAgreementGuidelineDialog.AgreementGuidelineCallback() {
                    @Override
                    public void onAgree() {
                        // Set only on agreement. The paths without the dialog leave it unchanged.
                        BaseZHwanCore.isAllowPrivacy = true;
                        requestPermissions(activity);
                    }

                    @Override
                    public void onCancel() {
                        System.exit(0);
                    }
                }).show();
            } else {
                requestPermissions(activity);
            }
        } else {
            requestPermissions(activity);
        }
    }

    /**
     * Decides which runtime permissions to ask for, always under request code 1025 so that
     * onRequestPermissionsResult handles the answer. When a request is sent, identifiers are
     * collected later from that callback; on every other branch setIdfa runs now. Below API 23
     * permissions are granted at install, so the method goes straight to setIdfa(false).
     */
    private void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.v("系统小于23，不需要动态申请权限");
            setIdfa(activity, false);
        } else {
            LogUtil.v("系统大于23，需要动态申请权限...");
            int readPhoneStatePermission =
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            int writeStoragePermission =
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissionList = new ArrayList<>();

            // skip_phone_permission and remove_permissions are read from the config file, not from
            // the properties passed to init.
            Properties properties = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
            boolean skipReadPhoneState = "1".equals(properties.get("skip_phone_permission"));
            boolean removeAllPermissions = "1".equals(properties.get("remove_permissions"));

            Boolean isFirstOpen = (Boolean) SPUtils.get(activity, "first_open", true);
            LogUtil.v("SplashActivity first open: " + isFirstOpen);

            // Skipping applies only after the first launch. With skip_phone_permission=1, a first
            // open still asks once and later opens do not. remove_permissions=1 forces skipping on
            // every launch.
            boolean skipRequestPermission = ((isFirstOpen != null) && !isFirstOpen && skipReadPhoneState);
            if (removeAllPermissions) {
                LogUtil.w("所有权限都不能申请");
                skipRequestPermission = true;
            }
            if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                LogUtil.v("READ_PHONE_STATE 权限已经存在");
                // Example: on a first launch with phone state already granted and storage denied,
                // only WRITE_EXTERNAL_STORAGE is requested. The callback then finds no
                // READ_PHONE_STATE in the result and calls setIdfa(false). Later launches do not
                // ask for storage again.
                if ((isFirstOpen != null) && isFirstOpen && !removeAllPermissions) {
                    //除了 READ_PHONE_STATE 权限，还需要申请存储权限
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.v("WRITE_EXTERNAL_STORAGE 权限不存在，立即申请");
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1025);
                    } else {
                        setIdfa(activity, false);
                    }
                } else {
                    setIdfa(activity, false);
                }
            } else {
                // With skipping on, setIdfa(true) collects device data and the OAID without
                // touching READ_PHONE_STATE.
                if (skipRequestPermission) {
                    setIdfa(activity, true);
                } else {
                    LogUtil.v("READ_PHONE_STATE 权限不存在，加入申请列表");
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.v("WRITE_EXTERNAL_STORAGE 权限不存在，加入申请列表");
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                // The list can be empty only when skipping applied, because the non-skip branch
                // always adds READ_PHONE_STATE.
                if (permissionList.size() > 0) {
                    String[] permissions = new String[permissionList.size()];
                    for (int i = 0; i < permissionList.size(); i++) {
                        permissions[i] = permissionList.get(i);
                    }
                    LogUtil.v("批量权限申请：" + permissionList.size());
                    ActivityCompat.requestPermissions(activity, permissions, 1025);
                } else {
                    LogUtil.v("没有权限需要申请");
                }
            }
        }
        // Cleared on every path through this method, even when a request was only sent, so the
        // first-open branches run at most once per install.
        SPUtils.put(activity, "first_open", false);
    }

    /**
     * Collects identifiers. With initData true it stops after device data and the OAID, which is
     * the pass used when the phone permission is skipped. With false it needs READ_PHONE_STATE: if
     * that is missing it asks again with code 1025, otherwise it reads the IMEI. Each call reruns
     * initDeviceData and setOaId, so repeated permission rounds repeat that work.
     */
    private void setIdfa(Activity activity, boolean initData) {
        // 初始化设备信息
        initDeviceData(activity);
        //设置 OAID
        setOaId(activity);

        if (initData) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1025);
        } else {
            // Android 10 以下读取 IMEI
            try {
                // getDeviceId is tried only below Android 10, and on newer versions the IMEI stays
                // unset. Any exception is printed and also leaves the IMEI unset.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    TelephonyManager tm = (TelephonyManager) activity
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = tm.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        LogUtil.v("IMEI 不为空：" + deviceId);
                        SplashDeviceData.get().setImei(deviceId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The host activity must forward its permission results here, and only code 1025 is handled. A
     * result without READ_PHONE_STATE, such as the storage-only request, goes straight to
     * setIdfa(false). Otherwise only the READ_PHONE_STATE entry is acted on: a grant leads to
     * setIdfa(false), and a denial either skips through skip_phone_permission or shows a dialog.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissionsArray, int[] grantResults) {
        LogUtil.v("onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissionsArray) + ", " + Arrays.toString(grantResults) + ")");
        switch (requestCode) {
            case 1025:
                List<String> permissions = Arrays.asList(permissionsArray);
                if (!permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    //不包含 READ_PHONE_STATE 权限
                    setIdfa(activity, false);
                    return;
                }
                for (int i = 0; i < permissionsArray.length; i++) {
                    String permission = permissionsArray[i];
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //授权成功时，获取imei之类的信息
                            setIdfa(activity, false);
                        } else {
                            //用户点击拒绝或拒绝并不在询问时，弹出提示框
                            Properties properties = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
                            boolean skipRequestPermission = "1".equals(properties.get("skip_phone_permission"));
                            //判断是否勾选了不再询问
                            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionsArray[i]);
                            // True means the user denied but can still be asked, so the dialog
                            // re-requests with 1025 and the cycle returns through this callback.
                            // False after a denial means the system will no longer show the
                            // prompt, so the other dialog opens the app's settings page with code
                            // 666, which onActivityResult answers.
                            if (shouldShow) {
                                LogUtil.i("shouldShowRequestPermissionRationale");
                                if (skipRequestPermission) {
                                    LogUtil.i("跳过强制权限申请");
                                    setIdfa(activity, true);
                                    return;
                                }
                                RyPermissionDialog ryPermissionDialog = new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您选择允许读取以下权限：\n手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.READ_PHONE_STATE}, 1025);
                                    }
                                });
                                ryPermissionDialog.show();
                            } else {
                                LogUtil.i("NOT shouldShowRequestPermissionRationale");
                                if (skipRequestPermission) {
                                    LogUtil.i("跳过强制权限申请");
                                    setIdfa(activity, true);
                                    return;
                                }
                                RyPermissionDialog ryPermissionDialog = new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您前往手机系统设置界面-权限管理处同意以下权限：\n读取手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                activity.getApplicationContext().getPackageName(), null);
                                        intent.setData(uri);
                                        activity.startActivityForResult(intent, 666);
                                    }
                                });
                                ryPermissionDialog.show();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The host activity must forward activity results here. Only code 666, the return from the
     * settings page, is handled, and only on API 23 and up. If the permission is still denied and
     * there is no skip flag, the settings dialog reopens, so the user stays in this cycle until
     * granting. skip_phone_permission=1 exits it with setIdfa(true).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.v("SplashActivityResult");
        switch (requestCode) {
            case 666:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //判断用户是否授权
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        LogUtil.v("已授权，获取 IDFA");
                        setIdfa(activity, false);
                    } else {
                        //未授权，弹窗提示
                        Properties properties = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
                        boolean skipRequestPermission = "1".equals(properties.get("skip_phone_permission"));
                        if (skipRequestPermission) {
                            LogUtil.i("跳过强制权限申请");
                            setIdfa(activity, true);
                            return;
                        }
                        RyPermissionDialog ryPermissionDialog = new RyPermissionDialog(activity, "亲爱的用户，为了您能正常使用应用，请您前往手机系统设置界面-权限管理处同意以下权限：\n读取手机号码和识别码（IMEI）", new RyPermissionDialog.RyPermissionListener() {
                            @Override
                            public void onClick(View v) {
                                //弹窗点击确定之后
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        activity.getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivityForResult(intent, 666);
                            }
                        });
                        ryPermissionDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Asks OaIdHelper for the OAID and stores a non-empty value. Otherwise it falls back to
     * AdvertisingIdClient's id. If that returns null or throws, only a log line is written and the
     * OAID stays unset.
     */
    private void setOaId(Activity activity) {
        OaIdHelper oaIdHelper = new OaIdHelper(new OaIdHelper.AppIdsUpdater() {
            @Override
            public void onIdsUpdate(String oaid) {
                LogUtil.i("尝试使用 MSA SDK");
                if (!TextUtils.isEmpty(oaid)) {
                    LogUtil.v("尝试获取 OAID：" + oaid);
                    SplashDeviceData.get().setOaId(oaid);
                } else {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        if (info != null) {
                            String aid = info.getId();
                            LogUtil.v("尝试获取 OAID   2：" + aid);
                            SplashDeviceData.get().setOaId(aid);
                        } else {
                            LogUtil.v("IMEI 及 OAID 相关标识都为空：0x00");
                        }
                    } catch (Exception e) {
                        LogUtil.v("IMEI 及 OAID 相关标识都为空：0x00");
                    }
                }
            }
        });
        oaIdHelper.getDeviceIds(activity);
    }

    /**
     * Passes the shared listener along, so completion reporting is left to SplashDeviceData.
     */
    private void initDeviceData(Context context) {
        SplashDeviceData.get().initDeviceData(context, listener);
    }

    /**
     * Runs first in init, before any dialog or permission step.
     */
    private void initGameData(Context context) {
        SplashGameData.get().initGameData(context);
    }

    /***
     * 闪屏页初始化上报
     */
    public void uploadInitStatistics(final Context context) {
        // Reads whatever the two singletons hold at call time, so identifiers from setIdfa and
        // setOaId appear only if those ran first.
        SplashDeviceData splashDeviceData = SplashDeviceData.get();
        SplashGameData splashGameData = SplashGameData.get();
        // One timestamp fills both the rectime field and the end of the signed string, so the
        // receiver can rebuild the same string.
        long rectime = System.currentTimeMillis();
        try {
            // On Android, JSONObject.put with a null value removes the key, so null device fields
            // are missing from both pdata and the signature.
            JSONObject parameters = new JSONObject();
            parameters.put("os", splashDeviceData.getOs());
            parameters.put("ip", splashDeviceData.getIp());
            parameters.put("appver", splashGameData.getAppVersion());
            parameters.put("screen", splashDeviceData.getScreenSize());
            parameters.put("osid", splashDeviceData.getOsId());
            parameters.put("osver", splashDeviceData.getAndroidVersion());
            parameters.put("mno", splashDeviceData.getMno());
            parameters.put("devtype", splashDeviceData.getDevType());
            parameters.put("dev", splashDeviceData.getDevice());
            parameters.put("sdkver", splashGameData.getSdkVersion());
            parameters.put("did", splashDeviceData.getAndroidId());
            parameters.put("nm", splashDeviceData.getNetState());
            parameters.put("idfa", splashDeviceData.getImei());

            JSONObject gameParameters = new JSONObject();
            gameParameters.put("adtype", splashGameData.getAdType());
            gameParameters.put("game", splashGameData.getGameId());
            gameParameters.put("areaId", splashGameData.getAreaId());
            gameParameters.put("pid", splashGameData.getPlatformId());
            gameParameters.put("cid", splashGameData.getCId());
            gameParameters.put("aid", splashGameData.getAdId());

            RequestParams requestParams = new RequestParams();
            requestParams.put("pdata", parameters.toString());
            requestParams.put("gdata", gameParameters.toString());
            requestParams.put("rectime", rectime);
            requestParams.put("type", "open");

            requestParams.put("pkid", splashGameData.getPkId());
            requestParams.put("pcid", splashGameData.getPcId());
            requestParams.put("lid", splashGameData.getLid());
            requestParams.put("mac", splashDeviceData.getMac());
            requestParams.put("appid", splashGameData.getAppId());
            requestParams.put("idfa2", splashDeviceData.getOaId());

            TreeMap<String, Object> signedGameParams = new TreeMap<String, Object>();
            signedGameParams.put("pid", splashGameData.getPlatformId());
            signedGameParams.put("cid", splashGameData.getCId());
            signedGameParams.put("aid", splashGameData.getAdId());
            signedGameParams.put("game", splashGameData.getGameId());
            signedGameParams.put("areaId", splashGameData.getAreaId());
            signedGameParams.put("adtype", splashGameData.getAdType());

            // The signed string is the pdata pairs sorted by key, then the six game pairs sorted,
            // then rectime. For example:
            // "appver=..&...&sdkver=..&adtype=..&aid=..&areaId=..&cid=..&game=..&pid=..&" followed
            // by the rectime digits. TreeMap uses case-sensitive String order, so aid comes before
            // areaId. The other params, such as mac and idfa2, are not part of it.
            String sign = mapToUrlStr(jsonToTreeMap(parameters)) + mapToUrlStr(signedGameParams) + rectime;
            LogUtil.d(sign);
            requestParams.put("sign", RequestManager.getMd5(sign));
            // 数据上报
            new RequestManager(context).statisticsSplashInit(splashGameData.getPlatformId(), requestParams, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins entries in the map's sorted order as key=value&, keeping a trailing ampersand and
     * applying no URL encoding. An empty map yields an empty string, and each value's text comes
     * from toString.
     */
    private String mapToUrlStr(TreeMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            sb.append(key).append("=");
            sb.append(value).append("&");
        }
        return sb.toString();
    }

    /**
     * Copies the JSON fields into a TreeMap because JSONObject key iteration has no sorted
     * guarantee. Values keep their stored types, and mapToUrlStr prints them with toString.
     */
    private TreeMap<String, Object> jsonToTreeMap(JSONObject json) {
        TreeMap<String, Object> map = new TreeMap<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.opt(key);
            map.put(key, value);
        }
        return map;
    }
}

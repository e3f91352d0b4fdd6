/*
 * Runs a demo of the channel library inside one activity. onCreate wires the buttons and registers
 * the result listener, then starts the splash flow with properties read from the config file. The
 * library's own onCreate runs only from the splash flow's success callback. After that, each
 * button calls one library entry point with a hand-built JSON payload. The lifecycle,
 * configuration and focus callbacks are passed on to the library after super. The only state kept
 * between clicks is the role creation time.
 */
package brivoria;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.splash.SplashHandler;
import com.ralvenor.huanling.http.HttpRequestFactory;

import vivo.support.v4.a.OnPermissionsResult;

/**
 * The game's screen: the splash flow, then SDK init and automatic login; five buttons drive the
 * channel library and every result is shown as a toast and a log line. Permission results, the
 * system's and the vivo SDK's grant-state reports, go to the splash flow and the channel library.
 */
public class MainActivity extends Activity implements View.OnClickListener, OnPermissionsResult {
    private static final String TAG = "MainActivity";
    /**
     * A JSON fragment with no braces. The pay and report payloads each wrap it in "{...}" and
     * append their own fields after a comma, so both carry the same role fields.
     */
    private static final String ROLE = "\"server_id\":\"1\",\"server_name\":\"1服\",\"role_id\":\"10001\","
            + "\"role_nick\":\"勇者\",\"level\":\"1\",\"vip_level\":\"0\"";

    /**
     * 0 until the first role report, which creates the role (is_reg 1); later reports send is_reg 0.
     */
    private long roleCreateTime;

    /**
     * Receives every login, pay and exit result from IXLEREX. Each callback toasts and logs its
     * arguments through show. exit also finishes the activity, and goodsLssue forwards the data
     * and sign to an HTTP request.
     */
    private final ISDKListener listener = new ISDKListener() {
        @Override
        public void LoginSuccess(String uid, String token, String data) {
            show("LoginSuccess uid=" + uid + " token=" + token);
        }

        @Override
        public void LoginFail(String msg, int code) {
            show("LoginFail " + msg + " " + code);
        }

        @Override
        public void PaySuccess(String msg) {
            show("PaySuccess " + msg);
        }

        @Override
        public void PayFail(String msg, int code) {
            show("PayFail " + msg + " " + code);
        }

        @Override
        public void PayCancel() {
            show("PayCancel");
        }

        @Override
        public void CallCarrierPay() {
            show("CallCarrierPay");
        }

        @Override
        public void exit() {
            show("exit");
            finish();
        }

        @Override
        public void goodsLssue(String channel, String data, String sign) {
            show("goodsLssue " + channel + " " + data);
            // Comparing from the literal side means a null channel takes the else branch instead
            // of throwing.
            if ("vivo".equals(channel)) {
                HttpRequestFactory.vivoGoodsLssueHttp(data, sign);
            } else {
                HttpRequestFactory.goodsLssueHttp(data, sign);
            }
        }
    };

    private void show(String text) {
        Log.i(TAG, text);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findViewById returns null for an id missing from activity_main, so each of these five
        // ids must exist in that layout or setOnClickListener throws.
        for (int id : new int[]{R.id.bt_login, R.id.bt_logout, R.id.bt_pay, R.id.bt_switch_account, R.id.bt_upload_user_info}) {
            findViewById(id).setOnClickListener(this);
        }
        // Registered before SplashHandler.init, so the listener is already in place when
        // IXLEREX.onCreate runs inside the init callback.
        IXLEREX.getInstance().setListener(listener);
        // The anonymous listener overrides only onSuccess. The statistics upload and
        // IXLEREX.onCreate therefore run only after the splash flow reports success.
        SplashHandler.get().init(this, OutilTool.readPropertites(this, OutilString.CONFIG_FILE), new SplashHandler.InitListener() {
            @Override
            public void onSuccess() {
                SplashHandler.get().uploadInitStatistics(MainActivity.this);
                IXLEREX.getInstance().onCreate(MainActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                IXLEREX.getInstance().Login(this);
                break;
            case R.id.bt_logout:
                ZSwanCore.getInstance().zhuxiao(this);
                break;
            case R.id.bt_switch_account:
                IXLEREX.getInstance().switchAccount(this);
                break;
            case R.id.bt_pay:
                // order_id is the click time in milliseconds, so each click normally sends a new
                // id. money, product and count are fixed, and pay_type and ext are sent as empty
                // strings.
                IXLEREX.getInstance().pay(this, "{" + ROLE + ",\"order_id\":\"" + System.currentTimeMillis()
                        + "\",\"money\":\"6\",\"product_id\":\"1\",\"product_name\":\"60元宝\",\"product_desc\":\"60元宝\","
                        + "\"count\":\"1\",\"pay_type\":\"\",\"ext\":\"\"}");
                break;
            case R.id.bt_upload_user_info:
                // Example: on the first click roleCreateTime is 0, so isReg is 1 and the time is
                // stored in seconds. On the second click isReg is 0 and the same create_role_time
                // is sent again. is_reg goes out as a bare number, while create_role_time is
                // quoted.
                int isReg = roleCreateTime == 0 ? 1 : 0;
                if (isReg == 1) {
                    roleCreateTime = System.currentTimeMillis() / 1000;
                }
                IXLEREX.getInstance().reportUserData(this, "{" + ROLE + ",\"is_reg\":" + isReg
                        + ",\"create_role_time\":\"" + roleCreateTime + "\"}");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself. Closing is left to
        // the library, whose exit callback calls finish.
        IXLEREX.getInstance().onBackPressed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IXLEREX.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IXLEREX.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IXLEREX.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IXLEREX.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IXLEREX.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IXLEREX.getInstance().onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IXLEREX.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        IXLEREX.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result goes to both the splash flow and the library, whatever the requestCode, so
        // each must ignore codes it did not issue.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashHandler.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        IXLEREX.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the splash flow receives activity results; IXLEREX is not told.
        SplashHandler.get().onActivityResult(this, requestCode, resultCode, data);
    }
}

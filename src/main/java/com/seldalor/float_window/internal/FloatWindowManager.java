/*
 * Singleton that owns the floating button view, a centred tip window shown while the button is
 * dragged, an accelerometer listener and red-point polling. A drag runs through onMove, which adds
 * the tip window and colours its text by whether the button overlaps it. It ends in onUp, which
 * removes the tip and, if the button is released over it, hides the button for the user. While the
 * button is user-hidden, a shake clears that state and calls show(). show() and hide() both cancel
 * pending polls and bump pollId, and show() starts a new red-point request when the button is
 * visible. init must be called before any other method, because it creates the handler, the view
 * and the system services the rest use.
 */
package com.seldalor.float_window.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.float_window.FloatImageBean;
import com.seldalor.base_api.float_window.OnFloatClickListener;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.ResourceUtils;
import com.seldalor.dlhm_base.constants.ResConstants;
import com.seldalor.float_window.FloatProvider;
import com.seldalor.float_window.ui.FloatView;
import com.seldalor.http_common.BHttpUtil;
import com.seldalor.http_common.callback.SdkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FloatWindowManager implements SensorEventListener, FloatView.OnFloatListener {
    /**
     * Compared with the scaled speed in onSensorChanged; a higher value would need a harder shake.
     */
    private static final int SHAKE_THRESHOLD = 2000;
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private FloatView mFloatView;
    private Activity mContext;
    private WindowManager mWindowManager;
    private DisplayMetrics mDisplayMetrics;
    private TextView tvTrip;
    private WindowManager.LayoutParams mTripParams;
    private ViewGroup mTripView;
    /**
     * True while the tip view is attached to the window manager, so the tip is added once per drag
     * and removed only when attached.
     */
    private boolean tripIsAdded;


    /**
     * Created in init without a looper argument, so it uses the looper of the calling thread, and
     * poll runnables run on that thread.
     */
    private Handler handler;
    private SensorManager senSensorManager;
    /**
     * Set when the user drops the button on the tip and cleared by a shake; while it is true,
     * show() registers the sensor but keeps the button hidden.
     */
    private boolean isUserHide;
    // Counts show() and hide() calls, so a red-point reply from before one of them polls no more.
    private int pollId;

    private OnFloatClickListener mOnFloatClickListener;

    public void init(Activity context) {
        this.mContext = context;
        handler = new Handler();
        mFloatView = new FloatView(mContext);
        mFloatView.setOnFloatListener(this);

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        senSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        createTrip(context);
    }

    public void show() {
        HmLogUtils.d("显示悬浮窗：" + isUserHide);
        // Clearing queued polls and bumping pollId before starting ends any earlier poll chain, so
        // only one chain runs at a time.
        handler.removeCallbacksAndMessages(null);
        pollId++;

        Sensor senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered even when the button is user-hidden, since the shake that restores the button
        // needs this listener.
        senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        if (!isUserHide) {
            mFloatView.show();
            requestFloatState();
        }
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        pollId++;

        // Stops sensor updates as well, so a shake while paused or logged out does nothing.
        senSensorManager.unregisterListener(this);
        mFloatView.hide();
    }

    public void createTrip(Context context) {
        mTripView = (ViewGroup) View.inflate(context, ResourceUtils.getLayoutId(mContext, ResConstants.dlhm_windows_trip), null);
        tvTrip = mTripView.findViewById(ResourceUtils.getViewId(mContext, "tv_trip"));

        mTripParams = new WindowManager.LayoutParams();
        mTripParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTripParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal: the tip takes no key focus, and touches outside it
        // pass through to the windows behind.
        mTripParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mTripParams.format = PixelFormat.TRANSLUCENT;
        mTripParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mTripParams.gravity = Gravity.TOP | Gravity.START;

        // Unspecified specs let the unattached tip report its natural size, which is needed to
        // centre it.
        int w_screen_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h_screen_spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mTripView.measure(w_screen_spec, h_screen_spec);

        // Centres the tip on screen. On a 1080-pixel-wide display, a 400-pixel tip gets x = 540 -
        // 200 = 340; y is worked out the same way from the height.
        mTripParams.x = mDisplayMetrics.widthPixels / 2 - mTripView.getMeasuredWidth() / 2;
        mTripParams.y = mDisplayMetrics.heightPixels / 2 - mTripView.getMeasuredHeight() / 2;
    }


    @Override
    public void onDown() {

    }

    @Override
    public void onMove() {
        // Overlap switches the tip to the red open hint, and no overlap to the white close hint;
        // the text is set only when the lookup gives a non-zero id.
        if (mFloatView.getRect().intersect(getTipsRect())) {
            if (ResourceUtils.getStringId(mContext, ResConstants.dlhm_float_open_hint_text) != 0) {
                tvTrip.setText(ResourceUtils.getStringId(mContext, ResConstants.dlhm_float_open_hint_text));
                tvTrip.setTextColor(Color.RED);
            }
        } else {
            if (ResourceUtils.getStringId(mContext, ResConstants.dlhm_float_close_hint_text) != 0) {
                tvTrip.setText(ResourceUtils.getStringId(mContext, ResConstants.dlhm_float_close_hint_text));
                tvTrip.setTextColor(Color.WHITE);
            }
        }

        // Each move event updates the text, but the tip view is added only on the first move of a
        // drag.
        if (tripIsAdded) {
            return;
        }
        tripIsAdded = true;
        mWindowManager.addView(mTripView, mTripParams);
    }

    @Override
    public void onUp() {
        if (tripIsAdded) {
            tripIsAdded = false;
            mWindowManager.removeView(mTripView);
        }

        // Dropping the button on the tip hides only the view; the sensor listener stays registered
        // for the shake that brings the button back.
        if (mFloatView.getRect().intersect(getTipsRect())) {
            isUserHide = true;
            mFloatView.hide();
        }
    }

    @Override
    public void onClick() {
        // A listener set through registerAssemble replaces the default action, which opens the
        // user-center dialog with the built URL.
        if (mOnFloatClickListener != null) {
            mOnFloatClickListener.onFloatClick();
        } else {
            FloatProvider.getInstance().showUserCenterDialog(mContext,FloatProvider.getInstance().getFloatUrl());
        }
    }

    private Rect mRect;


    /**
     * Reuses one Rect and fills it from the tip's window position and measured size, giving the
     * tip's area in the same pixel coordinates as mTripParams.
     */
    private Rect getTipsRect() {
        if (mRect == null) {
            mRect = new Rect();
        }

        mRect.left = mTripParams.x;
        mRect.right = mTripParams.x + mTripView.getMeasuredWidth();
        mRect.top = mTripParams.y;
        mRect.bottom = mTripParams.y + mTripView.getMeasuredHeight();

        return mRect;
    }

    private float last_x;
    private float last_y;
    private float last_z;
    private long lastUpdate;

    // Shaking the device brings back a float window the user has hidden.
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!isUserHide) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long curTime = System.currentTimeMillis();

            // Samples at most once per 100 ms. Speed is the change in x+y+z divided by the elapsed
            // milliseconds, times 10000: a change of 25 over 110 ms gives about 2273, which is
            // above 2000, so the button returns.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    isUserHide = false;
                    show();
                }

                // The reference values move only when a sample is taken, so each comparison spans
                // more than 100 ms.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void setFloatImage(String dir, FloatImageBean bean) {
        mFloatView.setFloatImage(dir, bean);
    }

    public View getFloatView() {
        return mFloatView;
    }

    public void setOnFloatClickListener(OnFloatClickListener onFloatClickListener) {
        mOnFloatClickListener = onFloatClickListener;
    }

    public void setFloatState(FloatView.FloatState floatState) {
        mFloatView.setFloatState(floatState);
    }

    public void setLocalImage(String[] imageRes) {
        mFloatView.setLocalImage(imageRes);
    }

    private void requestFloatState() {
        // Without a red-point URL, no request is made and the button keeps its current state.
        if (TextUtils.isEmpty(FloatProvider.getInstance().getRedPointUrl())) return;

        // Read from FloatProvider and dereferenced directly, so a user must be logged in before
        // show() reaches this point.
        SdkUserInfo userInfo = FloatProvider.getInstance().getSdkUserInfo();
        Map<String, Object> param = new HashMap<>();
        param.put("union_user_id", userInfo.getUnion_user_id());
        param.put("plat_user_id", userInfo.getPlatform_user_id());
        // Captures the poll generation for this request; the reply compares it with pollId before
        // it schedules another request.
        final int id = pollId;

        BHttpUtil.post(FloatProvider.getInstance().getRedPointUrl(), param, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // red_packet outranks content, and a reply with neither flag set resets the button
                // to its default state.
                if (response.optBoolean("red_packet")) {
                    mFloatView.setFloatState(FloatView.FloatState.RED_PACKET);
                } else if (response.optBoolean("content")) {
                    mFloatView.setFloatState(FloatView.FloatState.RED_POINT);
                } else {
                    mFloatView.setFloatState(FloatView.FloatState.DEFAULT);
                }

                // space_time is in seconds. For example, 30 schedules the next request after 30000
                // ms. A value of 0 or a missing value stops polling. show() and hide() cancel a
                // pending poll through the handler; a reply to a request made before either of
                // them starts none.
                final int space_time = response.optInt("space_time");
                if (space_time > 0 && id == pollId) {
                    HmLogUtils.d("小红点：开启轮询：" + space_time);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestFloatState();
                        }
                    }, space_time * 1000);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A failed request schedules nothing, so polling stops until the next show().
                HmLogUtils.e("悬浮窗状态请求失败：" + message);
            }
        });
    }
}

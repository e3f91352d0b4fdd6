/*
 * Shows a 40dp icon as a panel window over the app that the user can drag, snaps it to the nearer
 * screen side on release, and after two seconds slides it half off that edge. Touches go through
 * onTouchEvent into callOnDown, callOnMove and callOnUp, which notify the OnFloatListener and
 * start two ValueAnimators that write mWindowLayoutParams.x and push it to the WindowManager
 * through updatePosition. imageIndex ties position to picture: 0 and 2 are the left and right full
 * icons, 1 and 3 the left and right half-hidden ones. floatState picks which set of four images
 * setDrawable reads by that index. show must run first, since updatePosition does nothing while
 * the view is detached.
 */
package com.seldalor.float_window.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.seldalor.base_api.float_window.FloatImageBean;
import com.seldalor.common_utils.DimensionUtil;
import com.seldalor.common_utils.EncryptUtil;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.NotchUtil;
import com.seldalor.common_utils.ResourceUtils;
import com.seldalor.dlhm_base.constants.ResConstants;

import java.io.File;

public class FloatView extends ImageView {

    /**
     * Builds the window parameters once, starting at the left edge; the display metrics read here
     * are reused by every later edge calculation.
     */
    private void init(Context context) {
        floatState = FloatState.DEFAULT;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // 窗口为悬浮窗
        mWindowLayoutParams.height = (int) DimensionUtil.dp2px(getContext(), 40);
        // The flags below keep the icon from taking key focus, let touches outside its bounds
        // reach the windows behind, and allow x to go negative or past the right edge, which the
        // half-hidden position needs.
        mWindowLayoutParams.width = (int) DimensionUtil.dp2px(getContext(), 40);
        // 设置可以显示在状态栏上
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // Translucent format lets the transparent parts of the icon images show the app beneath.
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
        // 设置悬浮窗类型
        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // FIT_XY stretches each image to fill the square whatever its aspect ratio.
        setScaleType(ScaleType.FIT_XY);

        // With START and TOP gravity, x and y are plain offsets from the screen's top-left corner.
        mWindowLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mWindowLayoutParams.x = 0;

        // Landscape starts at a fifth of the height when the screen has a notch, else a third;
        // portrait starts at half, so a 2340px tall portrait screen gives y 1170.
        if (context.getResources().getDisplayMetrics().widthPixels >
                context.getResources().getDisplayMetrics().heightPixels) {
            if (NotchUtil.hasNotchInScreen(getContext())) {
                mWindowLayoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 5;
            } else {
                mWindowLayoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
            }
        } else {
            mWindowLayoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 2;
        }

        // Distance a finger must travel before ACTION_MOVE treats the gesture as a drag instead of
        // a tap.
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private OnFloatListener mOnFloatListener;
    /**
     * Reused by getRect on every call, so callers should copy it rather than keep it.
     */
    private Rect mRect;
    private int scaledTouchSlop;
    /**
     * Set once a move passes the slop in the current gesture and cleared on down; callOnUp reads
     * it to tell a tap from a drag, and it lets later small moves keep dragging.
     */
    private boolean isMoved;

    /**
     * Called in order onDown, any number of onMove, then onUp; onClick follows onUp only for a tap
     * while the icon is fully shown.
     */
    public interface OnFloatListener {
        void onDown();

        void onMove();

        void onUp();

        void onClick();
    }

    public void setOnFloatListener(OnFloatListener onListener) {
        this.mOnFloatListener = onListener;
    }

    public FloatView(Context context) {
        super(context);
        init(context);
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Last raw screen position applied; updated after each accepted move so every delta is
     * measured from the previous step.
     */
    private int downX;
    private int downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops both the snap and the pending half-hide; a canceled half-hide
                // skips its end handler, so imageIndex is not bumped.
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
                if (halfAnimator != null) {
                    halfAnimator.cancel();
                }
                // An odd index is a half-hidden image; stepping back one gives the full icon of
                // the same side, so 3 becomes 2.
                if (imageIndex != 0 && imageIndex != 2) {
                    imageIndex--;
                }
                setDrawable();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // Pulls the icon fully on screen: to x 0 on the left, or to screen width minus its
                // width on the right, using the side halfHidden last chose.
                setTranslationXUpdate(0);
                callOnDown();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX(),
                        moveY = (int) event.getRawY();

                int x = moveX - downX,
                        y = moveY - downY;
                if (Math.abs(x) > scaledTouchSlop || Math.abs(y) > scaledTouchSlop || isMoved) {
                    downX = moveX;
                    downY = moveY;
                    // With a slop of 8, a first move of 5px is ignored while 12px shifts the
                    // window 12px, and from then on every move counts.
                    mWindowLayoutParams.x += x;
                    mWindowLayoutParams.y += y;
                    updatePosition();
                    callOnMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callOnUp();
                break;
            default:
                break;
        }
        // Returns true for every action so the view keeps receiving the rest of the gesture.
        return true;
    }

    private boolean isAttachWindow;

    public void show() {
        // The flag stops a second addView of the same view and gates updatePosition.
        if (!isAttachWindow) {
            isAttachWindow = true;
            mWindowManager.addView(this, mWindowLayoutParams);
            setTranslationXUpdate(0);
            if (imageIndex != 0 && imageIndex != 2) {
                imageIndex--;
            }
            setDrawable();
            // Posted so halfHidden reads getMeasuredWidth after the view has been laid out in its
            // window.
            post(new Runnable() {
                @Override
                public void run() {
                    halfHidden();
                }
            });
        }
    }

    /**
     * Moves the window's x, not the view's translation; the argument is ignored while the icon
     * sits on the right.
     */
    protected void setTranslationXUpdate(int x) {
        if (isRight) {
            mWindowLayoutParams.x = mDisplayMetrics.widthPixels - getMeasuredWidth();
        } else {
            mWindowLayoutParams.x = x;
        }
        updatePosition();
    }

    /**
     * Stops both animators before detaching; the attach flag makes repeated hide calls do nothing.
     */
    public void hide() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (halfAnimator != null) {
            halfAnimator.cancel();
        }
        if (isAttachWindow) {
            isAttachWindow = false;
            mWindowManager.removeView(this);
        }
    }


    /**
     * Screen rectangle of the window built from its layout x and y plus the measured size.
     */
    public Rect getRect() {
        if (mRect == null) {
            mRect = new Rect();
        }
        mRect.left = mWindowLayoutParams.x;
        mRect.right = mWindowLayoutParams.x + getMeasuredWidth();
        mRect.top = mWindowLayoutParams.y;
        mRect.bottom = mWindowLayoutParams.y + getMeasuredHeight();
        return mRect;
    }

    private void updatePosition() {
        // WindowManager rejects layout updates for a view it does not hold, so moves before show
        // or after hide only change the stored parameters.
        if (isAttachWindow) {
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
        }
    }

    private void callOnDown() {
        if (mOnFloatListener != null) {
            mOnFloatListener.onDown();
        }
        // Reset after notifying, so each gesture starts as a possible tap.
        isMoved = false;
    }

    private void callOnMove() {
        if (mOnFloatListener != null) {
            mOnFloatListener.onMove();
        }
        isMoved = true;
    }

    private void callOnUp() {
        if (mOnFloatListener != null) {
            mOnFloatListener.onUp();
        }
        // A tap fires onClick only when the icon was fully shown; a tap on the half-hidden icon
        // just clears isHalf and restarts the two-second half-hide timer.
        if (!isMoved) {
            if (mOnFloatListener != null && !isHalf) {
                mOnFloatListener.onClick();
            }
            isHalf = false;
            halfHidden();
            return;
        }
        int toX = 0;
        // The window's left x against half the screen width picks the side: with width 1080 and a
        // 120px icon, x 600 snaps to 960 with index 2, and x 500 snaps to 0 with index 0.
        if (mWindowLayoutParams.x > mDisplayMetrics.widthPixels >> 1) {
            toX = mDisplayMetrics.widthPixels - getMeasuredWidth();
            imageIndex = 2;
        } else {
            imageIndex = 0;
        }

        setDrawable();

        // Animates from the current x to the chosen edge, and its end schedules the half-hide.
        valueAnimator = ValueAnimator.ofInt(mWindowLayoutParams.x, toX);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWindowLayoutParams.x = (int) animation.getAnimatedValue();
                updatePosition();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                halfHidden();
            }
        });
        valueAnimator.start();
    }

    private ValueAnimator halfAnimator, valueAnimator;
    private boolean isRight = false;

    /**
     * Waits two seconds, then slides the icon so half of it sits past the nearer edge. With width
     * 1080 and a 120px icon, the right side animates from 960 to 1020 and the left side from the
     * view's translationX to -60. isRight is recomputed here and later read by
     * setTranslationXUpdate.
     */
    private void halfHidden() {
        int defaultX = 0 - (getMeasuredWidth() / 2);
        isRight = false;
        if (mWindowLayoutParams.x > mDisplayMetrics.widthPixels >> 1) {
            isRight = true;
            defaultX += mDisplayMetrics.widthPixels;
        }
        int startX = (int) (isRight ? mDisplayMetrics.widthPixels - getMeasuredWidth() : getTranslationX());
        halfAnimator = ValueAnimator.ofInt(startX, defaultX);
        halfAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWindowLayoutParams.x = (int) animation.getAnimatedValue();
                updatePosition();
            }
        });
        halfAnimator.addListener(new AnimatorListenerAdapter() {
            // A fresh flag for each run; Animator calls onAnimationEnd after a cancel too, and
            // this flag keeps a canceled run from marking the icon half hidden.
            private boolean isCancel;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCancel = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancel) {
                    return;
                }
                HmLogUtils.d("onAnimationEnd==>" + imageIndex);
                isHalf = true;
                // Steps to the half-hidden image of the same side; the cap keeps an index already
                // at 3 inside the four-entry arrays.
                imageIndex++;
                if (imageIndex >= 4) {
                    imageIndex = 3;
                }
                setDrawable();
            }
        });
        halfAnimator.setStartDelay(2000);
        halfAnimator.start();
    }


    /**
     * Index 0 to 3 into whichever image set floatState selects; it starts at 0, the left full
     * icon.
     */
    private int imageIndex;

    /**
     * 应用默认图标
     */
    private String[] DEFAULT_DRAWABLES = {
            ResConstants.dlhm_uc_float_button_show,
            ResConstants.dlhm_tail_l,
            ResConstants.dlhm_uc_float_button_show_right,
            ResConstants.dlhm_tail_r
    };
    /**
     * 带红点图标
     */
    private String[] RED_POINT_DRAWABLES = {
            ResConstants.dlhm_uc_float_button_show_left_red,
            ResConstants.dlhm_tail_red_l,
            ResConstants.dlhm_uc_float_button_show_right_red,
            ResConstants.dlhm_tail_red_r
    };

    /**
     * 红包图标
     */
    private String[] RED_PACKET_DRAWABLES = {
            ResConstants.dlhm_uc_red_packet_2,
            ResConstants.dlhm_uc_red_packet_2_l,
            ResConstants.dlhm_uc_red_packet_2,
            ResConstants.dlhm_uc_red_packet_2_r
    };

    /**
     * 默认红包图标
     */
    private String[] DEFAULT_PACKET_DRAWABLES = {
            ResConstants.dlhm_uc_default_packet,
            ResConstants.dlhm_uc_default_packet,
            ResConstants.dlhm_uc_default_packet,
            ResConstants.dlhm_uc_default_packet
    };

    /**
     * 是否处于半隐藏状态
     */
    private boolean isHalf;


    /**
     * Filled by setFloatImage with full file paths in the same index order as the drawable arrays,
     * and read by the NET_WORK branch of setDrawable and by getMd5WithPath.
     */
    private String[] SDCARD_IMAGE_DEFAULT_PATH = new String[4];
    private String[] SDCARD_IMAGE_RED_POINT_PATH = new String[4];
    private FloatImageBean mFloatImageBean;

    /**
     * Each state maps imageIndex to a drawable resource name resolved to an id; NET_WORK shows the
     * downloaded file when its path is set and the file exists, and falls back to the packet
     * drawables otherwise.
     */
    private void setDrawable() {
        HmLogUtils.d("show imageIndex==>" + imageIndex);
        if (floatState == FloatState.DEFAULT) {
            setImageResource(ResourceUtils.getDrawableId(getContext(), DEFAULT_DRAWABLES[imageIndex]));
        } else if (floatState == FloatState.RED_POINT) {
            setImageResource(ResourceUtils.getDrawableId(getContext(), RED_POINT_DRAWABLES[imageIndex]));
        } else if (floatState == FloatState.RED_PACKET) {
            setImageResource(ResourceUtils.getDrawableId(getContext(), RED_PACKET_DRAWABLES[imageIndex]));
        } else if (floatState == FloatState.NET_WORK) {
            String defaultPath = SDCARD_IMAGE_DEFAULT_PATH[imageIndex];
            if (defaultPath != null) {
                File file = new File(defaultPath);
                if (file.exists()) {
                    setImageURI(Uri.fromFile(file));
                } else {
                    setImageResource(ResourceUtils.getDrawableId(getContext(), DEFAULT_PACKET_DRAWABLES[imageIndex]));
                }
            } else {
                setImageResource(ResourceUtils.getDrawableId(getContext(), DEFAULT_PACKET_DRAWABLES[imageIndex]));
            }
        } else if (floatState == FloatState.LOCAL_IMAGE) {
            setImageResource(ResourceUtils.getDrawableId(getContext(), DEFAULT_PACKET_DRAWABLES[imageIndex]));
        }

    }

    /**
     * Starts as DEFAULT, set in init.
     */
    private FloatState floatState;// DEFAULT,RED_POINT,RED_PACKET

    /**
     * 设置当前显示状态
     *
     * @param floatState DEFAULT,RED_POINT,RED_PACKET
     */
    public void setFloatState(FloatState floatState) {
        // Setting the current state again returns early and skips the redraw.
        if (floatState == this.floatState) {
            return;
        }
        this.floatState = floatState;
        setDrawable();
    }

    public enum FloatState {
        DEFAULT, RED_POINT, RED_PACKET, NET_WORK, LOCAL_IMAGE
    }

    public void setFloatImage(String path, FloatImageBean floatImageBean) {
        mFloatImageBean = floatImageBean;
        setFloatState(FloatState.NET_WORK);
        // Slot 0 is filled first because lookups for empty names or missing files return whatever
        // slot 0 holds at that moment.
        SDCARD_IMAGE_DEFAULT_PATH[0] = getMd5WithPath(path, floatImageBean.getLeft_expand());
        SDCARD_IMAGE_DEFAULT_PATH[1] = getMd5WithPath(path, floatImageBean.getLeft_stop());
        SDCARD_IMAGE_DEFAULT_PATH[2] = getMd5WithPath(path, floatImageBean.getRight_expand());
        SDCARD_IMAGE_DEFAULT_PATH[3] = getMd5WithPath(path, floatImageBean.getRight_stop());
        SDCARD_IMAGE_RED_POINT_PATH[0] = getMd5WithPath(path, floatImageBean.getLeft_expand_red_point());
        SDCARD_IMAGE_RED_POINT_PATH[1] = getMd5WithPath(path, floatImageBean.getLeft_stop_red_point());
        SDCARD_IMAGE_RED_POINT_PATH[2] = getMd5WithPath(path, floatImageBean.getRight_expand_red_point());
        SDCARD_IMAGE_RED_POINT_PATH[3] = getMd5WithPath(path, floatImageBean.getRight_stop_red_point());
    }

    /**
     * Files are stored under the md5 of the name; returns the file's full path. An empty name or a
     * file not yet present yields the current first default path instead.
     */
    private String getMd5WithPath(String path, String name) {
        if (TextUtils.isEmpty(name)) {
            return SDCARD_IMAGE_DEFAULT_PATH[0];
        }
        // The hashed name is joined to the directory with a slash to form the file path.
        name = EncryptUtil.md5(name);
        File file = new File(path + "/" + name);
        if (!file.exists()) {
            return SDCARD_IMAGE_DEFAULT_PATH[0];
        } else {
            return path + "/" + name;
        }
    }

    /**
     * Replaces the resource-name set used by LOCAL_IMAGE and as the NET_WORK fallback; setDrawable
     * indexes it 0 to 3, so it needs four names, and nothing is redrawn until the next
     * setDrawable.
     */
    public void setLocalImage(String[] images) {
        DEFAULT_PACKET_DRAWABLES = images;
    }
}

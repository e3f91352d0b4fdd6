/*
 * Shows a full-screen dialog with a red packet image that rocks back and forth. A tap, passed
 * through OnLimitClickListener, sends a reward request with the bundle's benefit and item ids plus
 * the device ANDROID_ID. A true status closes this dialog and opens RyRedPacketDetailDialog with
 * the same bundle, so that bundle must also carry the detail keys. A false status shows the
 * server's info text, while errors, timeouts and malformed JSON give the user no feedback.
 */
package com.bravaRa.view.com;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.utils.ToastUtils;
import com.bravaRa.view.com.click.OnLimitClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RyRedPacketDialog extends RYDialog {

	private final Bundle benefitBundle;
	private final RequestManager requestManager;
	private ImageView ivRedPacket;

	public RyRedPacketDialog(Context context, Bundle benefitBundle, RequestManager requestManager) {
		super(context);
		this.requestManager = requestManager;
		this.benefitBundle = benefitBundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		redPacketShaking();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_red_packet_dialog"), null);
		setContentView(view);
		setCancelable(false);

		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		ivRedPacket = view.findViewById(ResourceUtil.getViewId(getContext(),"iv_red_packet"));
		ivRedPacket.setOnClickListener(new OnLimitClickListener() {
			@Override
			public void onLimitClick(View v) {
				// getInt yields 0 when a key is missing, and that 0 is sent as the id.
				int benefitId = benefitBundle.getInt("benefit_id");
				int itemId = benefitBundle.getInt("item_id");
				String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				requestManager.getReward(benefitId, itemId, androidId, 1, new RequestCallBack() {
					@Override
					public void onRequestSuccess(String data) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (jsonObject.optBoolean("status")) {
								// This dialog is closed before the detail dialog is built from its
								// context and shown.
								close();
								RyRedPacketDetailDialog redPacketDetailDialog = new RyRedPacketDetailDialog(getContext(), benefitBundle);
								redPacketDetailDialog.show();
							} else {
								String info = jsonObject.optString("info");
								ToastUtils.showToast(getContext(), info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestError(String msg) {
					}

					@Override
					public void onRequestTimeout(String msg) {
					}
				});
			}
		});
	}

	private void redPacketShaking() {
		// Each cycle swings from 0 to -30 degrees, back through 0 to 30 degrees and returns to 0.
		// With a 1000 ms duration and 20 repeats it plays 21 times, about 21 s, and ends upright.
		ObjectAnimator redPacketAnimator = ObjectAnimator.ofFloat(ivRedPacket, "rotation", 0f, -30f, 0f, 30f, 0f);
		redPacketAnimator.setDuration(1000);
		redPacketAnimator.setRepeatCount(20);
		redPacketAnimator.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// These flags are set on every onStart. IMMERSIVE without STICKY means the bars stay
		// visible after the user swipes them in, until the next start.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
}

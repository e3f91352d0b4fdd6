/*
 * Shows the details of a received reward from a Bundle: the amount as the title, a heading, HTML
 * body text and an account name with a copy icon. Tapping copy puts the name on the clipboard and,
 * if WeChat is installed, starts it after 2050 ms using a Timer; otherwise it shows a toast.
 * dismiss cancels the timer and task so a pending launch cannot fire after the dialog closes. show
 * keeps the system bars hidden while the dialog is up.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ResourceUtil;
import com.lanvadex.utils.DeviceInfoUtils;
import com.lanvadex.utils.SystemUtils;
import com.lanvadex.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RyRedPacketDetailDialog extends RYDialog {

	private final String officialAccount;
	private final String money;
	private final String detailContent;
	private final String detailTitle;

	private Timer timer;
	private TimerTask task;

	public RyRedPacketDetailDialog(Context context, Bundle benefitInfo) {
		super(context);
		// "money" must be present. replace removes every ".00", so "12.00" becomes "12元" while
		// "12.50" stays "12.50元".
		money = benefitInfo.getString("money").replace(".00", "") + "元";
		detailContent = benefitInfo.getString("detail_content");
		detailTitle = benefitInfo.getString("detail_title");
		officialAccount = benefitInfo.getString("official_account");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_red_packet_detail_dialog"), null);
		setContentView(view);
		// The dialog is not cancelable, so only the close icon or dismiss ends it.
		setCancelable(false);

		Window dialogWindow = getWindow();
		if (dialogWindow != null) {
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			if (OutilTool.isPortrait(getContext())) {
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				// Landscape uses two thirds of the width, with the division done first; for
				// example 2340 / 3 = 780, then 780 * 2 = 1560 px. Portrait sets only the width.
				lp.width = metrics.widthPixels / 3 * 2;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			}
		}

		TextView tvDialogTitle = findViewById(ResourceUtil.getViewId(getContext(), "tv_dialog_title"));
		TextView tvContent = findViewById(ResourceUtil.getViewId(getContext(), "tv_detail_content"));
		TextView tvDetailTitle = findViewById(ResourceUtil.getViewId(getContext(), "tv_detail_title"));
		TextView tvOfficialAccount = findViewById(ResourceUtil.getViewId(getContext(), "tv_official_account"));

		ImageView ivCopy = findViewById(ResourceUtil.getViewId(getContext(), "iv_copy"));
		ImageView ivClose = findViewById(ResourceUtil.getViewId(getContext(), "iv_close"));
		tvDialogTitle.setText(money);
		tvDetailTitle.setText(detailTitle);
		// detail_content is parsed as HTML, so its tags render as formatting.
		tvContent.setText(Html.fromHtml(detailContent));
		// The account name is wrapped in quotes and drawn in green after the prefix text.
		tvOfficialAccount.setText(Html.fromHtml("关注公众号" + "<font color='#009300'>“" + officialAccount + "”</font>"));
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		ivCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.copyTextToBoard(getContext(), officialAccount);
				if (DeviceInfoUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
					// A previous timer is cancelled first, so repeated taps restart the delay and
					// only the latest launch runs.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							// This runs on the Timer's background thread, not the UI thread.
							Intent wechatIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
							getContext().startActivity(wechatIntent);
						}
					};
					timer.schedule(task, 2050);
				} else {
					ToastUtils.showToast(getContext(), "未安装微信");
				}
			}
		});
	}


	@Override
	public void show() {
		super.show();
		Window window = getWindow();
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
	public void dismiss() {
		// Both the timer and the task are cancelled and cleared before closing, so a delayed
		// launch cannot follow the dialog's dismissal.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		super.dismiss();
	}
}

/*
 * A popup that lists saved accounts across the full screen width and reports the chosen row's
 * result to an OnPopListener. The constructor inflates the layout, applies immersive flags unless
 * the config file turns them off, and builds a PhoneListAdapter. The adapter's result callback
 * resizes the list and forwards phone, token and the temporary flag, or a failure. The list height
 * is capped to the first three rows, and setOnPopListener must be called before the adapter
 * reports any result.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.PhoneListAdapter;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;
import java.util.Properties;

public class RyPhoneWindow extends PopupWindow {
    private boolean mClickOutSideClose = true;

    Context mContext;
    List<UserInfoBean> mPhoneList;
    ListView mListView;
    PhoneListAdapter mAdapter;
    @SuppressLint("InflateParams")
    public RyPhoneWindow(Context mContext,List<UserInfoBean> list) {
        super(mContext);
        this.mContext = mContext;
        this.mPhoneList = list;
        View contentView=View.inflate(mContext, OutilTool.getIdByName("ry_select_account_popup_dialog","layout",mContext.getPackageName(),mContext), null);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) mContext;
        WindowManager windowManager = activity.getWindowManager();
        int width=windowManager.getDefaultDisplay().getWidth();
        Properties properties = OutilTool.readPropertites(mContext,OutilString.CONFIG_FILE);
        String fullScreen = properties.getProperty("isFullscreen","0");
        // The default "0" applies when the key is missing, so the immersive flags are set unless
        // the config names another value.
        if("0".equals(fullScreen)){
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  |View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(contentView);

        System.out.println(width);
        setWidth(width);
        //设置弹窗高度为wrap_content
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹窗可获取焦点、外部可触摸
        setFocusable(true);
        setOutsideTouchable(true);
        // update pushes the size and focus settings just made to the popup.
        update();

        //设置背景色
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(OutilTool.getIdByName("ry_AnimationPreview","style",mContext.getPackageName(),mContext));
        mListView = contentView. findViewById(OutilTool.getIdByName("listaccuont","id",mContext.getPackageName(),mContext));
        // The adapter receives this popup and reports each row action through this callback with
        // keys "phone", "token" and "istemp".
        mAdapter = new PhoneListAdapter(mContext,this,activity.getLayoutInflater(),list, new ZSResultListener(){
            @Override
            public void onSuccess(Bundle data) {
                String phone = data.getString("phone");
                String token = data.getString("token");
                boolean istemp=data.getBoolean("istemp");
                // Re-measures the list after each result because the number of rows may have
                // changed.
                setListViewHeightBasedOnChildren(mListView,mAdapter);
                onPopListener.onSuccess(phone,token,istemp);
            }

            @Override
            public void onFailure(String msg) {
                setListViewHeightBasedOnChildren(mListView,mAdapter);
                onPopListener.onFailure();
            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListView,mAdapter);
    }

    public void clickOutSideClose(boolean b){
        mClickOutSideClose = b;
    }
    /**
     * Measures every row unconstrained but sums only the first three, each adding its height plus
     * the divider minus one pixel; for rows of 120 px with a 2 px divider that gives 3 * 121 = 363
     * px. With fewer rows the height shrinks to fit them, and with none it becomes 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView,PhoneListAdapter listAdapter) {
        ListAdapter adapter = listView.getAdapter();
        // The adapter check uses the ListView's adapter, while the rows themselves are built from
        // the listAdapter argument.
        if (adapter == null) {// 当listview的adapter不存在时,不再执行下面的方法
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);

            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            if (i<3){
                totalHeight += listItem.getMeasuredHeight()+listView.getDividerHeight()-1;
            }// 只统计前三个子项的高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight ;

        listView.setLayoutParams(params);

    }

    public void setOnPopListener(OnPopListener listener){this.onPopListener = listener;}

    private OnPopListener onPopListener;
    /**
     * Receives the account chosen in the popup, or a failure with no detail.
     */
    public interface OnPopListener{
        void onSuccess(String phone,String token,boolean istemp);
        void onFailure();
    }
}

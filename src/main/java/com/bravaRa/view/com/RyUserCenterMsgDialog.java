/*
 * Shows the message page of the user center as a list, or an empty-state text. onCreate sets the
 * theme, inflates the layout, then binds views and click handlers, in that order. Each show
 * replaces the list contents with a single empty JSONObject, so the list holds one row, drawn with
 * the unread icon. Tapping a row builds a web url from login and init values, logs it, opens
 * RyWebViewDialog titled with message details, and asks the owning RyUserCenterDialog to refresh
 * its unread count. Back dismisses only this dialog; the close icon calls close().
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.adapter.CommonAdapter;
import com.bravaRa.view.com.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RyUserCenterMsgDialog extends RyComDialog {
    private Context mContext;

    private View rootView;
    private ImageView ivBack;
    private ImageView ivClose;
    private ListView lvMsg;
    private CommonAdapter msgAdapter;
    private TextView tvEmpty;
    List<JSONObject> objects = new ArrayList<>();
    private RequestManager requestManager;
    private TgPlatFormListener loginlistener;
    private InitBeanmayi init;
    private RyUserCenterDialog userCenterDialog;

    public RyUserCenterMsgDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener, InitBeanmayi init, RyUserCenterDialog userCenterDialog) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.userCenterDialog = userCenterDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the context before inflating, so the layout is inflated with that
        // style.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_user_center_msg_dialog", "layout", mContext), null);
        setContentView(rootView);
        initView();
        initEvent();
    }

    private void initView() {
        ivBack = rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext));
        ivClose = rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        lvMsg = rootView.findViewById(OutilTool.getIdByName("list_msg", "id", mContext));
        tvEmpty = rootView.findViewById(OutilTool.getIdByName("tv_empty_msg", "id", mContext));
        // The adapter wraps the shared objects list, so changes made in show appear after
        // notifyDataSetChanged; the field keeps the adapter for that call.
        lvMsg.setAdapter(msgAdapter = new CommonAdapter<JSONObject>(mContext, objects, OutilTool.getIdByName("ry_item_user_center_msg", "layout", mContext)) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                // The item's contents are not read, so every row looks the same.
                holder.setImageResource(OutilTool.getIdByName("iv_msg_list_icon", "id", mContext), OutilTool.getIdByName("ry_ic_msg_logo_unread", "drawable", mContext));
            }
        });

    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RyWebViewDialog ryWebViewDialog = new RyWebViewDialog(mContext);
                // The uid and token are read from LoginInfomayi at tap time, so the current login
                // is used. The values are concatenated without URL encoding.
                String msgUrl = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + init.getAdId() + "&cid="
                        + init.getChannel() + "&pid=" + init.getPlatform() + "&pkid=" + init.getPkId() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + init.getGameId() + "&osid=1&ac=Weal";
                // the login token is masked before the url is logged
                BaseZHwanCore.sendLog(msgUrl.replace("&token=" + LoginInfomayi.zhognshangToken, "&token=***"));
                ryWebViewDialog.setWebUrl(msgUrl, "消息详情");
                ryWebViewDialog.show();
                // The unread count is refreshed right after the message page opens.
                userCenterDialog.upDateUnreadCount();
            }
        });
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so lvMsg and tvEmpty exist before setMsg
        // uses them.
        super.show();
        JSONObject msg = new JSONObject();
        objects.clear();
        objects.add(msg);
        setMsg();
    }

    private void setMsg() {
        // Shows either the list or the empty text, never both, and refreshes the adapter only when
        // there are rows.
        if (objects.size() == 0) {
            lvMsg.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            lvMsg.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            msgAdapter.notifyDataSetChanged();
        }
    }
}

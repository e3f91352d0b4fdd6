/*
 * Backs a drop-down of saved accounts, inflating one row layout per entry by resource name and
 * wiring its name text and delete button. The list is the caller's own object and is changed in
 * place on delete, so the caller sees the removal. Both row actions report through the single
 * ZSResultListener given to the constructor.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

/**
 * Rows of the phone and account drop-downs. A pick closes the window and reports
 * {phone, token, istemp}; a delete drops the row and reports onFailure so the fields are cleared.
 */
public class PhoneListAdapter extends BaseAdapter {
    private final Context context;
    private final PopupWindow window;
    private final LayoutInflater inflater;
    private final List<UserInfoBean> list;
    private final ZSResultListener listener;

    public PhoneListAdapter(Context context, PopupWindow window, LayoutInflater inflater, List<UserInfoBean> list, ZSResultListener listener) {
        this.context = context;
        this.window = window;
        this.inflater = inflater;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when the list view passes one back, so both click listeners are set
            // again below on every bind, pointing at this position's bean.
            convertView = inflater.inflate(OutilTool.getIdByName("ry_item_select_account", "layout", context), parent, false);
        }
        final UserInfoBean bean = list.get(position);
        // A phone, when there is one, names the row; saved passwords (or the device-account
        // marker) fill the password field, tokens stand in for phone entries without one.
        String phone = bean.getPhone();
        // The literal text "null" counts as no phone. For example, phone "null" with account "abc"
        // shows "abc".
        final String name = !TextUtils.isEmpty(phone) && !"null".equals(phone) ? phone : bean.getAccount();
        TextView tvAccount = convertView.findViewById(OutilTool.getIdByName("tv_account", "id", context));
        tvAccount.setText(name);
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("phone", name);
                // A non-empty upwd wins: upwd "x" sends token "x" with istemp false. An empty or
                // null upwd sends the stored token with istemp true.
                data.putString("token", TextUtils.isEmpty(bean.getUpwd()) ? bean.getToken() : bean.getUpwd());
                data.putBoolean("istemp", TextUtils.isEmpty(bean.getUpwd()));
                window.dismiss();
                listener.onSuccess(data);
            }
        });
        convertView.findViewById(OutilTool.getIdByName("tv_delete", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by object equality from the shared list, then refreshes. The popup
                // closes only once the last row is gone.
                list.remove(bean);
                notifyDataSetChanged();
                if (list.isEmpty()) {
                    window.dismiss();
                }
                // Reported on every delete, not only when the list becomes empty.
                listener.onFailure("deleted");
            }
        });
        return convertView;
    }
}

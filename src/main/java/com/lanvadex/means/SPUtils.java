/*
 * Reads and writes the zs_sdk_data preferences file. get and put choose the typed accessor from
 * the runtime type of the value and fall back to strings. The account and phone lists are stored
 * as JSON text under their own keys: saveFirst keeps each list unique by account or phone with the
 * newest entry first, and readList turns either list into UserInfoBean objects.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvadex.msdk.api.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own SharedPreferences file. Values keep the type of the default or value given. The
 * saved accounts and phones are JSON arrays, the most recent first.
 */
public class SPUtils {
    private static final String FILE_NAME = "zs_sdk_data";
    private static final String USER_LIST = "user_list";
    private static final String PHONE_LIST = "phone_list";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default's type chooses the getter; a null default reaches getString, and a default
        // of any other type, such as a Double, fails the String cast.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is saved as text, e.g. a Double 1.5 as "1.5" and null as "null", so
            // it must be read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static List<UserInfoBean> getUserToList(Context context) {
        return readList(context, USER_LIST);
    }

    public static List<UserInfoBean> getPhoneFromList(Context context) {
        return readList(context, PHONE_LIST);
    }

    public static void putUserToList(Context context, String account, String pwd, boolean isTemp) {
        try {
            JSONObject item = new JSONObject();
            item.put("account", account);
            item.put("upwd", pwd);
            item.put("istemp", isTemp);
            // Entries match on the account field, so saving an account again moves it to the front
            // with the new password.
            saveFirst(context, USER_LIST, "account", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putPhoneToList(Context context, String phone, String token) {
        try {
            JSONObject item = new JSONObject();
            item.put("phone", phone);
            item.put("token", token);
            saveFirst(context, PHONE_LIST, "phone", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The item goes first; an older entry with the same key value is dropped.
    private static void saveFirst(Context context, String listKey, String key, JSONObject item) throws JSONException {
        // A missing list starts empty; stored text that is not a JSON array throws, the caller
        // catches it and nothing is saved.
        JSONArray old = new JSONArray(sp(context).getString(listKey, "[]"));
        JSONArray list = new JSONArray().put(item);
        for (int i = 0; i < old.length(); i++) {
            JSONObject o = old.getJSONObject(i);
            // Example: stored [b, a, c] and saving a new a gives [a, b, c].
            if (!o.optString(key).equals(item.optString(key))) {
                list.put(o);
            }
        }
        sp(context).edit().putString(listKey, list.toString()).apply();
    }

    private static List<UserInfoBean> readList(Context context, String listKey) {
        List<UserInfoBean> result = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(sp(context).getString(listKey, "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                // Both lists share this bean; a field missing from a stored item, such as phone in
                // an account entry, becomes an empty string through optString.
                UserInfoBean bean = new UserInfoBean();
                bean.setAccount(o.optString("account"));
                bean.setUpwd(o.optString("upwd"));
                bean.setPhone(o.optString("phone"));
                bean.setToken(o.optString("token"));
                result.add(bean);
            }
        } catch (JSONException e) {
            // A malformed entry stops the read, and the entries parsed before it are returned.
            e.printStackTrace();
        }
        return result;
    }
}

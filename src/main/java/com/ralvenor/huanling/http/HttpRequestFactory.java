/*
 * Sends order data to the server through the HttpRequest builder. goodsLssueHttp posts the
 * delivery payload with its signature. The other method reports a missed order by GET with the
 * order details in the query and, on success, tells IXLEREX through goodMiss. Both parse their
 * JSON first, so malformed input is only printed and no request is made.
 */
package com.ralvenor.huanling.http;

import android.net.Uri;

import com.ralvenor.huanling.application.Constants;
import com.ixlerex.tzchannellibrary.main.IXLEREX;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestFactory {
    public static final String baseUrl = "http://sdk.example";

    public static void goodsLssueHttp(String data,String sign){
        try {
            // Parsing first makes a malformed data string throw before the request is built; the
            // parsed object, not the raw text, is sent as the data parameter.
            final JSONObject json = new JSONObject(data);
            new HttpRequest(new OkHttpMananger.ResultCallback() {
                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                }

                @Override
                public void onSuccess(boolean ok, String msg, JSONObject jsonObject) {
                    super.onSuccess(ok, msg, jsonObject);
                }
            })
                    .post("/v1/sdk/notify/huawei")
                    .param("data",json)
                    .param("sign",sign)
                    .setResultRule(true)
                    .showLoading(false)
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void vivoGoodsLssueHttp(String extJson, String sign){
        try {
            final JSONObject json = new JSONObject(extJson);
            // Missing keys give empty values, e.g. "&price=". With extJson
            // {"cpOrderNumber":"A1","transNo":"T9","productPrice":"6.00"} the query ends
            // order_id=A1&third_order_id=T9&price=6.00, after the URL-encoded JSON as ext_json;
            // user_id is always "1".
            String query = "?ext_json=" + Uri.encode(extJson)+"&game_id="+Constants.APP_ID
                    +"&channel_id="+Constants.CHANNEL_ID
                    +"&user_id="+"1"
                    +"&order_id="+Uri.encode(json.optString("cpOrderNumber",""))
                    +"&third_order_id="+Uri.encode(json.optString("transNo",""))
                    +"&price="+Uri.encode(json.optString("productPrice",""));
            new HttpRequest(new OkHttpMananger.ResultCallback() {
                // Failures are ignored: goodMiss is not called and nothing retries.
                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onSuccess(boolean ok, String msg, JSONObject jsonObject) {
                    // Runs on any success callback whatever ok holds, passing the transNo from the
                    // payload, or an empty string if it is missing.
                    IXLEREX.getInstance().goodMiss(json.optString("transNo",""));
                }
            })
                    .get("/v1/api/order/miss" + query)
                    .setResultRule(true)
                    .showLoading(false)
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

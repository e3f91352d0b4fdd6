package com.ixlerex.tzchannellibrary.ixlerex.listener;

/**
 * The game's side of IXLEREX: every result of the channel library reaches the game here.
 */
public interface ISDKListener {
    void LoginSuccess(String uid, String token, String data);

    void LoginFail(String msg, int code);

    void PaySuccess(String msg);

    void PayFail(String msg, int code);

    void PayCancel();

    void CallCarrierPay();

    void exit();

    void goodsLssue(String channel, String data, String sign);
}

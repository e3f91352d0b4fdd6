/*
 * Payment result callback, with one method each for success, failure, cancel and carrier pay.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface IPayListener {
    void PaySuccess(String message);

    void PayFail(String message);

    void PayCancel(String message);

    void CallCarrierPay(String message);
}

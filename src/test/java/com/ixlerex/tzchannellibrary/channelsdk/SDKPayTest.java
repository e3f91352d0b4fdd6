/*
 * Tests how SDKPay turns an order JSON into the key-value map its payment call uses. It also
 * checks that pay(), given text that is not JSON, answers the listener exactly once, with a
 * failure.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SDKPayTest {
    @Test
    public void orderJsonBecomesThePayMap() throws Exception {
        HashMap<String, String> m = SDKPay.payMap(new JSONObject("{\"order_id\":\"G1\",\"money\":\"6\",\"product_id\":\"7\","
                + "\"product_name\":\"gems\",\"product_desc\":\"60 gems\",\"count\":2,\"role_id\":\"r1\",\"role_nick\":\"nick\","
                + "\"level\":\"3\",\"server_id\":\"s1\",\"server_name\":\"one\",\"vip_level\":\"1\",\"pay_type\":\"p\",\"ext\":\"x\"}"));
        // Pairs of key and expected value. product_name fills goodName, payName and goods, and the
        // integer count 2 becomes the string "2".
        String[] expected = {"gameOrder", "G1", "money", "6", "goodsId", "7", "goodName", "gems", "payName", "gems",
                "goods", "gems", "gooddescribe", "60 gems", "goodsNum", "2", "roleid", "r1", "rolename", "nick",
                "roleLevel", "3", "server", "s1", "serverName", "one", "vipLevel", "1", "payType", "p", "pext", "x"};
        // Each key is also the assertion message, so a failure names the key that differed.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], m.get(expected[i]));
        }
        // Sixteen entries means the map holds nothing beyond the listed keys.
        assertEquals(16, m.size());
        // A missing order_id gives an empty string rather than no entry.
        assertEquals("", SDKPay.payMap(new JSONObject("{}")).get("gameOrder"));
    }

    @Test
    public void orderThatIsNotJsonFailsOnce() {
        final List<String> results = new ArrayList<>();
        SDKPay.pay(null, "not json", new IPayListener() {
            public void PaySuccess(String m) { results.add("success"); }
            public void PayFail(String m) { results.add("fail"); }
            public void PayCancel(String m) { results.add("cancel"); }
            public void CallCarrierPay(String m) { results.add("carrier"); }
        });
        // "[fail]" proves there was one failure call and no success, cancel or carrier call.
        assertEquals("[fail]", results.toString());
    }
}

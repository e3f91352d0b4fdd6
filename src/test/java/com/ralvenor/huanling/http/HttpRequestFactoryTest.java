package com.ralvenor.huanling.http;

import com.ixlerex.tzchannellibrary.main.IXLEREX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import sdkserver.Wait;

import static brivoria.MainActivityTest.setIxlerex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestFactoryTest {
    private SdkServer server;
    private final List<String> missed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        setIxlerex(new IXLEREX() {
            @Override
            public void goodMiss(String transNo) {
                missed.add(transNo);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        setIxlerex(null);
    }

    @Test
    public void refusedQueryStillCallsGoodMissAndNotJsonNotifySendsNothing() {
        // The server answers code 400 without an order id; the callback does not look at ok.
        HttpRequestFactory.vivoGoodsLssueHttp("{\"transNo\":\"T2\"}", "");
        // This is checked only after the goodMiss wait below, which gives an unparseable notify
        // time to send if it were going to.
        HttpRequestFactory.goodsLssueHttp("not json", "s");
        assertTrue(Wait.until(() -> missed.size() == 1, 5000));
        assertEquals("T2", missed.get(0));
        assertEquals("", server.received("/v1/api/order/miss").get(0).get("order_id"));
        assertEquals(1, server.received("/v1/api/order/miss").size());
        assertEquals(0, server.received("/v1/sdk/notify/huawei").size());
    }

    @Test
    public void orderValuesWithAmpersandHashAndSpacesArriveWhole() {
        // An ampersand, a hash or a space would cut or split an unencoded value, so the assertions
        // check that each value arrives whole.
        String ext = "{\"cpOrderNumber\":\"A&1 #2\",\"transNo\":\"T9\",\"productPrice\":\"6.00\"}";
        HttpRequestFactory.vivoGoodsLssueHttp(ext, "");
        assertTrue(Wait.until(() -> missed.size() == 1, 5000));
        Map<String, String> q = server.received("/v1/api/order/miss").get(0);
        assertEquals(ext, q.get("ext_json"));
        assertEquals("A&1 #2", q.get("order_id"));
        assertEquals("6.00", q.get("price"));
    }

    @Test
    public void notifyPostsDataAndSign() {
        final List<Object> result = new ArrayList<>();
        // A plain post with empty data and setResultRule(true) gets ok == false back from the
        // server.
        new HttpRequest(new OkHttpMananger.ResultCallback() {
            @Override
            public void onSuccess(boolean ok, String msg, org.json.JSONObject json) {
                result.add(ok);
            }
        }).post("/v1/sdk/notify/huawei").param("data", "").setResultRule(true).execute();
        HttpRequestFactory.goodsLssueHttp("{\"a\":1}", "sig");
        assertTrue(Wait.until(() -> server.received("/v1/sdk/notify/huawei").size() == 2 && result.size() == 1, 5000));
        assertEquals(false, result.get(0));
        Map<String, String> p = server.received("/v1/sdk/notify/huawei").get(0);
        // Both posts run asynchronously and may arrive in either order, so the one carrying "sig"
        // is picked.
        if (!"sig".equals(p.get("sign"))) p = server.received("/v1/sdk/notify/huawei").get(1);
        assertEquals("{\"a\":1}", p.get("data"));
        assertEquals("sig", p.get("sign"));
    }
}

package com.lanvadex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JrttPayDaoTest {

    private static JrttPayBean pay(String orderId, String money) {
        JrttPayBean bean = new JrttPayBean();
        bean.setOrderId(orderId);
        bean.setPayType("微信小程序-zh");
        bean.setCreateTime(1700000000000L);
        bean.setGoodName("gem");
        bean.setGoodNum(3);
        bean.setMomey(money);
        return bean;
    }

    @Test
    public void savedPaysReadBackUntilDeleted() {
        Context ctx = RuntimeEnvironment.getApplication();
        JrttPayDao dao = new JrttPayDao(ctx);
        dao.save(pay("o1", "6.00"));
        dao.save(pay("o'2", "1"));
        dao.save(pay("o1", "8.88"));   // same order again replaces the record

        List<JrttPayBean> list = new JrttPayDao(ctx).getJrttPayDatas();
        assertEquals(2, list.size());
        JrttPayBean first = list.get(0).getOrderId().equals("o1") ? list.get(0) : list.get(1);
        assertEquals("8.88", first.getMomey());
        assertEquals(1700000000000L, first.getCreateTime());
        assertEquals(3, first.getGoodNum());
        assertEquals("微信小程序-zh", first.getPayType());

        dao.deleteJrttPayData("o'2");
        list = dao.getJrttPayDatas();
        assertEquals(1, list.size());
        assertEquals("o1", list.get(0).getOrderId());
    }
}

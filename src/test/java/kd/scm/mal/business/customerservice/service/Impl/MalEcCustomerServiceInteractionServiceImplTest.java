/*
 * Tests the customer service login. login builds a request for one platform with an optional
 * single goods or order id, and phone sets the signed-in user's phone as the buyer account. The
 * tests check the chat URL on success and the messages and codes returned on each failure.
 */
package kd.scm.mal.business.customerservice.service.Impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginParam;
import kd.scm.mal.business.customerservice.entity.MalEcCustomerServiceLoginResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;

public class MalEcCustomerServiceInteractionServiceImplTest extends MalTestCase {

    private static MalEcCustomerServiceLoginResult login(String platform, String sku, String orderId) {
        MalEcCustomerServiceLoginParam param = new MalEcCustomerServiceLoginParam();
        param.setPlatform(platform);
        param.setPlatformType("1");
        param.setSkuIds(sku == null ? null : Collections.singletonList(sku));
        param.setOrderIds(orderId == null ? null : Collections.singletonList(orderId));
        return new MalEcCustomerServiceInteractionServiceImpl().customerServiceLogin(param);
    }

    /** 当前用户的手机号（联系客服的买家账号） */
    private void phone(String phone) {
        user.set("phone", phone);
        SaveServiceHelper.save(new DynamicObject[] {user});
    }

    @Test
    public void opensAJdProChatForAGoodsOrAnOrder() {
        phone("13900000000");
        // Registering goods 100001 on platform '9' is what lets a chat be opened for it; sku 999
        // in the next test is never registered.
        EcPlatformStandIn jdPro = EcPlatformStandIn.of("9");
        jdPro.goods("100001", "打印纸", new BigDecimal("25"), new BigDecimal("13"));

        MalEcCustomerServiceLoginResult result = login("9", "100001", null);

        assertTrue(result.getResultMessage(), result.isSuccess());
        assertEquals("9", result.getPlatform());
        // The URL carries the buyer's phone as pin and the goods id as item; for an order, the
        // order id takes the item place.
        assertEquals("ecchat/9?pin=13900000000&item=100001", result.getUrl());
        String orderId = jdPro.placeOrder("T1", Collections.singletonMap("100001", 1)).id;
        assertEquals("ecchat/9?pin=13900000000&item=" + orderId, login("9", null, orderId).getUrl());
    }

    @Test
    public void noAgentNoBuyerOrNoPlatformComeBackFailed() {
        phone("13900000000");
        MalEcCustomerServiceLoginResult noAgent = login("9", "999", null);
        assertFalse(noAgent.isSuccess());
        assertEquals("无客服。", noAgent.getResultMessage());
        assertNull(noAgent.getUrl());
        assertEquals("9", noAgent.getPlatform());

        // With the phone cleared, the same sku now fails for the missing buyer instead of the
        // missing agent, with result code -1.
        phone(null);
        MalEcCustomerServiceLoginResult noBuyer = login("9", "999", null);
        assertFalse(noBuyer.isSuccess());
        assertEquals("缺少买家账号。", noBuyer.getResultMessage());
        assertEquals("-1", noBuyer.getResultCode());

        // The phone is still cleared here, so this case checks only that the call fails and echoes
        // platform '2'.
        MalEcCustomerServiceLoginResult noService = login("2", "999", null);
        assertFalse(noService.isSuccess());
        assertEquals("2", noService.getPlatform());
    }
}

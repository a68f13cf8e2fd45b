// Stand-in for the JD Pro customer-service chat login: a chat for a sku or order of the JD Pro stand-in platform.
package kd.scm.malcore.ecapi.jdpro.dongdong.service;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.malcore.ecapi.jdpro.dongdong.bo.Param;
import kd.scm.malcore.ecapi.jdpro.dongdong.query.JdProShangJiaDongDongParam;

public class JdProDongDongApiService {

    /** 结果为 JSON {code, chatUrl}：商品或订单不在本平台时 code 为 11000（无客服） */
    public ApiResult<String> ShangJiaDongDong(JdProShangJiaDongDongParam request) {
        Param param = request.getParam();
        if (param == null || StringUtils.isBlank(param.getcPin())) {
            return ApiResult.fail("缺少买家账号。", "");
        }
        EcPlatformStandIn platform = EcPlatformStandIn.of(EcPlatformEnum.ECPLATFORM_JDPRO.getVal());
        String item = param.getSkuId() != null ? param.getSkuId() : param.getJdOrderId();
        boolean known = param.getSkuId() != null ? platform.sku(item) != null : item != null && platform.order(item) != null;
        Map<String, String> res = new HashMap<>();
        res.put("code", known ? "0" : "11000");
        if (known) {
            res.put("chatUrl", "ecchat/" + platform.platform + "?pin=" + param.getcPin() + "&item=" + item);
        }
        return ApiResult.ok("0", JSON.toJSONString(res));
    }
}

/*
 * Maps an e-commerce platform code to the entity number of that platform's order bill, through a
 * table filled once at class load and only read afterwards.
 */
package kd.scm.common.util.mal;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * 商城订单工具
 */
public class MalNewOrderUtils {

    private static final Map<String, String> PLATFORM_ORDER_ENTITY = new HashMap<>();

    static {
        // Keys are the platform codes from EcPlatformEnum, so lookups must pass getVal values, not
        // constant names.
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_JD.getVal(), "pbd_order_jd");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), "pbd_order_jdpro");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), "pbd_order_sn");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_XFS.getVal(), "pbd_order_xfs");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_ZKH.getVal(), "pbd_order_zkh");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_XY.getVal(), "pbd_order_xy");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_CG.getVal(), "pbd_order_cg");
        PLATFORM_ORDER_ENTITY.put(EcPlatformEnum.ECPLATFORM_DL.getVal(), "pbd_order_dl");
    }

    /**
     * 平台电商订单实体的编码（京东、京东Pro的订单号在 number、父订单号在 jdorderid，其余平台为 orderid、porderid）；
     * 自营等没有电商订单的平台返回null
     */
    public static String getPlatformId(String platform) {
        // Any platform code not listed above, including null, returns null.
        return PLATFORM_ORDER_ENTITY.get(platform);
    }
}

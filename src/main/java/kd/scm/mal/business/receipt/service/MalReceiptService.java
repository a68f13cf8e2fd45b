/*
 * Contract for looking up receipt addresses by id, as the org default, or as all shared addresses,
 * plus default methods for division info and the user's current division that implementers may
 * override.
 */
package kd.scm.mal.business.receipt.service;

import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 收货人
 */
@SdkPublic
public interface MalReceiptService {

    MalReceipt getReceiptById(Long receiptId);

    MalReceipt getDetaultReceipt();

    /**
     * 获取商城默认收货人
     * 没有默认地址时，获取第一个共享地址作为收货人
     *
     * @param orgId 当前登录组织
     */
    MalReceipt getDefaultReceiptByOrg(Long orgId);

    /**
     * 获取所有共享地址
     *
     * @param orgId 当前登录组织
     */
    List<MalReceipt> getAllSharingReceiptByOrg(Long orgId);

    /*获取最小行政区划ID的中文地址名称*/
    default MalAdminDivisionInfo getAdminDivisionInfoByAdminDivisionId(Long adminDivisionId) {
        // These default bodies return an empty info object or ignore the call, so only an
        // overriding class gives real results.
        return new MalAdminDivisionInfo();
    }

    //用户当前地址
    default MalAdminDivisionInfo getUserCurrentAdminDivision() {
        return new MalAdminDivisionInfo();
    }

    //修改收货地址
    default void setUserMalCurrentReceipt(Long adminDivisionId) {

    }

}

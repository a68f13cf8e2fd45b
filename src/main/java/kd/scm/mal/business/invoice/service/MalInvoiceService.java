package kd.scm.mal.business.invoice.service;

import java.util.List;
import java.util.Map;

import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 开票服务
 */
@SdkPublic
public interface MalInvoiceService {

    /**
     * 提交电商开票信息
     */
    Map<Long, MalInvoiceSubmitEcResult> submitInvoiceByPurInvoiceInfo(List<Map<String, Object>> purInvoiceInfoList);

    /**
     * 查询电商开票信息
     */
    Map<Long, MalQueryInvoiceInfoEcResult> queryEcInvoiceInfoByPurInvoiceIds(List<Long> purInvoiceIds);

    /**
     * 电商开票状态回传
     */
    void updateInvoiceStateByMessage(Map<String, Map<String, String>> invoiceStateMap);

}

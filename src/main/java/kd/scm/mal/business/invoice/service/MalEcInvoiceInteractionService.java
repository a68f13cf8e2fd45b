package kd.scm.mal.business.invoice.service;

import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商开票交互服务
 */
@SdkPublic
public interface MalEcInvoiceInteractionService {

    /**
     * 提交开票申请
     */
    MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam);

    /**
     * 查询电商开票已申请的开票信息
     */
    MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam);
}

package kd.scm.mal.business.statement.service;

import java.util.List;
import java.util.Map;

import kd.scm.mal.business.statement.entity.MalLocalStatementData;

/**
 * Fetches local purchase-side data for reconciliation. Callers must keep the order stated on the
 * methods: queryFromMalOrder, then queryFromPurOrder, then queryFromReceipt, since each later step
 * builds on the data map the earlier step produced.
 */
public interface MalLocalStatementDataFetchService {

    /**
     * 根据电商订单拉取数据
     *
     * @param ecOrderIds 电商订单集合
     * @param platform   电商平台值
     * @return 本地账单数据列表
     */
    List<MalLocalStatementData> fetchByEcOrderIds(List<String> ecOrderIds, String platform);

    /**
     * mal订单查询采购数据
     *
     * @param malOrderDataMap mal订单数据map
     */
    Map<String, MalLocalStatementData> queryFromMalOrder(Map<Long, Map<String, MalLocalStatementData>> malOrderDataMap);

    /**
     * 注意：必须在查询完mal订单后再进行对采购订单的数据拉取
     *
     * @param dataMap 传入的数据map
     */
    Map<String, MalLocalStatementData> queryFromPurOrder(Map<String, MalLocalStatementData> dataMap);

    /**
     * 注意：必须在查询完采购订单后再进行对账单的数据拉取
     *
     * @param dataMap
     */
    void queryFromReceipt(Map<String, MalLocalStatementData> dataMap);

    /**
     * 查询入库单数据
     *
     * @param dataMap
     */
    void queryFromInstock(Map<String, MalLocalStatementData> dataMap);

    /**
     * 查询采购退货单数据
     *
     * @param dataMap
     */
    void queryFromReturn(Map<String, MalLocalStatementData> dataMap);

    /**
     * 查询采购退货申请单数据
     *
     * @param dataMap
     */
    void queryFromReturnReq(Map<String, MalLocalStatementData> dataMap);
}

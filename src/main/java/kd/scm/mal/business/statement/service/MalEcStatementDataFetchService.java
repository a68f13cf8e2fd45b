package kd.scm.mal.business.statement.service;

import java.util.Date;
import java.util.List;

import kd.scm.mal.business.statement.entity.MalEcStatementData;
import kd.sdk.annotation.SdkPublic;

/**
 * 获取电商对账数据的服务
 */
@SdkPublic
public interface MalEcStatementDataFetchService {

    /**
     * 根据日期范围取数
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 账单数据实体集合
     */
    List<MalEcStatementData> fetchByDateRange(Date startDate, Date endDate);

    /**
     * 根据电商订单id取数
     *
     * @param ecOrderId 电商订单Id
     * @return 账单数据实体集合
     */
    List<MalEcStatementData> fetchByEcOrderId(String ecOrderId);

    /**
     * 电商平台获取
     *
     * @return 电商平台值
     */
    String getPlatform();
}

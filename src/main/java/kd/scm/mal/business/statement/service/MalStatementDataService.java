package kd.scm.mal.business.statement.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.statement.entity.MalStatementDataEntity;
import kd.scm.mal.business.statement.entity.MalStatementDataFetchParam;
import kd.scm.mal.business.statement.enums.MalBaseOnEnum;

/**
 * mal 对账数据服务类
 */
public interface MalStatementDataService {

    /**
     * 根据日期范围拉取电商对账数据并进行本地核对，不落地
     *
     * @param startDate 对账开始时间
     * @param endDate   对账结束时间
     * @param platform 电商平台
     * @param baseOnEnum 基于电商拉取还是基于本地拉取
     * @return mal对账数据实体
     */
    List<MalStatementDataEntity> fetchByDateRange(Date startDate, Date endDate, String platform, MalBaseOnEnum baseOnEnum);

    /**
     * 根据电商订单Id拉取电商对账数据并进行本地核对，不落地
     *
     * @param ecOrderIds 电商订单id列表
     * @param baseOnEnum 基于电商拉取还是基于本地拉取
     * @return mal对账数据实体
     */
    List<MalStatementDataEntity> fetchByEcOrderIds(List<String> ecOrderIds, String platform, MalBaseOnEnum baseOnEnum);

    /**
     * 拉取电商对账数据并进行本地核对，不落地
     *
     * @param fetchParam 拉取参数
     * @return mal对账数据实体
     */
    List<MalStatementDataEntity> fetch(MalStatementDataFetchParam fetchParam);

    /**
     * 保存获取的对账数据
     *
     * @param statementDataEntities 实体数据集合
     */
    void saveOrUpdate(List<MalStatementDataEntity> statementDataEntities);

    /**
     * 从电商数据拉取并填充mal对账数据实体
     *
     * @param statementData     mal对账数据
     * @param ecOrderOrAfterSale 电商订单或者售后数据
     */
    void fillData(MalStatementDataEntity statementData, DynamicObject ecOrderOrAfterSale);

    /**
     * 对账
     *
     * @param statementData mal对账数据
     */
    void check(MalStatementDataEntity statementData);
}

/*
 * Declares the mall's goods comparison contract, which covers four areas. It adds and removes a
 * user's compare records and lists them. It builds simple and detailed lists of goods to compare,
 * optionally narrowed by category. It also stores and queries price snapshots tied to a compare
 * ID, goods and SKU. The int f on the add methods is documented as whether to add. Two overloads
 * that take parameter objects have defaults returning empty collections, so implementers need not
 * override them; all other methods are abstract. DomainServiceFactory registers MalCompareService
 * as the instance returned for this interface.
 */
package kd.scm.mal.domain.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.compare.MalAddCompareParam;
import kd.scm.mal.domain.model.compare.MalCompareRecord;
import kd.scm.mal.domain.model.compare.MalGetDetailCompareGoodsParam;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商城比价接口
 */
@SdkDeprecated()
public interface IMalCompareService {


    /**
     * 方法描述：加入或者移除比较
     * @param productId 商品id
     * @param userId 当前用户userid
     * @param f 是否添加
     * @return int
     */
    public int addCompareRecord(Long productId, Long userId, int f);

    /**
     * 方法描述：添加多个商品到比较
     * @param productIds 商品ids
     * @param userId 当前用户userid
     * @param f 是否添加
     *@return int
     */
    public int addCompareRecords(Set<Long> productIds, Long userId, int f);

    /**
     * 方法描述：从比较中删除多个商品
     * @param productIds 商品ids
     * @param userId 当前用户userid
     */
    public void deleteCompareRecords(Set<Long> productIds, Long userId);

    /**
     * 方法描述：查询当前登录用户的比较记录
     *@return List<MalCompareRecord>
     */
    public List<MalCompareRecord> queryCurrentUserCompareRecords();


    /**
     * 方法描述：查询用户的比较记录
     * @param userId 当前用户userid
     *@return List<MalCompareRecord>
     */
    public List<MalCompareRecord> queryCompareRecords(Long userId, Set<Long> productIds, Date startTime, Date endTime);
    /**
     * 标准比较方法
     */
    List<MalGoods> getSimpleCompareGoods(Long userId);

    /**
     * 品类比较
     */
    List<MalGoods> getSimpleCompareGoods(Long userId, Long categoryId);

    /**
     * These three overloads take progressively more arguments and must all be implemented. Only
     * the parameter-object overload below has a default.
     */
    List<MalGoods> getDetailCompareGoods(Long userId);

    List<MalGoods> getDetailCompareGoods(Long userId, Long categoryId);

    List<MalGoods> getDetailCompareGoods(Long userId, Long categoryId, BigDecimal score);

    /**
     * 详细比较方法
     */
    default List<MalGoods> getDetailCompareGoods(MalGetDetailCompareGoodsParam malGetDetailCompareGoodsParam) {
        // The default returns a new empty list, so an implementation that does not override this
        // yields no goods rather than failing. Callers cannot tell "not overridden" from "no
        // results".
        return new ArrayList<>();
    }

    /**
     * 验证商品是否可以比较
     */
    void validateCompareGoods(Long goodsId);

    /**
     * 添加比价信息
     * 入参必须为compareid,goodsid这种,找中台取价时商品的。
     */
    Long addComparePriceRecord(Long compareId, Long goodsId, Long skuId, Long orgId);

    /**
     * 删除比价信息
     */
    void deleteComparePriceRecord(Long compareId, Long goodsId, Long skuId);

    /**
     * 查询比价快照
     */
    List<ComparePriceInfo> queryComparePriceRecordShot(Long userId);

    /**
     * 添加比价信息
     * 入参必须为compareid,goodsid这种,找中台取价时商品的。
     */
    Long addComparePriceRecord(Long compareId, Long goodsId, Long skuId, Long orgId, List<Map<String, Object>> extraData);

    /**
     * 根据compareId批量查询比价数据
     */
    Map<Long, List<ComparePriceInfo>> queryComparePriceRecord(List<Long> spus, Long orgId, Set<Long> compareIds);

    /**
     * 初始化数据
     */
    @Deprecated
    Map<Long, Long> addComparePriceRecord(Map<Long, List<Long>> spuIdSet, Long orgId, Long comparePriceMaxSize);

    /**
     * The default returns an empty map, while the deprecated map-based overload above stays
     * abstract, so every implementer must still provide that one.
     */
    default Map<Long, Long> addComparePriceRecord(MalAddCompareParam malAddCompareParam) {
        return new HashMap<>();
    }
}

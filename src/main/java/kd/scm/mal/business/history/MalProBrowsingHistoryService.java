package kd.scm.mal.business.history;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.sdk.annotation.SdkDeprecated;

/**
 * <p>商城浏览记录服务接口
 *
 */
@SdkDeprecated
public interface MalProBrowsingHistoryService {
    /**
     * 浏览记录实体标识
     */
    String BROWSINGHISTORY_ENTITY = "mal_browsinghistory";

    /**
     * 针对电商商品记录浏览历史(电商商品不存在时不记录)
     *
     * @param skuId    电商商品编码
     * @param platform 电商平台标识
     * @return boolean
     */
    boolean addProductToBrowsingHistory4Ec(String skuId, String platform);

    /**
     * 添加商品到商品浏览历史(不作商品存在性校验)
     *
     * @param malGoods 商品管理的商品
     * @return boolean
     */
    boolean addProductToBrowsingHistory(MalGoods malGoods);

    /**
     * 针对自建商品记录浏览历史
     *
     * @param skuId 自建SKU的ID
     * @return boolean
     */
    boolean addProductToBrowsingHistory4Self(Long skuId);

    /**
     * 删除浏览记录
     *
     * @param maxDays 相对当前日期的偏移天数
     */
    void deleteBrowsingHistoryByDateInterval(int maxDays);

    /**
     * 清空浏览记录
     */
    void clearCurrUserAllBrowsingHistory();
}

package kd.scm.mal.business.placeorder.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateParam;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.sdk.annotation.SdkPublic;

/**
 * 购物车下单接口
 */
@SdkPublic
public interface MalPlaceOrderService {

    /**
     * 购物车下单
     * @param malToPlaceOrderParam  购物车下单需要的参数
     */
    MalPlaceOrderVo toPlaceOrder(MalToPlaceOrderParam malToPlaceOrderParam);

    /**
     * 创建订单
     * @param malPlaceOrderVo  下单订单相关参数
     * @param sourceBillIdMapping  单据id对应的源单业务对象
     */
    MalCreateOrderResult createMalOrder(MalPlaceOrderVo malPlaceOrderVo, Map<String, DynamicObject> sourceBillIdMapping);

    /**
     * 获取订单分组key，用于拆单
     * @param malPlaceOrderEntity  下单订单信息
     * @param goodsInfoCache 商品信息
     */
    String getGroupKey(MalPlaceOrderEntity malPlaceOrderEntity, Map<String, Map<Object, DynamicObject>> goodsInfoCache);

    /**
     * 校验提交单据数据是否正确
     * @param goodsQtyMap 参数中提交的goodsId与qty的对应关系
     * @param malGoodsMap 查询出的MalGoods信息
     * @param isPlaceOrder isPlaceOrder标识这个操作是提交单据，还是获取可提交单据列表的预判断
     * @param orgId 当前组织id
     * @return 校验结果
     */
    @Deprecated
    MalPlaceOrderValidateResult validateGoodsForPlaceOrder(Map<Long, BigDecimal> goodsQtyMap, Map<Long, MalGoods> malGoodsMap, boolean isPlaceOrder, long orgId);

    /**
     * 校验提交单据数据是否正确
     * @param goodsQtyMap 参数中提交的goodsId与qty的对应关系
     * @param malGoodsMap 查询出的MalGoods信息
     * @param orgId 当前组织id
     * @param malPlaceOrderValidateOption 给到下单校验的配置
     * @return 校验结果
     */
    @Deprecated
    default MalPlaceOrderValidateResult validateGoods(Map<Long, BigDecimal> goodsQtyMap, Map<Long, MalGoods> malGoodsMap, Long orgId, MalPlaceOrderValidateOption malPlaceOrderValidateOption){
        // Deprecated default that runs no checks. It returns an empty result unless an
        // implementation overrides it, so callers relying on it get no validation.
        return new MalPlaceOrderValidateResult();
    }

    /**
     * 校验提交单据数据是否正确
     *
     * @param malPlaceOrderValidateParams           待校验的商品相关信息，按照采购单分组
     * @param malPlaceOrderValidateOption 给到下单校验的配置
     * @return 校验结果
     */
    default MalPlaceOrderValidateResult validateGoods(List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams,
                                                      MalPlaceOrderValidateOption malPlaceOrderValidateOption){
        // The default likewise performs no validation and returns an empty result. Implementations
        // must override it for any goods checks to happen; the parameters are grouped by purchase
        // order.
        return new MalPlaceOrderValidateResult();
    }
}

/*
 * Contract for strategies that return goods IDs to pick. It includes a shared default filter that
 * keeps IDs found in pbd_mallgoods directly and keeps any other ID only if a product pool row with
 * sold mall status references it. DomainServiceFactory maps keys "A", "B" and "C" to three
 * strategy instances.
 */
package kd.scm.mal.domain.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商城挑货接口
 */
public interface MalGoodsSelectService {
    /**
     * Each strategy builds its own list of goods IDs from the parameter object. Callers may then
     * pass that list through filterGoods.
     */
    @SdkDeprecated()
     List<Long> loadMalGoods(MalGoodsSelectStrategyParam malGoodsSelectStrategyParam);

    /**
     *@方法描述：如果包括长尾商品，过滤掉无效的商品
     *@模块：MAL
     * @param goods
     *@return 返回goodIds
     */

    default List<Long> filterGoods(List<Long> goods){
        List<Long> pbdMalgoodIds=new ArrayList<>(1024);
        QFilter malqFilter=new QFilter("id","in",goods);
        DynamicObjectCollection pbdMalgoods=QueryServiceHelper.query("pbd_mallgoods","id",malqFilter.toArray());
        for(DynamicObject info: pbdMalgoods){
            pbdMalgoodIds.add(info.getLong("id"));
        }
        List<Long> goodIds=new ArrayList<>(1024);
        //只查长尾的商品
        List<Long> longTailGoods=new ArrayList<>(goods);
        // Removing from a copy leaves the caller's list untouched. IDs already found in
        // pbd_mallgoods skip the product pool check.
        longTailGoods.removeAll(pbdMalgoodIds);
        QFilter qFilter=new QFilter("goods.id","in",longTailGoods);
        qFilter.and(new QFilter("mallstatus","in", MallStatusEnum.SOLD.getVal()));
        List<DynamicObject> prodPools=MalProductUtil.getProdPools(qFilter.toArray(),"goods.id");
        for(DynamicObject info: prodPools){
            goodIds.add(info.getLong("goods.id"));
        }
        // Pool matches come first and pbd_mallgoods IDs last. For example, input [1,2,3], where 1
        // is in pbd_mallgoods, 2 is sold in the pool and 3 is neither, returns [2,1].
        goodIds.addAll(pbdMalgoodIds);
        return goodIds;
    };
}

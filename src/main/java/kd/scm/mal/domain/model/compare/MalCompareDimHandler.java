/*
 * Strategy that produces one comparison value for a goods, given the full list being compared.
 */
package kd.scm.mal.domain.model.compare;

import java.util.List;

import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * 比较维度取值
 */
public interface MalCompareDimHandler {

    Object handle(MalGoods malGoods, List<MalGoods> malGoodsList);
}

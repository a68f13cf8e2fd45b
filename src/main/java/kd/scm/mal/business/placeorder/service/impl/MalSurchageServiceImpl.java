/*
 * One query loads id, supplier and surcharge for all requested goods at once; each goods found
 * becomes a MalSurchargeInfo keyed by goods id, and its row total is merged into its supplier's
 * sum.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.placeorder.entity.MalSurchargeInfo;
import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;
import kd.sdk.annotation.SdkPublic;

/**
 * 杂费服务：商品的单位杂费（商品 surcharge）乘下单数量为行杂费，按商品供应商合计
 */
@SdkPublic
public class MalSurchageServiceImpl implements MalSurchargeService {

    @Override
    public MalSurchargeResult getMalSurcharge(MalSurchargeParam malSurchargeParam) {
        MalSurchargeResult res = new MalSurchargeResult();
        // An empty map returns empty result maps without querying.
        if (malSurchargeParam.getGoodsIdToQtyMap().isEmpty()) {
            return res;
        }
        // Goods ids with no matching record yield no entry in either result map.
        for (DynamicObject goodsDyn : QueryServiceHelper.query("pmm_prodmanage", "id,supplier,surcharge",
                new QFilter("id", "in", malSurchargeParam.getGoodsIdToQtyMap().keySet()).toArray())) {
            MalSurchargeInfo malSurchargeInfo = new MalSurchargeInfo();
            malSurchargeInfo.setPerAmount(goodsDyn.getBigDecimal("surcharge"));
            // The quantity is taken from the input by the loaded id, e.g. 1.20 × 5 = 6.00.
            malSurchargeInfo.setRowTotalExtAmount(malSurchargeInfo.getPerAmount()
                    .multiply(malSurchargeParam.getGoodsIdToQtyMap().get(goodsDyn.getLong("id"))));
            res.getGoodsIdToSurchargeInfo().put(goodsDyn.getLong("id"), malSurchargeInfo);
            // merge adds to any earlier total for the same supplier, so rows of 6.00 and 4.00 give
            // 10.00.
            res.getSupplierIdToExtAmountMap().merge(goodsDyn.getLong("supplier"), malSurchargeInfo.getRowTotalExtAmount(), BigDecimal::add);
        }
        return res;
    }
}

package kd.scm.mal.business.stock.service;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description：庫存服務
 */
@SdkPublic
public interface MalStockService {
    /**
     * 庫存判斷
     *
     * @param malGoods  電商下單的商品對象（爲了兼容電商無庫存的狀態）
     * @param orderQty 下單的數量
     * @return 是否符合規則
     */
    boolean validEcGoodsStock(MalGoods malGoods, BigDecimal orderQty);
    
    /**
     * @param malGoods 商品對象
     * @param orderQty 下單的數量
     * @return 是否符合規則
     */
    boolean validGoodsStock(MalGoods malGoods, BigDecimal orderQty);
    
    /**
     * @param malStock 庫存對象
     * @param orderQty 下單的數量
     * @return 是否符合規則
     */
    boolean validGoodsStock(MalStock malStock, BigDecimal orderQty);
}

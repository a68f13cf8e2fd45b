/*
 * Checks whether an order quantity can be met from a goods stock description, in one of two ways.
 * E-commerce goods go through validEcGoodsStock, which treats the description as a sold-out
 * marker, text containing the on-sale marker, or a numeric quantity. Self-built goods and stock
 * objects go through validGoodsStockStateDesc, which parses the description as a number and treats
 * any parse failure as out of stock. The MalGoods overload routes between the two paths by
 * platform. The only state is the logger.
 */
package kd.scm.mal.business.stock.service.impl;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalStock;

/**
 * 庫存服務接口實現類
 */
public class MalStockServiceImpl implements MalStockService {
    private static final Log log = LogFactory.getLog(MalStockServiceImpl.class);

    /**
     * 庫存判斷電商
     *
     * @param malGoods 電商下單的商品對象（爲了兼容電商無庫存的狀態）
     * @param orderQty 下單的數量
     * @return 校驗結果
     */
    @Override
    public boolean validEcGoodsStock(MalGoods malGoods, BigDecimal orderQty) {
        // A missing quantity is treated as zero, so any numeric stock of zero or more passes, for
        // example "0" against null.
        if (orderQty == null) {
            orderQty = BigDecimal.ZERO;
        }
        if (malGoods == null) {
            return false;
        }

        // 自建商品或者XY平台商品始終返回true
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())
                || EcPlatformEnum.ECPLATFORM_XY.getVal().equals(malGoods.getPlatform()))
            return true;
        // The exact sold-out check runs before the contains check, so a description equal to the
        // sold-out name returns false even if it also contains the sale name.
        if (StockEnum.SOLDOUT.getName().equals(malGoods.getStockDesc())) {
            return false;
        } else if (StringUtils.isNotBlank(malGoods.getStockDesc())
                && malGoods.getStockDesc().contains(StockEnum.SALE.getName())) {
            return true;
        } else if (StringUtils.isNumeric(malGoods.getStockDesc())
                && new BigDecimal(malGoods.getStockDesc()).compareTo(orderQty) >= 0) {
            return true;
        }
        // This covers blank text, non-numeric text that lacks the sale marker, and numeric stock
        // below the quantity, for example "3" against 5.
        return false;
    }

    /**
     * 庫存判斷
     *
     * @param   malGoods 商品對象
     * @return 校驗結果
     */
    @Override
    public boolean validGoodsStock(MalGoods malGoods, BigDecimal orderQty) {
        // Unlike the e-commerce path, missing goods or a missing description counts as in stock
        // here.
        if (malGoods == null || malGoods.getStockDesc() == null) {
            return true;
        }
        // Every non-self platform is sent to the e-commerce check, where XY goods always pass.
        if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            return validEcGoodsStock(malGoods, orderQty);
        }


        return validGoodsStockStateDesc(malGoods.getStockDesc(), orderQty);
    }

    /**
     * 庫存判斷
     *
     * @param   malStock 商品庫存對象
     * @return 校驗結果
     */
    @Override
    public boolean validGoodsStock(MalStock malStock, BigDecimal orderQty) {
        // A missing stock object fails, whereas a missing MalGoods passes in the other overload.
        if (malStock == null) {
            return false;
        }
        return validGoodsStockStateDesc(malStock.stockStateDesc(), orderQty);
    }

    /**
     * Compares with greater-or-equal: "5" against 5 passes and "-3" against 1 fails; a null
     * description or quantity throws inside the try and ends as false.
     */
    private boolean validGoodsStockStateDesc(String stockStateDesc, BigDecimal orderQty) {
        log.info("MalStockService.validGoodsStockStateDesc:stockStateDesc-" + stockStateDesc);
        if (StockEnum.SOLDOUT.getName().equals(stockStateDesc)) {
            return false;
        } else if ("".equals(stockStateDesc) || StockEnum.SALE.getName().equals(stockStateDesc)) {
            return true;
        }
        BigDecimal stock;
        try {
            stock = new BigDecimal(stockStateDesc);
            if (stock.compareTo(orderQty) >= 0) {
                return true;
            }
        } catch (Exception e) {
            // Non-numeric text such as a status word other than the two known names lands here and
            // is treated as out of stock.
            log.warn(e.getMessage(), e);
            return false;
        }
        return false;
    }

}

/*
 * Derives unit prices from tax-included values with half-up rounding to a given precision.
 */
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格计算
 */
public class CalculateUtils {

    /**
     * 含税单价 = 含税金额 / 数量，按精度四舍五入；数量为空或0时返回 defaultValue
     */
    public static BigDecimal calTaxPrice(BigDecimal taxAmount, BigDecimal qty, BigDecimal defaultValue, int precision) {
        if (qty == null || qty.signum() == 0) {
            return defaultValue;
        }
        // For example, 100 over 3 at precision 2 gives 33.33.
        return taxAmount.divide(qty, precision, RoundingMode.HALF_UP);
    }

    /**
     * 单价 = 含税单价 / (1 + 税率% / 100)，按精度四舍五入
     */
    public static BigDecimal calPrice(BigDecimal taxPrice, BigDecimal taxRate, int precision) {
        BigDecimal rate = taxRate == null ? BigDecimal.ZERO : taxRate;
        // Division by 100 always terminates, so no scale is needed; rate 13 gives 1.13, and 113 /
        // 1.13 = 100.00 at precision 2. A null rate counts as 0.
        BigDecimal divisor = BigDecimal.ONE.add(rate.divide(BigDecimal.valueOf(100)));
        return taxPrice.divide(divisor, precision, RoundingMode.HALF_UP);
    }
}

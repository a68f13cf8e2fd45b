/*
 * Groups small helpers: new bill objects with defaults, turning a failed operation result into an
 * exception, and unit conversion that queries the conversion table in both directions.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 计量单位换算实体：物料 material 的 1 个 srcunit = numerator / denominator 个 desunit
     */
    private static final String UNIT_CONV_ENTITY = "bd_measureunitconv";

    /**
     * 带默认值的新单据对象
     */
    public static DynamicObject createDefaultDyn(String entityNumber) {
        return BusinessDataServiceHelper.newDynamicObject(entityNumber, true, OperateOption.create());
    }

    /**
     * 操作失败时抛出异常，消息为操作的错误信息
     */
    public static void check(OperationResult result) {
        if (result.isSuccess()) {
            return;
        }
        List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
        // Joins every error or validation message with semicolons, so two errors become "A;B"; a
        // null or empty list falls back to a generic message.
        String message = infos == null ? "" : infos.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(";"));
        if (message.isEmpty()) {
            message = ResManager.loadKDString("操作失败。", "CommonUtil_0", "scm-mal-business");
        }
        throw new KDBizException(message);
    }

    /**
     * 按物料的单位换算关系把 fromUnit 的数量 qty 换算为 toUnit 的数量；单位相同时原样返回，没有换算关系时抛出异常
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject fromUnit, BigDecimal qty, DynamicObject toUnit) {
        Object fromId = fromUnit.getPkValue();
        Object toId = toUnit.getPkValue();
        // Same unit, null quantity or zero quantity return qty unchanged without querying;
        // fromUnit and toUnit must not be null, since their keys are read first.
        if (fromId.equals(toId) || qty == null || qty.signum() == 0) {
            return qty;
        }
        // Without a material the lookup uses id 0, so only rows stored under material 0 can match.
        Object materialId = material == null ? 0L : material.getPkValue();
        DynamicObject conv = getUnitConv(materialId, fromId, toId);
        if (conv != null) {
            // Forward row: a box-to-piece row with numerator 12 and denominator 1 turns 3 boxes
            // into 3 × 12 / 1 = 36 pieces; DECIMAL128 keeps divisions such as 1/3 from throwing.
            return qty.multiply(conv.getBigDecimal("numerator")).divide(conv.getBigDecimal("denominator"), MathContext.DECIMAL128);
        }
        conv = getUnitConv(materialId, toId, fromId);
        if (conv != null) {
            // Reverse row used upside down: converting 36 pieces back with that same row gives 36
            // × 1 / 12 = 3 boxes.
            return qty.multiply(conv.getBigDecimal("denominator")).divide(conv.getBigDecimal("numerator"), MathContext.DECIMAL128);
        }
        throw new KDBizException(ResManager.loadKDString("物料“{0}”没有从“{1}”到“{2}”的单位换算。", "CommonUtil_1", "scm-mal-business",
                material == null ? "" : material.getString("name"), fromUnit.getString("name"), toUnit.getString("name")));
    }

    private static DynamicObject getUnitConv(Object materialId, Object srcUnitId, Object desUnitId) {
        QFilter filter = new QFilter("material", "=", materialId).and("srcunit", "=", srcUnitId).and("desunit", "=", desUnitId);
        return QueryServiceHelper.queryOne(UNIT_CONV_ENTITY, "numerator,denominator", filter.toArray());
    }
}

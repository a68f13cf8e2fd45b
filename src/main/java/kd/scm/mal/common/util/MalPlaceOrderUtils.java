/*
 * Helps order placement by mapping an administrative division to the division one level below
 * province. It uses the division's long code, whose levels are separated by dots.
 */
package kd.scm.mal.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城下单工具
 */
public class MalPlaceOrderUtils {

    /**
     * 行政区划所在市（长编码第二级，如 "11.1101.110101" 的 "11.1101"）的行政区划id；本身为省、市级或找不到时返回原id
     */
    public static String getCityId(String adminDivisionId) {
        // Blank input, including null, is returned as is without any query.
        if (StringUtils.isBlank(adminDivisionId)) {
            return adminDivisionId;
        }
        // A non-numeric id makes Long.valueOf throw before the query runs.
        DynamicObject division = QueryServiceHelper.queryOne("bd_admindivision", "longnumber",
                new QFilter("id", "=", Long.valueOf(adminDivisionId)).toArray());
        // A missing division or a null long code yields zero levels, which the next check handles
        // like a province or city by returning the input.
        String[] levels = division == null || division.getString("longnumber") == null ? new String[0] : division.getString("longnumber").split("\\.");
        // Only the first two levels are kept afterwards, so every code with three or more levels
        // resolves to its two-level ancestor; two levels or fewer return the input.
        if (levels.length <= 2) {
            return adminDivisionId;
        }
        DynamicObject city = QueryServiceHelper.queryOne("bd_admindivision", "id",
                new QFilter("longnumber", "=", levels[0] + "." + levels[1]).toArray());
        // If no division carries the two-level code, the original id is kept.
        return city == null ? adminDivisionId : city.getString("id");
    }
}

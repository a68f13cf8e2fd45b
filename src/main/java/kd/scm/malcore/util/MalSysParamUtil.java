/*
 * Reads single mall system parameters from the one mal_sysparam record that queryOne returns for
 * an empty filter. A missing record gives null for the search mode and false for the unified
 * statement switch.
 */
package kd.scm.malcore.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城系统参数（mal_sysparam）
 */
public class MalSysParamUtil {

    /**
     * 商品搜索方式：db 数据库，es 搜索引擎；未设置时为null
     */
    public static String getSearchMode() {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "searchmode", new QFilter[0]);
        return param == null ? null : param.getString("searchmode");
    }

    /**
     * 电商对账与自建对账入口统一
     */
    public static boolean enableUnifiedStatement() {
        DynamicObject param = QueryServiceHelper.queryOne("mal_sysparam", "unifiedstatement", new QFilter[0]);
        return param != null && param.getBoolean("unifiedstatement");
    }
}

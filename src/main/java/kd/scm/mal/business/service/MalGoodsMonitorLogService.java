/*
 * Fetches goods monitor logs from the pmm monitor rule service and turns them into user-facing
 * message text. Each message builder first keeps only the logs that have at least one rule log
 * with a given control type: "2" for the disable messages and "1" for the notify messages. It then
 * writes a localized header line followed by one line per matching rule log. The order variants
 * also walk a bill-number-to-goods-id map and report only logs whose goods id matches a bill's
 * entry. No state is shared between calls, and the misspelled deprecated methods only delegate to
 * the correctly spelled ones.
 */
package kd.scm.mal.business.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.malcore.domain.GoodsMonitorLog;
import kd.scm.malcore.domain.GoodsMonitorRuleLog;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Description: 基础监控日志
 */
public class MalGoodsMonitorLogService {

    /**
     * 根据商品id查询基础监控日志信息
     *
     * @param goodsIds
     * @return
     */
    public Collection<GoodsMonitorLog> getGoodsMonitorLogs(final List<String> goodsIds,final List<Long> goodsPoolIds) {
        // Remote call into the scm/pmm app: both id lists are passed unchanged as the argument
        // array, and the result is cast to a collection of GoodsMonitorLog.
        Collection<GoodsMonitorLog> goodsMonitorLogs = (Collection<GoodsMonitorLog>) DispatchServiceHelper.invokeBizService("scm", "pmm",
                "IPmmGoodsMonitorRuleService", "queryMonitorLogsByGoods", new Object[] {goodsIds,goodsPoolIds});

        // A null or empty result becomes null, so callers get either a non-empty collection or
        // null, never an empty one. Passing that null straight into the message builders below
        // would fail at their for-each loop.
        if (goodsMonitorLogs != null && goodsMonitorLogs.size() > 0) {
            return goodsMonitorLogs;
        }

        return null;
    }

    /**
     * 获取禁止购买的提示信息
     * 列出所有超过禁用阈值的商品编号及阈值规则
     *
     * @param goodsMonitorLogs
     * @return
     */
    @SdkDeprecated
    public String getDisableDetailMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs) {
        // goodsMonitorLogs must not be null. Each log is collected at most once, because the break
        // below stops at its first rule log with control type "2", even if the log has several.
        List<GoodsMonitorLog> disableRuleLogs = new ArrayList<>(16);
        // 过滤掉未超过禁用阈值的所有商品
        for (GoodsMonitorLog goodsMonitorLog : goodsMonitorLogs) {
            List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
            for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                if ("2".equals(goodsMonitorRuleLog.getControlType())) {
                    disableRuleLogs.add(goodsMonitorLog);
                    break;
                }
            }
        }

        // 拼接禁用阈值操作提示信息
        if (disableRuleLogs.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            // The header is written once, and only when at least one log qualified; otherwise the
            // method returns null rather than an empty string.
            stringBuilder.append(ResManager.loadKDString("超出阈值的商品：", "MalGoodsMonitorLogService_0", "scm-mal-business", new Object[0])).append("\n");

            // The rule logs are scanned again because the filter kept whole logs, not the matching
            // rules. A log for goods number G1 with two type "2" rules, A and B, yields two lines,
            // one per rule name.
            for (GoodsMonitorLog goodsMonitorLog : disableRuleLogs) {
                List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
                for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                    if ("2".equals(goodsMonitorRuleLog.getControlType())) {
                        String msg = ResManager.loadKDString("商品编号：{0}，阈值规则：{1}。", "MalGoodsMonitorLogService_1", "scm-mal-business", goodsMonitorLog.getGoodsNum(), goodsMonitorRuleLog.getRuleName());
                        stringBuilder.append(msg).append("\n");
                    }
                }
            }

            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * @deprecated
     * @param goodsMonitorLogs
     * @return
     */
    @Deprecated
    public String getDisableDeatialMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs) {
        // Kept for callers of the misspelled name; behaves exactly like getDisableDetailMsg.
        return getDisableDetailMsg(goodsMonitorLogs);
    }

    /**
     * 获取禁止购买的提示信息
     * 依次将单号信息与操作信息进行拼接
     *
     * @param goodsMonitorLogs
     * @param billno_GoodsIdMap
     * @return
     */
    public String getDisableDetailOrderMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs, final Map<String, String> billno_GoodsIdMap) {
        // Same whole-log filter on control type "2" as getDisableDetailMsg; goodsMonitorLogs must
        // not be null.
        List<GoodsMonitorLog> disableRuleLogs = new ArrayList<>(16);
        // 过滤掉未超过禁用阈值的所有商品
        for (GoodsMonitorLog goodsMonitorLog : goodsMonitorLogs) {
            List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
            for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                if ("2".equals(goodsMonitorRuleLog.getControlType())) {
                    disableRuleLogs.add(goodsMonitorLog);
                    break;
                }
            }
        }

        if (disableRuleLogs.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ResManager.loadKDString("超出阈值的商品：", "MalGoodsMonitorLogService_0", "scm-mal-business", new Object[0])).append("\n");

            // Output is grouped by bill in the map's own iteration order, and within a bill by the
            // order of the filtered logs. Each map value must be non-null, since goodsId.equals is
            // called on it.
            for (Map.Entry<String, String> entry : billno_GoodsIdMap.entrySet()) {
                String billno = entry.getKey();
                String goodsId = entry.getValue();
                for (GoodsMonitorLog goodsMonitorLog : disableRuleLogs) {
                    List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
                    String monitorGoodsId = null;
                    // The id that identifies the goods depends on the log's source: self-platform
                    // logs are keyed by goods pool id, all others by goods id. For example, a bill
                    // mapped to "123" matches a self-source log with goodsPoolId 123 and also a
                    // log from another source with goodsId 123.
                    if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsMonitorLog.getSource())) {
                        monitorGoodsId = String.valueOf(goodsMonitorLog.getGoodsPoolId());
                    } else {
                        monitorGoodsId = String.valueOf(goodsMonitorLog.getGoodsId());
                    }
                    // When no bill matches any qualifying log, the method still returns the header
                    // line alone, not null. Null comes back only when no log has a type "2" rule.
                    if (goodsId.equals(monitorGoodsId)) {
                        for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                            if ("2".equals(goodsMonitorRuleLog.getControlType())) {
                                String msg = ResManager.loadKDString("{0}：商品编号（{1}），阈值规则（{2}）。", "MalGoodsMonitorLogService_2", "scm-mal-business", billno, goodsMonitorLog.getGoodsNum(), goodsMonitorRuleLog.getRuleName());
                                stringBuilder.append(msg).append("\n");
                            }
                        }
                    }
                }

            }
            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * 获取禁止购买的提示信息
     * 依次将单号信息与操作信息进行拼接
     *
     * @param goodsMonitorLogs
     * @param billno_GoodsIdMap
     * @return
     * @deprecated
     */
    @Deprecated
    public String getDisableDeatialOrderMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs, final Map<String, String> billno_GoodsIdMap) {
        // Kept for callers of the misspelled name; delegates unchanged to
        // getDisableDetailOrderMsg.
        return getDisableDetailOrderMsg(goodsMonitorLogs, billno_GoodsIdMap);
    }

    /**
     * 获取超过告警阈值的提示信息
     * 依次将单号信息与操作信息进行拼接
     *
     * @param goodsMonitorLogs
     * @param billno_GoodsIdMap
     * @return
     */
    public String getNotifyDetailOrderMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs, final Map<String, String> billno_GoodsIdMap) {
        // Mirrors getDisableDetailOrderMsg step for step but selects control type "1". That
        // includes the source-dependent id match and returning a header-only string when no bill
        // matches.
        List<GoodsMonitorLog> notifyRuleLogs = new ArrayList<>(16);
        // 过滤掉未超过告警阈值的所有商品
        for (GoodsMonitorLog goodsMonitorLog : goodsMonitorLogs) {
            List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
            for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                if ("1".equals(goodsMonitorRuleLog.getControlType())) {
                    notifyRuleLogs.add(goodsMonitorLog);
                    break;
                }
            }
        }

        if (notifyRuleLogs.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ResManager.loadKDString("超出阈值的商品：", "MalGoodsMonitorLogService_0", "scm-mal-business", new Object[0])).append("\n");

            for (Map.Entry<String, String> entry : billno_GoodsIdMap.entrySet()) {
                String billno = entry.getKey();
                String goodsId = entry.getValue();
                for (GoodsMonitorLog goodsMonitorLog : notifyRuleLogs) {
                    List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
                    String monitorGoodsId = null;
                    if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsMonitorLog.getSource())) {
                        monitorGoodsId = String.valueOf(goodsMonitorLog.getGoodsPoolId());
                    } else {
                        monitorGoodsId = String.valueOf(goodsMonitorLog.getGoodsId());
                    }
                    if (goodsId.equals(monitorGoodsId)) {
                        for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                            if ("1".equals(goodsMonitorRuleLog.getControlType())) {
                                String msg = ResManager.loadKDString("{0}：商品编号（{1}），阈值规则（{2}）。", "MalGoodsMonitorLogService_2", "scm-mal-business", billno, goodsMonitorLog.getGoodsNum(), goodsMonitorRuleLog.getRuleName());
                                stringBuilder.append(msg).append("\n");
                            }
                        }
                    }
                }
            }
            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * @param goodsMonitorLogs
     * @param billno_GoodsIdMap
     * @return
     * @deprecated
     */
    @Deprecated
    public String getNotifyDeatialOrderMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs, final Map<String, String> billno_GoodsIdMap){
        // Kept for callers of the misspelled name; delegates unchanged to getNotifyDetailOrderMsg.
        return getNotifyDetailOrderMsg(goodsMonitorLogs,billno_GoodsIdMap);
    }

    /**
     * 获取超过告警阈值的提示信息
     *
     * @param goodsMonitorLogs
     * @return
     */
    @SdkDeprecated
    public String getNotifyDetailMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs) {
        // Same flow as getDisableDetailMsg with control type "1": keep whole logs, then write one
        // line per type "1" rule, or return null when none qualify.
        List<GoodsMonitorLog> notifyRuleLogs = new ArrayList<>(16);
        // 过滤掉未超过告警阈值的所有商品
        for (GoodsMonitorLog goodsMonitorLog : goodsMonitorLogs) {
            List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
            for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                if ("1".equals(goodsMonitorRuleLog.getControlType())) {
                    notifyRuleLogs.add(goodsMonitorLog);
                    break;
                }
            }
        }

        // 拼接告警阈值提示信息
        if (notifyRuleLogs.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ResManager.loadKDString("超出阈值的商品：", "MalGoodsMonitorLogService_0", "scm-mal-business", new Object[0])).append("\n");
            for (GoodsMonitorLog goodsMonitorLog : notifyRuleLogs) {
                List<GoodsMonitorRuleLog> goodsMonitorRuleLogs = goodsMonitorLog.getGoodsMonitorRuleLogs();
                for (GoodsMonitorRuleLog goodsMonitorRuleLog : goodsMonitorRuleLogs) {
                    if ("1".equals(goodsMonitorRuleLog.getControlType())) {
                        String msg = ResManager.loadKDString("商品编号：{0}，阈值规则：{1}。", "MalGoodsMonitorLogService_1", "scm-mal-business", goodsMonitorLog.getGoodsNum(), goodsMonitorRuleLog.getRuleName());
                        stringBuilder.append(msg).append("\n");
                    }
                }
            }

            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * @deprecated
     * @param goodsMonitorLogs
     * @return
     */
    @Deprecated
    public String getNotifyDeatialMsg(final Collection<GoodsMonitorLog> goodsMonitorLogs){
       // Kept for callers of the misspelled name; delegates unchanged to getNotifyDetailMsg.
       return getNotifyDetailMsg(goodsMonitorLogs);
    }

}

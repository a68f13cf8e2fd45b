/*
 * Saves goods monitor logs with rule rows, then checks that MalGoodsMonitorLogService picks logs
 * by EC goods id or by pool id. Rules of control type 2 go into the disable texts and rules of
 * type 1 into the notify texts. The order texts take a map from bill number to goods id or pool id
 * and put the matching bill number in front of each rule line. When nothing matches, the lookup
 * and the texts are null.
 */
package kd.scm.mal.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.malcore.domain.GoodsMonitorLog;

public class MalGoodsMonitorLogServiceTest extends MalTestCase {

    private final MalGoodsMonitorLogService service = new MalGoodsMonitorLogService();

    /** A monitor log with rules given as name, control type pairs. */
    private static void log(String goodsId, Object pool, String source, String goodsNum, String... rules) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pmm_goodsmonitorlog");
        log.set("goodsid", goodsId);
        log.set("goodspool", pool);
        log.set("source", source);
        log.set("goodsnum", goodsNum);
        // Rules are read as name, control type pairs, so the varargs count must be even.
        for (int i = 0; i < rules.length; i += 2) {
            DynamicObject rule = log.getDynamicObjectCollection("ruleentry").addNew();
            rule.set("rulename", rules[i]);
            rule.set("controltype", rules[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {log});
    }

    @Test
    public void buildsMessagesPerControlType() {
        Object pool = save("pmm_prodpool", "mallstatus", "1").getPkValue();
        log("J100", null, "2", "JD-100", "单价上限", "2", "月度数量", "1", "单笔金额", "2");
        log("", pool, "1", "S-1", "日采购额", "1");
        log("J999", null, "2", "JD-999", "单价上限", "2");
        // J999 is neither asked for nor tied to the pool, so only the J100 log and the pool log
        // come back.
        Collection<GoodsMonitorLog> logs = service.getGoodsMonitorLogs(List.of("J100"), List.of((Long) pool));
        assertEquals(2, logs.size());

        String head = "超出阈值的商品：\n";
        assertEquals(head + "商品编号：JD-100，阈值规则：单价上限。\n商品编号：JD-100，阈值规则：单笔金额。\n", service.getDisableDetailMsg(logs));
        assertEquals(head + "商品编号：JD-100，阈值规则：月度数量。\n商品编号：S-1，阈值规则：日采购额。\n", service.getNotifyDetailMsg(logs));
        // orders: EC goods by goods id, self goods by pool id
        Map<String, String> bills = new LinkedHashMap<>();
        bills.put("PO-2", String.valueOf(pool));
        bills.put("PO-1", "J100");
        bills.put("PO-3", "J999");
        // Order lines follow the map's insertion order. PO-2 holds the pool log, but that log has
        // no type 2 rule. PO-3 points at J999, which is not among the logs, so it adds nothing.
        assertEquals(head + "PO-1：商品编号（JD-100），阈值规则（单价上限）。\nPO-1：商品编号（JD-100），阈值规则（单笔金额）。\n",
                service.getDisableDetailOrderMsg(logs, bills));
        // PO-2 comes before PO-1 here because the map lists it first, although the J100 log came
        // back first.
        assertEquals(head + "PO-2：商品编号（S-1），阈值规则（日采购额）。\nPO-1：商品编号（JD-100），阈值规则（月度数量）。\n",
                service.getNotifyDetailOrderMsg(logs, bills));

        // nothing over a threshold
        assertNull(service.getGoodsMonitorLogs(List.of("J1"), List.of()));
        // Only the pool log comes back, and its one rule is type 1, so both disable texts are
        // null.
        Collection<GoodsMonitorLog> notifyOnly = service.getGoodsMonitorLogs(List.of(), List.of((Long) pool));
        assertNull(service.getDisableDetailMsg(notifyOnly));
        assertNull(service.getDisableDetailOrderMsg(notifyOnly, bills));
    }
}

/*
 * Collects a platform's address codes for an admin division and all its ancestors. One query reads
 * the division's long number, whose prefixes name each ancestor level. A second query reads every
 * level's platform entries and keeps only the given platform.
 */
package kd.scm.common.ecapi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 行政区划的电商平台地址编码：bd_admindivision 分录 platformentry（platform 平台，number 平台地址编码）
 */
public class AddressUtil {

    /**
     * 行政区划及其各级上级在该平台的地址编码，从最高级（省）到本级；没有该平台编码的级次不列入
     */
    public static String[] getNumberArr(Long adminDivisionId, String platform) {
        DynamicObject division = QueryServiceHelper.queryOne("bd_admindivision", "longnumber", new QFilter("id", "=", adminDivisionId).toArray());
        // An unknown id or a missing long number gives an empty array, not null.
        if (division == null || division.getString("longnumber") == null) {
            return new String[0];
        }
        // 长编码以“.”连接上级编码，各级的长编码即其前缀
        List<String> chain = new ArrayList<>();
        // The dot is escaped because split takes a regular expression; "11.01" splits into [11,
        // 01], and the loop rebuilds the prefixes 11 and 11.01.
        String[] parts = division.getString("longnumber").split("\\.");
        for (int i = 1; i <= parts.length; i++) {
            chain.add(String.join(".", Arrays.copyOf(parts, i)));
        }
        // Keyed by position in the chain, so the TreeMap returns codes from the top level down
        // whatever order the rows arrive in.
        Map<Integer, String> levelToNumber = new TreeMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_admindivision", "longnumber,platformentry.platform,platformentry.number",
                new QFilter("longnumber", "in", chain).toArray())) {
            // One row comes back per platform entry, so other platforms are skipped; platform must
            // not be null, or equals throws NullPointerException.
            if (platform.equals(row.getString("platformentry.platform"))) {
                levelToNumber.put(chain.indexOf(row.getString("longnumber")), row.getString("platformentry.number"));
            }
        }
        // Levels without a code for this platform are left out, so the array can be shorter than
        // the chain.
        return levelToNumber.values().toArray(new String[0]);
    }
}

// Stand-in for the API connector's value parser: text to Long.
package kd.scm.common.helper.apiconnector.api.util;

import kd.bos.dataentity.utils.StringUtils;

public class Parser {

    /** 空值为null */
    public static Long toLong(Object value) {
        return StringUtils.isBlank(value) ? null : Long.valueOf(String.valueOf(value).trim());
    }
}

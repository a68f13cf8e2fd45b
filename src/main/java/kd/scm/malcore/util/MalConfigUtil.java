package kd.scm.malcore.util;

/**
 * 商城配置
 */
public class MalConfigUtil {

    /**
     * 商品搜索默认使用的ES配置（pbd_esconfig 预置记录的id）
     */
    public static final Long DEFAULT_ESCONFIGID = 1470013418540236800L;
}

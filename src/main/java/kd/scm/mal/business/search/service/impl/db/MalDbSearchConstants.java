/*
 * Holds the string constants for the database search: entity names, field paths for mall goods,
 * self-operated goods and e-commerce admission, status values, sort and split tokens, and
 * extSetting keys. Dotted paths reach into referenced data. MalDbSearchAggregator joins them with
 * commas into query selectors and reads results back by the same strings.
 */
package kd.scm.mal.business.search.service.impl.db;

/**
 * 平台数据搜索 - 查询字段/实体/常量统一入口
 */
public final class MalDbSearchConstants {

    /**
     * The private constructor keeps the class a holder of static values only.
     */
    private MalDbSearchConstants() {
    }

    // ==================== 实体名 ====================

    /** 电商商品实体 */
    public static final String ENTITY_MALL_GOODS = "pbd_mallgoods";

    /** 自营商品实体 */
    public static final String ENTITY_SELF_GOODS = "pmm_prodpool";

    /** 电商商品价格实体 */
    public static final String ENTITY_MALL_GOODS_PRICE = "pbd_mallgoods_price";

    /** 电商准入实体（平台ID与名称映射） */
    public static final String ENTITY_ECADMIT = "pmm_ecadmit";

    // ==================== 通用字段 ====================

    public static final String FIELD_ID = "id";
    /**
     * These are plain field names on an entity itself. FIELD_SOURCE and FIELD_EC_SOURCE share one
     * value, as do FIELD_NAME and FIELD_ECADMIT_NAME, yet each is separate, so changing one leaves
     * the other unchanged.
     */
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_MODEL = "model";
    public static final String FIELD_ENABLE = "enable";

    // ==================== 电商商品 pbd_mallgoods 字段 ====================

    /** 商品分组 */
    public static final String FIELD_EC_GROUP = "group";

    /**
     * The aggregator selects the id and name paths together and reads the id with getLong, so the
     * id path must reach a numeric key.
     */
    public static final String FIELD_EC_GROUP_ID = "group.id";
    public static final String FIELD_EC_GROUP_NAME = "group.name";
    public static final String FIELD_EC_GROUP_NUMBER = "group.number";
    public static final String FIELD_EC_GROUP_LONGNUMBER = "group.longnumber";

    /** 品牌 */
    public static final String FIELD_EC_BRAND_ID = "brandid.id";
    /**
     * The brand id and name paths are paired in one selector for the brand bar, read through the
     * brandid reference.
     */
    public static final String FIELD_EC_BRAND_NAME = "brandid.name";
    public static final String FIELD_EC_BRAND_NUMBER = "brandid.number";

    public static final String FIELD_EC_MAINPIC = "mainpic";
    /**
     * Its values are the platform keys the supplier bar looks up through FIELD_ECADMIT_PLATFORM,
     * so both fields must hold matching text for a platform name to appear.
     */
    public static final String FIELD_EC_SOURCE = "source";

    /** 电商商品商城状态 */
    public static final String FIELD_EC_MALLSTATUS = "statusinfo.mallstatus";

    /** 电商状态 */
    public static final String FIELD_EC_ECSTATUS = "statusinfo.ecstatus";

    /** 商品价格 */
    public static final String FIELD_EC_PRICE = "price";

    // ==================== 自营商品 pmm_prodpool 字段（部分带 goods. 前缀） ====================

    /** 自营商品关联商品ID */
    public static final String FIELD_SELF_GOODS_ID = "goods.id";

    /** 自营品类（通过 goods 关联） */
    public static final String FIELD_SELF_CATEGORY_ID = "goods.category.id";
    /**
     * Category ids from this path and from the mall group path end up in one string-keyed map.
     */
    public static final String FIELD_SELF_CATEGORY_NAME = "goods.category.name";
    public static final String FIELD_SELF_CATEGORY_NUMBER = "goods.category.number";
    public static final String FIELD_SELF_CATEGORY_LONGNUMBER = "goods.category.longnumber";

    /** 自营品牌 */
    public static final String FIELD_SELF_BRAND = "goods.brand";

    /** 自营商品缩略图字段 */
    public static final String FIELD_SELF_THUMBNAIL = "goods.thumbnail";

    /** 含税单价字段 */
    public static final String FIELD_SELF_TAXPRICE = "taxprice";

    /** 供应商 */
    public static final String FIELD_SELF_SUPPLIER = "goods.supplier";
    /**
     * The aggregator pairs this path with the literal goods.supplier.id, and reads brands through
     * literal goods.brand paths, so renaming these constants alone does not change those queries.
     */
    public static final String FIELD_SELF_SUPPLIER_NAME = "goods.supplier.name";

    /**
     * Unlike the goods-prefixed paths, this field and the mallstatus and taxprice fields sit
     * directly on pmm_prodpool.
     */
    public static final String FIELD_SELF_CENTRALPURTYPE = "centralpurtype";

    /** 商城状态 */
    public static final String FIELD_SELF_MALLSTATUS = "mallstatus";

    /** 来源 */
    public static final String FIELD_SELF_SOURCE = "goods.source";

    /** 自营商品有效字段 */
    public static final String FIELD_SELF_ENABLE = "goods.enable";

    /** 自营商品名称 */
    public static final String FIELD_SELF_NAME = "goods.name";

    /** 自营商品编码 */
    public static final String FIELD_SELF_NUMBER = "goods.number";

    // ==================== 状态值 ====================

    /** 电商商品上架状态（statusinfo.mallstatus = 1） */
    public static final String EC_MALLSTATUS_ONLINE = "1";

    /** 自营商品上架状态（mallstatus = B） */
    public static final String SELF_MALLSTATUS_ONLINE = "B";

    /** 自营来源标识 */
    public static final String SOURCE_SELF = "1";

    // ==================== 搜索字段名 ====================

    /** 分类搜索字段 */
    public static final String SEARCH_FIELD_GOODS = "goods";

    /** 供应商名称搜索字段 */
    public static final String SEARCH_FIELD_SUPPLIERNAME = "suppliername";

    // ==================== 字符串分割 ====================

    /** 管道符（正则转义） */
    public static final String PIPE = "\\|";

    /** 逗号 */
    public static final String DOT = ",";

    // ==================== 排序字段 ====================

    /** 价格排序 */
    public static final String SORT_PRICE = "price";

    /** 修改时间排序 */
    public static final String SORT_MODIFYTIME = "modifytime";

    /** sort 字段分隔符 */
    public static final String SORT_SPLIT = "_";

    /** 升序标识 */
    public static final String SORT_ASC = "true";

    /** 降序标识 */
    public static final String SORT_DESC = "false";

    /** 电商价格排序字段 */
    public static final String FIELD_EC_ORDERBY_PRICE = "priceinfo.price";

    // ==================== 电商准入实体 pmm_ecadmit 字段 ====================

    /** 电商准入实体-平台ID字段 */
    public static final String FIELD_ECADMIT_PLATFORM = "platform";

    /** 电商准入实体-平台名称字段 */
    public static final String FIELD_ECADMIT_NAME = "name";

    // ==================== extSetting 配置键 ====================

    /** 分类联合键 */
    public static final String EXT_KEY_CATEGORY_UNION = "CATEGORY_UNION";

    /** 分词参数键：分词个数 */
    public static final String EXT_KEY_TEXT_SPLIT = "TEXT_SPLIT";

    /** 分词参数键：分词符号 */
    public static final String EXT_KEY_TEXT_SEPARATORS = "TEXT_SEPARATORS";

    /** 地域配置键 */
    public static final String EXT_KEY_REGION = "REGION";

    /** 其他配置键 */
    public static final String EXT_KEY_OTHER = "OTHER";
}

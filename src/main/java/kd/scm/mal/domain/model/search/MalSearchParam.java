/*
 * Request object for the self-operated goods search. It carries the search text and field, a sort
 * key, paging, a price range, source and category filters, brand numbers, filter items, custom ES
 * filter fields, separator lists, an org id, an administrative division and a stock filter. It is
 * a plain mutable bean with no validation and no links between fields. The @ApiModel and @ApiParam
 * annotations describe the fields for the open API, with example values.
 */
package kd.scm.mal.domain.model.search;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 自营商品导购搜索参数
 */
@SdkPublic
@ApiModel
public class MalSearchParam {

    /**
     * 搜索栏输入字段名称
     */
    @ApiParam(value = "搜索字段",example = "goods")
    private String searchField;
    /**
     * 搜索栏输入内容
     */
    @ApiParam(value = "搜索值",example = "test")
    private String searchText;
    /**
     * 排序字段
     */
    @ApiParam(value = "排序",example = "price_true")
    private String sort;
    /**
     * 查询当前页码
     */
    @ApiParam(value = "页码",example = "1")
    private int pageNum;
    /**
     * 查询每页数量
     */
    @ApiParam(value = "页大小",example="60")
    private int pageSize;
    /**
     * 价格筛选起始值
     */
    @ApiParam(value = "价格范围起始值",example = "0")
    private BigDecimal startPrice;
    /**
     * 价格筛选结束值
     */
    @ApiParam(value = "价格范围结束值",example = "100")
    private BigDecimal endPrice;
    /**
     * 商品获取方案id
     */
    @ApiParam(value = "商品获取方案id",example = "12312313")
    private Long productObtainId;

    /**
     * 电商平台
     */
    @ApiParam(value = "电商平台",example = "1,2,3")
    private String sources;

    /**
     * 分类编码
     */
    @ApiParam("分类编码")
    private String categoryNumber;
    /**
     * 分类级次
     */
    @ApiParam("分类级次")
    private int categoryLevel;

    private String categoryNumber1;
    private String categoryNumber2;
    /**
     * Boolean wrapper that starts at FALSE. setRedisStore accepts null, so unboxing
     * getRedisStore() to boolean after such a call throws NullPointerException.
     */
    private Boolean redisStore=Boolean.FALSE;
    /**
     * 筛选项列表
     */
    List<MalFilterItem> malFilterItemList = new ArrayList<>();
    /**
     * 品牌编码
     */
    private List<String> brandNumbers;
    /**
     * 自定义ES查询字段列表
     */
    private List<EsFilterField> customEsFilterFields = new ArrayList<>();
    /**
     * 并且分隔的字段列表
     */
    private List<String> andSeparators = new ArrayList<>();
    /**
     * 或者分隔的字段列表
     */
    private List<String> orSeparators = new ArrayList<>();
    /**
     * 指定的ES字段且和分隔
     */
    private List<String> separateEsProperties = new ArrayList<>();
    /**
     * 商城ID
     */
    private Long orgId;
    /**
     * 行政区域信息
     */
    private MalAdminDivisionInfo malAdminDivisionInfo;

    /**
     * 是否有货
     */
    private String stockFilter;

    public Boolean getRedisStore() {
        return redisStore;
    }

    public void setRedisStore(Boolean redisStore) {
        this.redisStore = redisStore;
    }

    public String getCategoryNumber1() {
        return categoryNumber1;
    }

    public void setCategoryNumber1(String categoryNumber1) {
        this.categoryNumber1 = categoryNumber1;
    }

    public String getCategoryNumber2() {
        return categoryNumber2;
    }

    public void setCategoryNumber2(String categoryNumber2) {
        this.categoryNumber2 = categoryNumber2;
    }

    /**
     * brandNumbers has no initializer, unlike every other list field here, so this returns null
     * until setBrandNumbers is called.
     */
    public List<String> getBrandNumbers() {
        return brandNumbers;
    }

    public void setBrandNumbers(List<String> brandNumbers) {
        this.brandNumbers = brandNumbers;
    }

    /**
     * Returns the live list, which starts empty, so callers may add fields in place. A setter call
     * replaces the list reference rather than merging; the other list fields work the same way.
     */
    public List<EsFilterField> getCustomEsFilterFields() {
        return customEsFilterFields;
    }

    public void setCustomEsFilterFields(List<EsFilterField> customEsFilterFields) {
        this.customEsFilterFields = customEsFilterFields;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    /**
     * An int, so an unset level reads as 0 rather than null.
     */
    public int getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public Long getProductObtainId() {
        return productObtainId;
    }

    public void setProductObtainId(Long productObtainId) {
        this.productObtainId = productObtainId;
    }

    /**
     * Both price bounds are nullable BigDecimal values, and this class does not check that
     * startPrice is at most endPrice.
     */
    public BigDecimal getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(BigDecimal startPrice) {
        this.startPrice = startPrice;
    }

    public BigDecimal getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(BigDecimal endPrice) {
        this.endPrice = endPrice;
    }

    public String getSearchField() {
        return searchField;
    }

    public void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * malFilterItemList has package-private access and starts as an empty list, so code in this
     * package can reach it without the getter.
     */
    public List<MalFilterItem> getMalFilterItemList() {
        return malFilterItemList;
    }

    public void setMalFilterItemList(List<MalFilterItem> malFilterItemList) {
        this.malFilterItemList = malFilterItemList;
    }

    public List<String> getAndSeparators() {
        return andSeparators;
    }

    public void setAndSeparators(List<String> andSeparators) {
        this.andSeparators = andSeparators;
    }

    public List<String> getOrSeparators() {
        return orSeparators;
    }

    public void setOrSeparators(List<String> orSeparators) {
        this.orSeparators = orSeparators;
    }

    public List<String> getSeparateEsProperties() {
        return separateEsProperties;
    }

    public void setSeparateEsProperties(List<String> separateEsProperties) {
        this.separateEsProperties = separateEsProperties;
    }

    /**
     * orgId is a boxed Long and stays null until set.
     */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public MalAdminDivisionInfo getMalAdminDivisionInfo() {
        return malAdminDivisionInfo;
    }

    public void setMalAdminDivisionInfo(MalAdminDivisionInfo malAdminDivisionInfo) {
        this.malAdminDivisionInfo = malAdminDivisionInfo;
    }

    /**
     * stockFilter is a String, not a boolean, and this class places no limit on its values.
     */
    public String getStockFilter() {
        return stockFilter;
    }

    public void setStockFilter(String stockFilter) {
        this.stockFilter = stockFilter;
    }
    /**
     * Omits categoryNumber1, categoryNumber2, redisStore, brandNumbers and separateEsProperties,
     * so they never appear in this output. List fields print through their own toString.
     */
    @Override
    public String toString() {
        return "MalSearchParam{" +
                "searchField='" + searchField + '\'' +
                ", searchText='" + searchText + '\'' +
                ", sort='" + sort + '\'' +
                ", pageNum=" + pageNum +
                ", pageSize=" + pageSize +
                ", startPrice=" + startPrice +
                ", endPrice=" + endPrice +
                ", productObtainId=" + productObtainId +
                ", sources='" + sources + '\'' +
                ", categoryNumber='" + categoryNumber + '\'' +
                ", categoryLevel=" + categoryLevel +
                ", malFilterItemList=" + malFilterItemList +
                ", customEsFilterFields=" + customEsFilterFields +
                ", andSeparators=" + andSeparators +
                ", orSeparators=" + orSeparators + ", orgId=" + orgId +
                ", malAdminDivisionInfo=" + malAdminDivisionInfo +
                ", stockFilter=" + stockFilter +
                '}';
    }
}

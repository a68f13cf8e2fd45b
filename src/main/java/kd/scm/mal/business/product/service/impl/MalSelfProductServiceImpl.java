/*
 * Builds mall goods views for goods whose source is the self platform, reading product pool rows
 * and product master data through query services and remote price and inventory services.
 * getMalGoodsInfos drives the main path: it resolves a product pool id for each request parameter
 * and queries pool rows, falling back to product master rows for goods with no pool row. It turns
 * self-source rows into MalGoodsInfo objects, writes SKU and unit back into the parameters, then
 * adds pool, price and optional stock and detail data, returning a map keyed by goods id. Price
 * and stock lookups are also offered on their own and pick parameters by platform, while
 * similar-goods lists are built from SPU sale attribute entries and cached on the goods info. The
 * parameter objects are changed in place as they pass through, so later steps read ids that
 * earlier steps wrote.
 */
package kd.scm.mal.business.product.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalSaleAttr;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.util.MalProdPoolUtil;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Serves the self-platform goods source of MalProductService; apart from the static logger it
 * keeps no fields, so data passes between methods through the parameter and goods info objects.
 */
public class MalSelfProductServiceImpl implements MalProductService {

    private static final Log log = LogFactory.getLog(MalSelfProductServiceImpl.class.getName());

    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        // Must run first: it writes goods ids (when resolved from SKUs) and product pool ids into
        // the parameters, and getProdPoolsDyns filters its query by those pool ids.
        addProdPoolIdInfoForInitParams(malMatGoodsInitParams);
        DynamicObjectCollection prodPoolDyns = getProdPoolsDyns(malMatGoodsInitParams);
        // The key is a goods id, because both source queries return the goods id in the id column;
        // a goods with several returned rows keeps the last one.
        Map<Long, DynamicObject> goodsId2ProdPoolDynMap = getGoodsId2ProdPoolDyn(prodPoolDyns);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            DynamicObject prodPoolDyn = goodsId2ProdPoolDynMap.get(malMatGoodsInitParam.getGoodsId());
            if (prodPoolDyn != null) {
                // Parameters with no matching row keep whatever protocol id they already had.
                malMatGoodsInitParam.setProtocolId(prodPoolDyn.getLong("protocol.id"));
            }
        }
        // init MalGoodsInfo
        Map<Long, MalGoodsInfo> res = initSelfGoodsInfo(prodPoolDyns);
        // pre handle MalMatGoodsInitParams by MalGoodsInfo
        preHandleMalMatGoodsInitParamsByMalGoodsInfos(malMatGoodsInitParams, res);
        // fill prodPool info
        fillProdPoolInfo(malMatGoodsInitParams, res);
        // query price
        Map<Long, MalPrice> malPriceMap = MalPrice.batchInstance(malMatGoodsInitParams);
        // Starts as an empty map so that, when stock is not requested, each lookup in the merge
        // loop returns null and stock state is left unset.
        Map<Long, MalStock> malStockMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        if (initStock) {
            malStockMap = getMalStocks(malMatGoodsInitParams);
        }
        // 只有商品详情才查
        if (isDetail) {
            // Attribute and specification failures are collected per goods instead of thrown, so
            // one failing goods does not stop the rest; all stack traces are logged together as a
            // single error entry.
            StringBuilder errorInfos = new StringBuilder();
            for (MalGoodsInfo malGoodsInfo : res.values()) {
                try {
                    malGoodsInfo.setAttributeMap(MalProductUtil.getGoodsInfoAttr(malGoodsInfo.getProductId()));
                    // Must follow setAttributeMap, because getSpecification renders from the
                    // attribute map just set and appends the specification already held by the
                    // info.
                    malGoodsInfo.setSpecification(getSpecification(malGoodsInfo));
                } catch (Exception e) {
                    errorInfos.append(ExceptionUtil.getStackTrace(e))
                            .append(System.lineSeparator());
                }
            }
            if (errorInfos.length() > 0) {
                log.error(errorInfos.toString());
            }
        }
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // A parameter whose goods id has no entry in res gets a fresh MalGoodsInfo that is not
            // put back into res, so price and stock written to it are not returned.
            MalGoodsInfo goodsInfo = res.getOrDefault(malMatGoodsInitParam.getGoodsId(), new MalGoodsInfo());
            MalPrice malPrice = malPriceMap.get(malMatGoodsInitParam.getGoodsId());
            MalStock malStock = malStockMap.get(malMatGoodsInitParam.getGoodsId());
            // Price fields from the batch price replace what was copied from the goods row,
            // including the tax rate.
            if (malPrice != null) {
                goodsInfo.setTaxPrice(malPrice.getTaxprice());
                goodsInfo.setTaxRate(malPrice.getTaxrate());
                goodsInfo.setTaxRateId(malPrice.getTaxrateId());
                goodsInfo.setPrice(malPrice.getPrice());
                goodsInfo.setShopPrice(malPrice.getShopprice());
                goodsInfo.setPriceModifyTime(malPrice.getModifytime());
                goodsInfo.setLadderPriceInfos(malPrice.getLadderPriceInfos());
                goodsInfo.setLadderPriceRange(malPrice.getLadderPriceRange());
                goodsInfo.setComparePrices(malPrice.getComparePrices());
            }
            if (malStock != null) {
                goodsInfo.setStockState(malStock.stockStateDesc());
            }
        }
        return res;
    }

    /**
     * For parameters that matched a self-source goods, copies the goods number into the SKU and
     * the goods unit into the unit id; the unit string is parsed with Long.valueOf, so a null or
     * non-numeric unit throws.
     */
    private static void preHandleMalMatGoodsInitParamsByMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, Map<Long, MalGoodsInfo> goodsInfoMap) {

        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo malGoodsInfo = goodsInfoMap.get(malMatGoodsInitParam.getGoodsId());
            if (malGoodsInfo != null) {
                // set sku
                malMatGoodsInitParam.setSku(malGoodsInfo.getProductNumber());
                // set goods unit id
                malMatGoodsInitParam.setGoodsUnitId(Long.valueOf(malGoodsInfo.getProductUnitID()));
            }
        }
    }

    /**
     * Adds pool-level data to each self-source goods info from all sold pool rows of those goods;
     * rows repeat for the org and address entry fields selected. Every row adds its org and region
     * to the all-applicable and all-sold sets, while only rows of the info's chosen pool set lead
     * time, order quantities, protocol, visibility, region restriction and the narrower org and
     * region sets.
     */
    private static void fillProdPoolInfo(List<MalMatGoodsInitParam> malMatGoodsInitParams, Map<Long, MalGoodsInfo> res) {
        // The org defaults to the request context org and is replaced by the first parameter's org
        // when that is set and non-zero; the list must be non-empty because element 0 is read. The
        // same org is set on every goods info.
        long orgId = RequestContext.get().getOrgId();
        if (malMatGoodsInitParams.get(0).getOrgId() != null && malMatGoodsInitParams.get(0).getOrgId() != 0) {
            orgId = malMatGoodsInitParams.get(0).getOrgId();
        }


        Set<Long> selfGoodsIds = new HashSet<>();
        res.forEach((goodsId, goodsInfo) -> {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsInfo.getProductSource())) {
                selfGoodsIds.add(goodsId);
            }
        });
        // When no goods came from the self platform there is nothing to enrich, and the query is
        // skipped.
        if (selfGoodsIds.isEmpty()) {
            return;
        }
        // Only sold pool rows are read, so orgs and regions of unsold pools are not gathered.
        QFilter qFilter = new QFilter("goods.id", "in", selfGoodsIds).and("mallstatus", "=", MallStatusEnum.SOLD.getVal());
        String selectFields = "isgoodvisible,id,minorderqty,minpackageqty,leadtime,goods.number,goods.id,protocol.purmode,protocol.billno,protocol.id,protocol.effectdate,protocol.invaliddate,entryentity.orgname," +
                "protocolentry.id,regionrestriction,addressentry.address.id,addressentry.address.longnumber";
        DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
                selectFields, qFilter.toArray());
        for (DynamicObject prodPool : prodPools) {
            MalGoodsInfo malGoodsInfo = res.get(prodPool.getLong("goods.id"));
            if (malGoodsInfo != null) {
                malGoodsInfo.setOrgId(orgId);
                // A new division object per row, added to the all-sold set and, for the chosen
                // pool, to the region set as well.
                MalAdminDivisionInfo adminDivisionInfo = new MalAdminDivisionInfo();
                adminDivisionInfo.setAdminDivisionId(prodPool.getLong("addressentry.address.id"));
                adminDivisionInfo.setLongNumber(prodPool.getString("addressentry.address.longnumber"));
                malGoodsInfo.getAllApplicableOrgSet().add(prodPool.getLong("entryentity.orgname"));
                malGoodsInfo.getAllSoldRegionSet().add(adminDivisionInfo);

                // Rows of other pools for the same goods contribute only to the all-applicable and
                // all-sold sets above.
                if (prodPool.getLong("id") == malGoodsInfo.getProdPoolId()) {
                    malGoodsInfo.setLeadtime(prodPool.getInt("leadtime"));
                    malGoodsInfo.setMinOrderQty(prodPool.getBigDecimal("minorderqty"));
                    malGoodsInfo.setMinPackageQty(prodPool.getInt("minpackageqty"));
                    malGoodsInfo.setProtocolBillno(prodPool.getString("protocol.billno"));
                    malGoodsInfo.setProtocolId(prodPool.getLong("protocol.id"));
                    malGoodsInfo.setProtocolEntryId(prodPool.getLong("protocolentry.id"));
                    malGoodsInfo.setGoodsVisible(prodPool.getBoolean("isgoodvisible"));
                    malGoodsInfo.getApplicableOrgSet().add(prodPool.getLong("entryentity.orgname"));
                    malGoodsInfo.setRegionRestriction(prodPool.getString("regionrestriction"));
                    malGoodsInfo.getRegionSet().add(adminDivisionInfo);
                }

            }
        }

    }

    /**
     * Keeps only rows whose source is the self platform, keyed by goods id; if two rows share a
     * goods id the later one replaces the earlier.
     */
    private static Map<Long, MalGoodsInfo> initSelfGoodsInfo(DynamicObjectCollection goodsDyns) {
        Map<Long, MalGoodsInfo> res = new HashMap<>(goodsDyns.size() << 2);
        for (DynamicObject goodsDyn : goodsDyns) {
            // only self-platform goods
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsDyn.get("source"))) {
                MalGoodsInfo goodsInfo = convertProdManageToGoodsInfo(goodsDyn);
                res.put(goodsDyn.getLong("id"), goodsInfo);
            }
        }
        return res;
    }

    /**
     * Maps one row into a MalGoodsInfo; both source queries alias their columns to the plain names
     * read here. Picture and thumbnail paths go through MalProductUtil.getPictureUrl, and the
     * supplier name fills both supplier and supplierName.
     */
    private static MalGoodsInfo convertProdManageToGoodsInfo(DynamicObject goodsDyn) {
        MalGoodsInfo goodsInfo = new MalGoodsInfo();
        goodsInfo.setProductId(goodsDyn.getString("id"));
        goodsInfo.setProductNumber(goodsDyn.getString("number"));
        goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(goodsDyn.getString("thumbnail")));
        goodsInfo.setProductName(goodsDyn.getString("name"));
        goodsInfo.setProductDesc(goodsDyn.getString("description"));
        goodsInfo.setProductModel(goodsDyn.getString("model"));
        goodsInfo.setRemark(goodsDyn.getString("remark"));
        goodsInfo.setProductSource(goodsDyn.getString("source"));
        goodsInfo.setSupplierId(goodsDyn.getLong("supplier.id"));
        goodsInfo.setSupplier(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierName(goodsDyn.getString("supplier.name"));
        goodsInfo.setProductUnitID(goodsDyn.getString("unit"));
        goodsInfo.setProductCurrID(goodsDyn.getString("curr"));
        goodsInfo.setSupplierMallStatus(goodsDyn.getString("supplier.mallstatus"));
        goodsInfo.setTaxRate(goodsDyn.getBigDecimal("taxrate"));
        goodsInfo.setBrandId(goodsDyn.getString("brand"));
        goodsInfo.setBrandName(goodsDyn.getString("brandname"));
        goodsInfo.setBrandNumber(goodsDyn.getString("brandnumber"));
        goodsInfo.setPicture1(MalProductUtil.getPictureUrl(goodsDyn.getString("picture1")));
        goodsInfo.setPicture2(MalProductUtil.getPictureUrl(goodsDyn.getString("picture2")));
        goodsInfo.setPicture3(MalProductUtil.getPictureUrl(goodsDyn.getString("picture3")));
        goodsInfo.setPicture4(MalProductUtil.getPictureUrl(goodsDyn.getString("picture4")));
        goodsInfo.setCategoryNumber(goodsDyn.getString("category.number"));
        goodsInfo.setCategoryName(goodsDyn.getString("category.name"));
        goodsInfo.setCategoryId(goodsDyn.getString("category.id"));
        goodsInfo.setCentralpurtype(goodsDyn.getString("centralpurtype"));
        String content_tag = goodsDyn.getString("content_tag");
        goodsInfo.setProdPoolId(goodsDyn.getLong("poolid"));
        // The tagged rich-text content wins; the plain content is used only when content_tag is
        // null or empty.
        if (!StringUtils.isEmpty(content_tag)) {
            goodsInfo.setProductDetail(content_tag);
        } else {
            goodsInfo.setProductDetail(goodsDyn.getString("content"));
        }
        goodsInfo.setGuarantee(goodsDyn.getString("guarantee"));
        goodsInfo.setPackinglist(goodsDyn.getString("packinglist"));
        goodsInfo.setBarCode(goodsDyn.getString("barcode"));
        goodsInfo.setMallStatus(goodsDyn.getString("mallstatus"));
        goodsInfo.setSpecification(goodsDyn.getString("specification_tag"));
        goodsInfo.setMaterialId(goodsDyn.getLong("materialid"));
        goodsInfo.setMaterialName(goodsDyn.getString("materialname"));
        goodsInfo.setSupplierPhone(goodsDyn.getString("supplierphone"));
        goodsInfo.setSpuNumber(goodsDyn.getString("spunumber"));
        goodsInfo.setCreateTime(goodsDyn.getDate("createtime"));
        goodsInfo.setSaleStatus(goodsDyn.getString("salestatus"));
        goodsInfo.setVideoLocation(goodsDyn.getBoolean("videolocation"));
        return goodsInfo;
    }

    private static Map<Long, DynamicObject> getGoodsId2ProdPoolDyn(DynamicObjectCollection prodPoolDyns) {
        Map<Long, DynamicObject> res = new HashMap<>(prodPoolDyns.size());
        for (DynamicObject prodPoolDyn : prodPoolDyns) {
            res.put(prodPoolDyn.getLong("id"), prodPoolDyn);

        }
        return res;
    }

    /**
     * Resolves a product pool id for each parameter. Goods ids may first be looked up from SKUs
     * among self-source goods; then one MalProdPool per parameter, carrying goods, org and
     * address, is sent to MalProdPoolUtil and the results are matched back.
     */
    private void addProdPoolIdInfoForInitParams(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        List<Long> goodsIds = new ArrayList<>(malMatGoodsInitParams.size());
        List<String> goodsNumbers = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            if (malMatGoodsInitParam.getGoodsId() != null && malMatGoodsInitParam.getGoodsId() != 0) {
                goodsIds.add(malMatGoodsInitParam.getGoodsId());
            }
            if (StringUtils.isNotEmpty(malMatGoodsInitParam.getSku())) {
                goodsNumbers.add(malMatGoodsInitParam.getSku());
            }
        }

        // The SKU lookup runs only when no parameter carries a goods id; in a mixed list the
        // SKU-only parameters keep no goods id. Several parameters with the same SKU all receive
        // the same id.
        if (goodsIds.isEmpty()) {
            QFilter goodsFilter = new QFilter("number", "in", goodsNumbers).and("source", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal());
            Map<Object, DynamicObject> id2GoodsDynMap = BusinessDataServiceHelper.loadFromCache("pbd_goods", new QFilter[]{goodsFilter});
            for (DynamicObject goodsDyn : id2GoodsDynMap.values()) {
                for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
                    if (StringUtils.equals(malMatGoodsInitParam.getSku(), goodsDyn.getString("number"))) {
                        malMatGoodsInitParam.setGoodsId(goodsDyn.getLong("id"));
                    }
                }
            }
        }

        List<MalProdPool> malProdPools = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalProdPool malProdPool = new MalProdPool();
            malProdPool.setGoodsId(malMatGoodsInitParam.getGoodsId());
            malProdPool.setOrgId(malMatGoodsInitParam.getOrgId());
            malProdPool.setAddress(malMatGoodsInitParam.getAddressLongId());
            malProdPools.add(malProdPool);
        }
        List<MalProdPool> newMalProdPools = MalProdPoolUtil.getProdPoolIdByGoodsIdAndDimensionsWithSoldStatus(malProdPools);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            for (MalProdPool newMalProdPool : newMalProdPools) {
                // A result is matched by equal goods id, address long id and org id; the first
                // match wins, and a parameter with no match keeps its previous pool id.
                if (newMalProdPool.getGoodsId().equals(malMatGoodsInitParam.getGoodsId()) &&
                        newMalProdPool.getAddress().equals(malMatGoodsInitParam.getAddressLongId()) &&
                        newMalProdPool.getOrgId().equals(malMatGoodsInitParam.getOrgId())) {
                    malMatGoodsInitParam.setProdPoolId(newMalProdPool.getProdPoolId());
                    break;
                }
            }
        }
    }

    /**
     * Loads the goods rows for the parameters' pools, letting pool prices and status override the
     * goods values, and fills in product master rows for goods that had no usable pool row.
     */
    private static DynamicObjectCollection getProdPoolsDyns(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        List<Long> goodsIds = new ArrayList<>(malMatGoodsInitParams.size());
        List<String> goodsNumbers = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            if (malMatGoodsInitParam.getGoodsId() != null && malMatGoodsInitParam.getGoodsId() != 0) {
                goodsIds.add(malMatGoodsInitParam.getGoodsId());
            }
            if (StringUtils.isNotEmpty(malMatGoodsInitParam.getSku())) {
                goodsNumbers.add(malMatGoodsInitParam.getSku());
            }
        }

        // With neither goods ids nor SKUs there is nothing to look up, so an empty collection is
        // returned without a query; past this check goodsNumbers is not read again.
        if (goodsIds.isEmpty() && goodsNumbers.isEmpty()) {
            return new DynamicObjectCollection();
        }

        // The query filters on the pool ids written by addProdPoolIdInfoForInitParams, not on
        // goods ids.
        List<Long> prodPoolIds = malMatGoodsInitParams.stream().map(MalMatGoodsInitParam::getProdPoolId).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", prodPoolIds);

        // Goods ids that end with no kept pool row remain in this set and are loaded from product
        // master data below.
        Set<Long> unQueryGoodsIds = new HashSet<>(goodsIds.size());
        unQueryGoodsIds.addAll(goodsIds);
        // Goods columns are aliased to the short names convertProdManageToGoodsInfo reads, while
        // the pool's own price, tax price and mall status come back as poolprice, pooltaxprice and
        // poolmallstatus so they can override the goods values.
        String selectFields = "goods.id id,goods.number number,goods.thumbnail thumbnail,goods.name name,goods.description description," +
                "goods.model model,goods.remark remark,goods.source source,goods.supplier supplier,goods.supplier.id supplier.id,goods.supplier.name supplier.name,goods.supplier.mallstatus supplier.mallstatus," +
                "goods.unit unit,goods.taxrate taxrate,goods.curr curr,goods.price price,goods.taxprice taxprice,price poolprice,mallstatus poolmallstatus,taxprice pooltaxprice,goods.shopprice shopprice,goods.mallstatus mallstatus," +
                "goods.brand brand,goods.brand.name brandname,goods.brand.number brandnumber,goods.createtime createtime," +
                "goods.picture1 picture1,goods.picture2 picture2,goods.picture3 picture3,goods.picture4 picture4," +
                "goods.category.number category.number,goods.category.name  category.name,goods.category.id category.id," +
                "centralpurtype,goods.content_tag content_tag," +
                "goods.content content,goods.guarantee guarantee," +
                "goods.packinglist packinglist,salestatus," +
                "minorderqty,leadtime," +
                "protocol.id," +
                "goods.spunumber spunumber," +
                "goods.specification_tag specification_tag," +
                "goods.prodmatmapping.materielfield.id materialid,goods.prodmatmapping.materielfield.name materialname, goods.supplier.bizpartner_phone supplierphone," +
                "goods.videolocation videolocation,goods.barcode barcode,id poolid";

        DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
                selectFields, filter.toArray());
        DynamicObjectCollection infoCols = new DynamicObjectCollection();
        // Goods ids, taken from the id column, that have at least one sold pool row.
        Set<Long> prodIds = new HashSet<>(1024);
        for (DynamicObject info : prodPools) {
            if (MallStatusEnum.SOLD.getVal().equals(info.getString("poolmallstatus"))) {
                prodIds.add(info.getLong("id"));
            }
        }
        for (DynamicObject info : prodPools) {
            // A sold row takes the pool tax price as both taxprice and shopprice and the pool
            // price as price. An unsold row is dropped when its goods also has a sold row and kept
            // otherwise; for example goods 7 with one sold and one unsold row keeps only the sold
            // one, while goods 8 with only an unsold row keeps that row.
            if (MallStatusEnum.SOLD.getVal().equals(info.getString("poolmallstatus"))) {
                info.set("taxprice", info.getBigDecimal("pooltaxprice"));
                info.set("price", info.getBigDecimal("poolprice"));
                info.set("shopprice", info.getBigDecimal("pooltaxprice"));
            } else {
                if (prodIds.contains(info.getLong("id"))) {
                    continue;
                }
            }
            // Each kept row takes the pool's mall status and sale status A.
            info.set("mallstatus", info.getString("poolmallstatus"));
            info.set("salestatus", "A");
            infoCols.add(info);
            unQueryGoodsIds.remove(info.getLong("id"));
        }
        // Goods with no kept pool row are read from pmm_prodmanage and marked with sale status B,
        // replacing the salestatus value that query selects.
        if (!unQueryGoodsIds.isEmpty()) {
            DynamicObjectCollection goodsDyns = getGoodsDyns(new ArrayList<>(unQueryGoodsIds));
            for (DynamicObject goodsDyn : goodsDyns) {
                goodsDyn.set("salestatus", "B");
            }
            infoCols.addAll(goodsDyns);
        }

        return infoCols;
    }

    /**
     * Reads product master rows with the same column names as the pool query, reaching pool,
     * protocol and sale status through the protocol entry link.
     */
    private static DynamicObjectCollection getGoodsDyns(List<Long> goodsIds) {
        String selectFields = "id,number,thumbnail,name,description,model,remark,source,supplier,supplier.id,supplier.name,supplier.mallstatus,unit,taxrate,curr,price,taxprice,shopprice,mallstatus," +
                "brand,brand.name brandname,brand.number brandnumber,createtime," +
                "picture1,picture2,picture3,picture4," +
                "category.number,category.name,category.id," +
                "centralpurtype,specification_tag,content_tag,content,guarantee," +
                "packinglist,protocolentry.prodpool.minorderqty minorderqty,protocolentry.prodpool.leadtime leadtime,protocolentry.protocol.id protocol.id,spunumber," +
                "prodmatmapping.materielfield.id materialid,prodmatmapping.materielfield.name materialname," +
                "supplier.bizpartner_phone supplierphone,barcode,protocolentry.prodpool.id poolid,protocolentry.prodpool.salestatus salestatus,videolocation";
        QFilter filter = new QFilter("id", "in", goodsIds);
        return QueryServiceHelper.query("pmm_prodmanage", selectFields, new QFilter[]{filter});
    }


    @Override
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        // Pool ids are resolved only when the first parameter lacks one, so a list is handled as
        // either all resolved or all unresolved.
        if (!malMatGoodsInitParams.isEmpty() && malMatGoodsInitParams.get(0).getProdPoolId() == null) {
            // add prodPoolId info for initParams
            addProdPoolIdInfoForInitParams(malMatGoodsInitParams);
        }
        // 取商城现价
        List<MalProdPool> malProdPools = new ArrayList<>(malMatGoodsInitParams.size());
        malMatGoodsInitParams.forEach(malMatGoodsInitParam -> {
            // Only self-platform parameters are priced; others get no entry in the result.
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                MalProdPool malProdPool = new MalProdPool();
                malProdPool.setGoodsId(malMatGoodsInitParam.getGoodsId());
                malProdPool.setOrgId(malMatGoodsInitParam.getOrgId());
                malProdPool.setQty(malMatGoodsInitParam.getQty());
                malProdPool.setProtocolId(malMatGoodsInitParam.getProtocolId());
                malProdPool.setProdPoolId(malMatGoodsInitParam.getProdPoolId());
                malProdPool.setAddress(malMatGoodsInitParam.getAddressLongId());
                malProdPools.add(malProdPool);
            }
        });
        if (!malProdPools.isEmpty()) {
            return selfPriceFromProdPool(malProdPools);
        }
        return new HashMap<>();
    }

    private static Map<Long, MalPrice> selfPriceFromProdPool(List<MalProdPool> malProdPools) {
        return selfLadderPrice(malProdPools);
    }

    /**
     * Calls the pmm price query service with all pool entries and turns its per-goods map of price
     * fields into MalPrice objects keyed by goods id.
     */
    private static Map<Long, MalPrice> selfLadderPrice(List<MalProdPool> malProdPools) {
        Map<Long, Map<String, Object>> prodPools = (Map<Long, Map<String, Object>>) DispatchServiceHelper.invokeBizService("scm",
                "pmm", "PmmProdPoolPriceQueryService", "getProdPoolPriceMap", new Object[]{malProdPools});
        Map<Long, MalPrice> res = new HashMap<>(prodPools.size());
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();
        prodPools.forEach((goodsId, priceInfo) -> {
            // The rate comes from the linked tax rate record, but when the tax rate id is 0 the
            // plain taxrate field is used, and a missing rate becomes zero. The taxrateid value is
            // unboxed as a long, so the service must supply it.
            BigDecimal taxrate = getPriceValue(priceInfo, "taxrateid.taxrate");
            if ((long) priceInfo.get("taxrateid") == 0) {
                taxrate = getPriceValue(priceInfo, "taxrate");
            }
            if (taxrate == null) {
                taxrate = BigDecimal.ZERO;
            }
            // stripTrailingZeros normalises the scale before the id lookup, so 13.00 and 13 give
            // the same key; a rate not found in the map gets id 0.
            MalPrice malPrice = new MalPrice(String.valueOf(goodsId),
                    getPriceValue(priceInfo, "taxprice"), getPriceValue(priceInfo, "price"), getPriceValue(priceInfo, "shopprice"),
                    taxrate, taxrate2TaxrateIdMap.getOrDefault(taxrate.stripTrailingZeros(), 0L), null);
            // Each price takes the org of the first pool entry, so all prices in one batch carry
            // the same org.
            malPrice.setOrgId(malProdPools.get(0).getOrgId());
            malPrice.setLadderPriceRange(getPriceValue(priceInfo, "ladderPriceRange"));
            // A missing ladder collection becomes an empty list, so this method never stores null
            // ladder infos.
            if (null != priceInfo.get("ladderPriceCol")) {
                malPrice.setLadderPriceInfos(getPriceValue(priceInfo, "ladderPriceCol"));
            } else {
                malPrice.setLadderPriceInfos(new ArrayList<>());
            }
            res.put(goodsId, malPrice);
        });
        return res;
    }

    // typed read of a value from the price info returned by the prod pool price service
    @SuppressWarnings("unchecked")
    private static <T> T getPriceValue(Map<String, Object> priceInfo, String key) {
        return (T) priceInfo.get(key);
    }

    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        List<Long> selfGoodsIds = new ArrayList<>(malMatGoodsInitParams.size());
        // Takes goods ids of parameters whose platform is non-empty and equals the self platform;
        // null or zero ids are filtered later in getSelfStockInfo.
        for (MalMatGoodsInitParam goodsIdInitParam : malMatGoodsInitParams) {
            if (kd.bos.util.StringUtils.isNotEmpty(goodsIdInitParam.getPlatform())) {
                if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsIdInitParam.getPlatform())) {
                    selfGoodsIds.add(goodsIdInitParam.getGoodsId());
                }
            }
        }
        return getSelfStockInfo(selfGoodsIds);
    }

    @Override
    public List<MalSimilarGoods> getMalSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        // The list is computed once and stored on the goods info; an empty stored list is rebuilt
        // on the next call.
        if (ObjectUtils.isEmpty(malGoodsInfo.getMalSimilarGoodsList())) {
            malGoodsInfo.setMalSimilarGoodsList(this.getSelfSimilarGoodsList(malGoodsInfo));
        }
        return malGoodsInfo.getMalSimilarGoodsList();
    }


    /**
     * Asks the pmm inventory service about the given goods and keys each result by goods id; null
     * or zero ids are skipped, and an empty id list avoids the call.
     */
    private static Map<Long, MalStock> getSelfStockInfo(List<Long> selfGoodsIds) {
        Map<Long, MalStock> res = new HashMap<>(selfGoodsIds.size());
        List<GoodsInventoryHandleSku> skuList = new ArrayList<>(selfGoodsIds.size());
        for (Long goodsId : selfGoodsIds) {
            if (goodsId != null && goodsId != 0) {
                GoodsInventoryHandleSku sku = new GoodsInventoryHandleSku();
                sku.setGoodsId(goodsId);
                skuList.add(sku);
            }
        }
        if (!skuList.isEmpty()) {
            List<GoodsInventory> goodsInventories = (List<GoodsInventory>) DispatchServiceHelper.invokeBizService("scm",
                    "pmm", "IPmmGoodsInventoryService", "queryGoodsInventory", new Object[]{skuList});
            for (GoodsInventory goodsInventory : goodsInventories) {
                StockInfo selfStock = new StockInfo();
                selfStock.setGoodsId(String.valueOf(goodsInventory.getGoodsId()));
                // Limited stock shows the available quantity in plain notation with trailing zeros
                // removed, e.g. 100.00 gives 100 and not 1E+2; unlimited stock gets an empty
                // description.
                if (!goodsInventory.isUnlimited()) {
                    selfStock.setStockStateDesc(goodsInventory.getAvailableQty().stripTrailingZeros().toPlainString());
                } else {
                    selfStock.setStockStateDesc("");
                }
                res.put(goodsInventory.getGoodsId(), new MalStock(selfStock));
            }
        }
        return res;
    }

    private List<MalSimilarGoods> getSelfSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        // Similar goods are the SKUs of the enabled SPU with status B whose number equals this
        // goods' SPU number, keeping only SKU mapping entries with confirm status B.
        QFilter filter = new QFilter("number", "=", malGoodsInfo.getSpuNumber()).and("enable", "=", "1").and(new QFilter("status", "=", "B")).and("spuskumapentry.confirmstatus", "=", "B");
        return getMalSimilarGoodsListByFilter(malGoodsInfo, filter);
    }

    /**
     * Groups the flattened SPU rows into one MalSimilarGoods per sale attribute, each holding one
     * MalSaleAttr per attribute value with the SKU ids that carry that value. Rows arrive sorted
     * by attribute name and then value name.
     */
    private List<MalSimilarGoods> getMalSimilarGoodsListByFilter(MalGoodsInfo malGoodsInfo, QFilter filter) {
        String selectFields = "spuskumapentry.spuatrdetailentry.saleprodattributeid.id," +
                "spuskumapentry.spuatrdetailentry.saleprodattributeid.prodattributegroup.name," +
                "spuskumapentry.spuatrdetailentry.saleprodattributeid.name," +
                "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id," +
                "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name," +
                "spuskumapentry.goods.id,spuskumapentry.goods.number,saleattributeentry.saleprodattribute.id,saleattributeentry.seq," +
                "saleattributeentry.saleatrvalueentry.saleprodattributevalue.id,saleattributeentry.saleatrvalueentry.seq";
        DynamicObjectCollection spuInfoDynCol = QueryServiceHelper.query("pmm_spu", selectFields, new QFilter[]{filter},
                "spuskumapentry.spuatrdetailentry.saleprodattributeid.name,spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name");

        Map<Long, MalSimilarGoods> attrId2MalSimilarGoodsMap = new LinkedHashMap<>(spuInfoDynCol.size());
        Map<Long, MalSaleAttr> attrValueId2MalSaleAttrMap = new HashMap<>(spuInfoDynCol.size());
        // Incremented only when a new attribute appears, so the first attribute seen gets dim 1
        // and the second gets dim 2.
        int dim = 1;
        // Sequence numbers from the SPU's sale attribute entries, keyed by attribute id and by
        // value id; they fill row by row, so lookups below see only what earlier or current rows
        // supplied, and later rows overwrite them.
        Map<Long, Integer> attrSeqMap = new HashMap<>(spuInfoDynCol.size());
        Map<Long, Integer> attrValueSeqMap = new HashMap<>(spuInfoDynCol.size());
        for (DynamicObject spuInfoDyn : spuInfoDynCol) {
            attrSeqMap.put(spuInfoDyn.getLong("saleattributeentry.saleprodattribute.id"), spuInfoDyn.getInt("saleattributeentry.seq"));
            attrValueSeqMap.put(spuInfoDyn.getLong("saleattributeentry.saleatrvalueentry.saleprodattributevalue.id"), spuInfoDyn.getInt("saleattributeentry.saleatrvalueentry.seq"));
            MalSimilarGoods malSimilarGoods = attrId2MalSimilarGoodsMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"));
            if (malSimilarGoods == null) {
                malSimilarGoods = new MalSimilarGoods();
                List<MalSaleAttr> malSaleAttrs = new ArrayList<>();
                SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                saleAttrInfo.setSaleValue(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name"));
                Set<Object> skuIds = new HashSet<>(spuInfoDynCol.size());
                skuIds.add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                saleAttrInfo.setSkuIds(skuIds);
                MalSaleAttr malSaleAttr = new MalSaleAttr(saleAttrInfo);
                // The value whose SKU is the goods being viewed is marked selected, and its
                // attribute records this goods' number as the selected SKU.
                if (malGoodsInfo.getProductId().equals(spuInfoDyn.getString("spuskumapentry.goods.id"))) {
                    malSimilarGoods.setSelectedSku(malGoodsInfo.getProductNumber());
                    malSaleAttr.setSelected(true);
                }
                malSaleAttrs.add(malSaleAttr);
                malSimilarGoods.setDim(dim++);
                malSimilarGoods.setSaleName(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributeid.name"));
                malSimilarGoods.setSaleGroupName(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributeid.prodattributegroup.name"));
                malSimilarGoods.setMalSaleAttrs(malSaleAttrs);
                attrId2MalSimilarGoodsMap.put(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"), malSimilarGoods);
                attrValueId2MalSaleAttrMap.put(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"), malSaleAttr);
            } else {
                // Value ids key one shared map across all attributes; a known value only gains the
                // row's SKU id, and since skuIds is a set, repeated rows add nothing.
                MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
                if (malSaleAttr == null) {
                    SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                    saleAttrInfo.setSaleValue(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name"));
                    Set<Object> skuIds = new HashSet<>(spuInfoDynCol.size());
                    skuIds.add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                    saleAttrInfo.setSkuIds(skuIds);
                    malSaleAttr = new MalSaleAttr(saleAttrInfo);
                    malSimilarGoods.getMalSaleAttrs().add(malSaleAttr);
                    attrValueId2MalSaleAttrMap.put(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"), malSaleAttr);
                } else {
                    malSaleAttr.getSkuIds().add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                }
                if (malGoodsInfo.getProductId().equals(spuInfoDyn.getString("spuskumapentry.goods.id"))) {
                    malSimilarGoods.setSelectedSku(malGoodsInfo.getProductNumber());
                    malSaleAttr.setSelected(true);
                }
            }
            Integer attrSeq = attrSeqMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"));
            if (attrSeq != null) {
                malSimilarGoods.setSeq(attrSeq);
            }
            Integer attrValueSeq = attrValueSeqMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
            if (attrValueSeq != null) {
                // The value is always in the map here, because one of the branches above found it
                // or put it under this id.
                MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
                malSaleAttr.setSeq(attrValueSeq);
            }
        }
        // Attributes leave the map in first-seen order and are then reordered by sequence.
        List<MalSimilarGoods> malSimilarGoods = new ArrayList<>(attrId2MalSimilarGoodsMap.values());
        sortMalSimilarGoodsByAttrSeq(malSimilarGoods);
        return malSimilarGoods;
    }

    private void sortMalSimilarGoodsByAttrSeq(List<MalSimilarGoods> malSimilarGoods) {
        // Attributes are sorted by their sequence and each attribute's values by theirs; List.sort
        // is stable, so equal sequences keep first-seen order.
        malSimilarGoods.sort(Comparator.comparingInt(MalSimilarGoods::getSeq));
        for (MalSimilarGoods malSimilarGood : malSimilarGoods) {
            List<MalSaleAttr> malSaleAttrs = malSimilarGood.getMalSaleAttrs();
            malSaleAttrs.sort(Comparator.comparingInt(MalSaleAttr::getSeq));
        }
    }

    /**
     * Renders the attribute map as HTML: one block per group key, headed by the group name from
     * pmm_prodattributegroup, then one row per attribute key with its name from pmm_prodattribute
     * and the first of its values. Keys must be numeric ids because they are parsed with
     * Long.valueOf, and each group and each attribute costs one query.
     */
    private String getSpecification(MalGoodsInfo malGoodsInfo) {
        StringBuilder sb = new StringBuilder();
        Map<Object, Map<Object, Object>> attributeMap = malGoodsInfo.getAttributeMap();
        String prefix = "<div style = 'padding: 12px 0;line-height: 220%;color: #999;font-size: 12px;border-bottom: 1px solid #eee;display: block;clear: both;'><h3 style = 'font-weight: 400;width: 110px;text-align: right;float: left;font-size: 12px;width: 110px;'>";
        String prefix0 = "</h3>";

        for (Map.Entry<Object, Map<Object, Object>> entry : attributeMap.entrySet()) {
            String groupKey = String.valueOf(entry.getKey());
            Map<Object, Object> valueMap = entry.getValue();
            QFilter filter = new QFilter("id", "=", Long.valueOf(groupKey));
            DynamicObject groupDyo = QueryServiceHelper.queryOne("pmm_prodattributegroup", "name", new QFilter[]{filter});
            if (Objects.nonNull(groupDyo)) {
                sb.append(prefix).append(groupDyo.getString("name")).append(prefix0);
            } else {
                // A group id with no record still gets an empty heading, so its rows stay inside a
                // block.
                sb.append(prefix).append(prefix0);
            }

            String prefix1 = "<dl style='margin-left: 110px;'>" +
                    "<dl style='margin:0;'>" +
                    "<dt style = 'width: 160px;float: left;text-align: right;padding-right: 30px;'>";
            String prefix2 = "</dt>" +
                    "<dd style = 'margin-left: 210px;display: block;margin-inline-start: 40px;'>";
            String prefix3 = "</dd>" +
                    "</dl>" +
                    "</dl>";
            for (Map.Entry<Object, Object> entryObj : valueMap.entrySet()) {
                String key = String.valueOf(entryObj.getKey());
                QFilter idfilter = new QFilter("id", "=", Long.valueOf(key));
                DynamicObject prodAttributeDyo = QueryServiceHelper.queryOne("pmm_prodattribute", "name,prodattributename.name newname",
                        new QFilter[]{idfilter});
                // Attributes with no record produce no row at all.
                if (Objects.nonNull(prodAttributeDyo)) {
                    List<String> valueList = (List<String>) entryObj.getValue();
                    // Only the first value is shown; it is HTML-escaped, while group and attribute
                    // names are inserted as stored.
                    String atrVal = StringEscapeUtils.escapeHtml(valueList.get(0));
                    sb.append(prefix1).append(prodAttributeDyo.getString("newname"))
                            .append(prefix2).append(atrVal).append(prefix3);
                }
            }
            sb.append("</div>");
        }
        // The specification already on the info, which is the goods row's specification_tag when
        // built by convertProdManageToGoodsInfo, is appended after the generated blocks.
        if (Objects.nonNull(malGoodsInfo.getSpecification())) {
            sb.append(malGoodsInfo.getSpecification());
        }
        return sb.toString();
    }

    @Override
    public String getEcSyncServiceFlowNumber() {
        return "";
    }
}

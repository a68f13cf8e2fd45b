/*
 * Keeps the current user's shopping cart and "often buy" list in step with the mall, and builds
 * the views shown from them. Add requests run in a fixed order: build goods-init params from the
 * request, load goods through MalGoods.batchInstance, check them through
 * MalPlaceOrderService.validateGoods, sync non-self-platform goods, then update, insert or delete
 * mal_shopcartbill rows for the current user. Cart reads and the often-buy list go the other way:
 * they load stored rows, turn them back into MalGoods, and copy each loaded goods into a view
 * object. Every cart query and write is scoped by the current user and, where the org matters, by
 * the request's org id, with org 0 marking a row shared across orgs. The often-buy list is a
 * single mal_purscheme record per user, found by a number equal to the user id.
 */
package kd.scm.mal.business.shopcart.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateParam;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.CartGroupGoodsVo;
import kd.scm.mal.business.shopcart.vo.CartGroupItemVo;
import kd.scm.mal.business.shopcart.vo.CartGroupQueryDTO;
import kd.scm.mal.business.shopcart.vo.CartGroupQueryResult;
import kd.scm.mal.business.shopcart.vo.CartGroupTypeEnum;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCarResultVO;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalOftenBuyItemVo;
import kd.scm.mal.business.shopcart.vo.MalOftenBuyVo;
import kd.scm.mal.business.shopcart.vo.MalSupplierToCartItemsVo;
import kd.scm.mal.common.addcart.MalAddToCartService;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsSaleDimension;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.malcore.domain.MalAdminDivisionInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 购物车相关接口的默认实现类
 * @see MalShopCartService
 * */
@SdkPublic
public class MalShopCartServiceImpl implements MalShopCartService {

    /**
     * Shared logger; only deleteCartItems, addToOftenBuy and deleteFromOftenBuy write to it.
     */
    private static final Log log = LogFactory.getLog(MalShopCartServiceImpl.class.getName());

    /**
     * Wraps one goods into a one-element list and runs batchAddToCart, so the same quantity check,
     * validation and merge rules apply. The goods number is an empty string and no division info
     * is set, so the address id passed on is empty.
     */
    @Override
    public void addToCart(Long goodsId, String platform, BigDecimal qty) {
        List<MalAddCartParam> malAddCartParams = new ArrayList<>(2);
        MalAddCartParam malAddCartParam = new MalAddCartParam();
        malAddCartParam.setPlatform(platform);
        malAddCartParam.setGoodsNumber("");
        malAddCartParam.setGoodsId(goodsId);
        malAddCartParam.setQty(qty);
        malAddCartParams.add(malAddCartParam);
        batchAddToCart(malAddCartParams);
    }

    @Override
    public void batchAddToCart(List<MalAddCartParam> malAddCartParams) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(malAddCartParams.size());
        // The capacity is four times the request count. Because the key is the goods id, a later
        // request for the same goods replaces an earlier one here, while both still reach
        // malMatGoodsInitParams.
        Map<Long, MalAddCartParam> goodsId2AddCartParamMap = new HashMap<>(malAddCartParams.size() << 2);
        // Read once, so every init param in this batch carries the same org even though the
        // validation params below re-read it.
        long currentOrgId = RequestContext.get().getOrgId();
        List<Long> ecGoodsIds = new ArrayList<>(malAddCartParams.size());

        HashMap<Long,MalAdminDivisionInfo> goodsIdAndAdminDivision = new HashMap<>(malAddCartParams.size());
        for (MalAddCartParam malAddCartParam : malAddCartParams) {

            // The first non-positive quantity aborts the whole batch before any goods are loaded,
            // so nothing is saved. A quantity of 0 or -1 both stop here.
            if (malAddCartParam.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                throw new KDBizException(ResManager.loadKDString("加入购物车的商品数量应大于0。","MalShopCartServiceImpl_0", "scm-mal-business"));
            }

            // Goods from any platform other than the self platform are collected so they can be
            // copied into the mall goods table after validation.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malAddCartParam.getPlatform())) {
                ecGoodsIds.add(malAddCartParam.getGoodsId());
            }

            goodsId2AddCartParamMap.put(malAddCartParam.getGoodsId(), malAddCartParam);

            // The address id is the admin division id as text, or an empty string when the request
            // has no division info.
            String addressId = malAddCartParam.getDivisionInfo() != null? String.valueOf(malAddCartParam.getDivisionInfo().getAdminDivisionId()) : "";


            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParamWithSku(malAddCartParam.getGoodsId(),
                    malAddCartParam.getGoodsNumber(), malAddCartParam.getPlatform(), malAddCartParam.getQty(), addressId, currentOrgId));

            // Keeps the division info by goods id so that each validation param can later be
            // matched to the region its request asked for.
            goodsIdAndAdminDivision.put(malAddCartParam.getGoodsId(),malAddCartParam.getDivisionInfo());
        }

        MalPlaceOrderValidateOption malPlaceOrderValidateOption = new MalPlaceOrderValidateOption();

        // Goods that fail to initialise are absent from this map, so the loop below never
        // validates them and afterBatchAddToCart never writes them.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, false, false);

        List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams = new ArrayList<>(malGoodsMap.size());

        for (Map.Entry<Long, MalGoods> entry : malGoodsMap.entrySet()){

            MalPlaceOrderValidateParam malPlaceOrderValidateParam = new MalPlaceOrderValidateParam();
            malPlaceOrderValidateParam.setGoodsId(entry.getKey());
            malPlaceOrderValidateParam.setMalGoods(entry.getValue());
            // The org is read from the request context again for each goods, so all params share
            // the org of the current request.
            malPlaceOrderValidateParam.setOrgId(RequestContext.get().getOrgId());
            malPlaceOrderValidateParam.setMalAdminDivisionInfo((goodsIdAndAdminDivision.get(entry.getKey())));
            malPlaceOrderValidateParams.add(malPlaceOrderValidateParam);

        }



        // Runs the same goods checks as placing an order: mall status, price, stock, minimum order
        // quantity and org saleability. These checks happen before anything is written.
        MalPlaceOrderValidateResult validateResult = MalBusinessFactory.serviceOf(MalPlaceOrderService.class)
                .validateGoods(malPlaceOrderValidateParams, malPlaceOrderValidateOption);

        // All error messages are joined into one exception, each separated by ";" and a line
        // break. For example, messages "A" and "B" become "A;" then "B" on the next line. The
        // whole batch is rejected, so either every goods is written or none.
        if (!validateResult.getErrorInfos().isEmpty()) {
            throw new KDBizException(String.join(";" + System.lineSeparator(), validateResult.getErrorInfos()));
        }

        // Only reached when validation found no errors.
        afterBatchAddToCart(ecGoodsIds, malGoodsMap, goodsId2AddCartParamMap);
    }

    /**
     * 完成添加购物车后的具体操作
     *
     * @param ecGoodsIds 从外部平台获取到的要添加到商城表的商品id
     * @param malGoodsMap 从外部平台获取到的商品信息
     * @param goodsId2AddCartParamMap 商品ID到添加购物车时参数的map
     *
     * */
    private void afterBatchAddToCart(List<Long> ecGoodsIds, Map<Long, MalGoods> malGoodsMap,
                                     Map<Long, MalAddCartParam> goodsId2AddCartParamMap) {
        // Compared against each existing cart row's org to decide whether to merge into that row
        // or replace it.
        long currentOrgId = RequestContext.get().getOrgId();

        // 将ecGoodsIds列表的商品保存到商城商品表中
        MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(ecGoodsIds));

        // No org filter is used here, so rows the user created under any org are loaded and sorted
        // into merge, delete or keep below.
        QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        QFilter goodsFilter = new QFilter("goods", "in", malGoodsMap.keySet());

        DynamicObject[] shopCarts = BusinessDataServiceHelper.load("mal_shopcartbill",
                "id,goods.id,org.id,qty,taxamount,goodsimg,goodsname,goodsdesc,goodsource,taxprice,unit.id,curr.id,supplier,price,taxrate,org",
                new QFilter[]{personFilter, goodsFilter});
        // Row ids are collected first and deleted only after both saves have run.
        Set<Long> needDeleteShopCartIdSet = new HashSet<>(shopCarts.length);
        List<DynamicObject> needUpdateShopCartDyns = new ArrayList<>(shopCarts.length);
        // Goods ids that get merged into an existing row; any goods not in this set gets a new row
        // below.
        Set<Long> existShopCartGoodsIdSet = new HashSet<>(shopCarts.length);
        for (DynamicObject shopCartDyn : shopCarts) {
            MalGoods malGoods = malGoodsMap.get(shopCartDyn.getLong("goods.id"));

            // 有些购物车里的数据存在，但其商品的状态可能已不是上架状态
            if (malGoods == null) {
                continue;
            }

            Long orgId = shopCartDyn.getLong("org.id");
            MalAddCartParam malAddCartParam = goodsId2AddCartParamMap.get(malGoods.getId());

            /*
             * 若购物车里的某条数据的所属组织不是当前的组织，且该商品对于当前组织可售，说明用户之前在另一个组织加入了购物车，直接删除原来的记录
             * 若购物车里的某条数据的所属组织是当前的组织，则把这个待加入的购物车项的数量加入到原有项中即可。
             */
            if (orgId == 0L || orgId.equals(currentOrgId)) {
                // A row with org 0 was stored as shared, so it is merged just like a row of the
                // current org. The quantity is added to what is already in the cart, and the other
                // fields are refreshed from the latest goods data.
                needUpdateShopCartDyns.add(updateShopCartDyn(shopCartDyn, malGoods, malAddCartParam));
                existShopCartGoodsIdSet.add(shopCartDyn.getLong("goods.id"));
            } else {
                // For a goods that is not visible, the other org's row is left alone. Since its
                // goods id is not added to existShopCartGoodsIdSet, a second row for the current
                // org is still created below.
                if (malGoods.isGoodsVisible()) {
                    needDeleteShopCartIdSet.add(shopCartDyn.getLong("id"));
                }
            }
        }

        // Sized for the worst case, where every loaded goods needs a new row.
        List<DynamicObject> newShopCartDyns = new ArrayList<>(malGoodsMap.size());

        // 将购物车里没有的商品创建出来
        for (MalGoods malGoods : malGoodsMap.values()) {
            // 如果该商品对当前组织可售，但购物车里的没有该商品的信息，则创建一个新的
            if (!existShopCartGoodsIdSet.contains(malGoods.getId())) {
                // The param is looked up by goods id, so when a request repeats a goods id, the
                // quantity comes from the last request for it.
                newShopCartDyns.add(createNewShopCartDyn(malGoods, goodsId2AddCartParamMap.get(malGoods.getId())));
            }
        }

        // The same option is passed to both saves below; its two variables are set as text values.
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", "false");
        option.setVariableValue("ishasright", String.valueOf(true));
        // Merged rows are saved first, then new rows. Each save's OperationResult goes to
        // CommonUtil.check before the next step runs.
        if (!needUpdateShopCartDyns.isEmpty()) {
            CommonUtil.check(OperationServiceHelper
                    .executeOperate("save", "mal_shopcartbill", needUpdateShopCartDyns.toArray(new DynamicObject[0]), option));
        }

        if (!newShopCartDyns.isEmpty()) {
            CommonUtil.check(OperationServiceHelper
                    .executeOperate("save", "mal_shopcartbill", newShopCartDyns.toArray(new DynamicObject[0]), option));
        }

        // Rows left from another org are removed last, by primary key, after the replacement rows
        // have been saved.
        if (!needDeleteShopCartIdSet.isEmpty()) {
            DeleteServiceHelper.delete("mal_shopcartbill",
                    new QFilter[]{new QFilter("id", "in", needDeleteShopCartIdSet)});
        }
    }

    /**
     * 创建一条新的购物车信息
     * */
    private DynamicObject createNewShopCartDyn(MalGoods malGoods, MalAddCartParam malAddCartParam) {
        // Builds a row for the current user with the goods' latest price data. The bill date is
        // set to the time of the add.
        DynamicObject shopCartDyn = BusinessDataServiceHelper.newDynamicObject("mal_shopcartbill");
        shopCartDyn.set("qty", malAddCartParam.getQty());
        shopCartDyn.set("goods", malGoods.getProductId());
        shopCartDyn.set("goodsimg", malGoods.getThumbnail());
        shopCartDyn.set("goodsname", malGoods.getProductName());
        shopCartDyn.set("goodsdesc", malGoods.getProductModel());
        shopCartDyn.set("goodsource", malGoods.getProductSource());
        shopCartDyn.set("taxprice", malGoods.getTaxPrice());
        shopCartDyn.set("unit_id", malGoods.getProductUnitID());
        // The amount is the tax-inclusive unit price times the requested quantity. For example, a
        // price of 12.50 and a quantity of 3 give 37.50.
        shopCartDyn.set("taxamount", malGoods.getTaxPrice().multiply(shopCartDyn.getBigDecimal("qty")));
        shopCartDyn.set("curr_id", malGoods.getCurrency());
        shopCartDyn.set("supplier", malGoods.getSupplierId());
        shopCartDyn.set("price", malGoods.getPrice());
        shopCartDyn.set("taxrate", malGoods.getTaxRate());
        shopCartDyn.set("person", RequestContext.get().getCurrUserId());
        shopCartDyn.set("billdate", new Date());
        // Visible goods get org 0, which the cart queries treat as belonging to every org. Goods
        // that are not visible are tied to the request's org.
        if(malGoods.isGoodsVisible()){
            shopCartDyn.set("org", 0L);
        }else{
            shopCartDyn.set("org", RequestContext.get().getOrgId());
        }

        return shopCartDyn;
    }

    /**
     * 更新一条购物车数据，其中，数量是原有数量加上本次添加到购物车中的数量，其它项更新为最新的项
     *
     * @param shopCartDyn 待更新的购物车数据
     * @param malGoods 该商品的最新数据
     * @param malAddCartParam 本次添加时的购物车参数
     *
     * @return shopCartDyn 更新过的购物车数据
     * */
    private DynamicObject updateShopCartDyn(DynamicObject shopCartDyn, MalGoods malGoods, MalAddCartParam malAddCartParam) {
        // The new quantity adds to what the cart already holds. For example, 2 in the cart plus 3
        // requested gives 5, and at a tax price of 12.50 the amount becomes 62.50. The amount
        // always uses the latest tax price, not the stored one.
        BigDecimal newQty = shopCartDyn.getBigDecimal("qty").add(malAddCartParam.getQty());
        shopCartDyn.set("qty", newQty);
        shopCartDyn.set("taxamount", newQty.multiply(malGoods.getTaxPrice()));
        shopCartDyn.set("goodsimg", malGoods.getThumbnail());
        shopCartDyn.set("goodsname", malGoods.getProductName());
        shopCartDyn.set("goodsdesc", malGoods.getProductModel());
        shopCartDyn.set("taxprice", malGoods.getTaxPrice());
        shopCartDyn.set("unit_id", malGoods.getProductUnitID());
        shopCartDyn.set("supplier", malGoods.getSupplierId());
        shopCartDyn.set("price", malGoods.getPrice());
        shopCartDyn.set("taxrate", malGoods.getTaxRate());
        // Same org rule as createNewShopCartDyn, so an existing row can switch between shared (org
        // 0) and org-bound when the goods' visibility changes.
        if(malGoods.isGoodsVisible()){
            shopCartDyn.set("org", 0L);
        }else{
            shopCartDyn.set("org", RequestContext.get().getOrgId());
        }
        return shopCartDyn;
    }

    @Override
    public MalCartVo getCart(Long receiptId) {
        // 如果没有传收货地址id或传的是空的地址id，则使用默认地址
        if (receiptId == null || receiptId == 0L) {
            // A null or 0 id is swapped for the id of the default receipt. getMalCartVo also falls
            // back when the given id matches no receipt.
            receiptId = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt().getReceiptId();
        }

        return getMalCartVo(receiptId);
    }

    /**
     * 获取MalCartVo对象
     *
     * @param receiptId 收货地址
     * @return 购物车数据
     * */
    private MalCartVo getMalCartVo(Long receiptId) {
        // Builds the cart in three stages: the receipt, supplier groups taken from stored rows,
        // then item details from freshly loaded goods.
        MalCartVo malCartVo = new MalCartVo();

        // 1.设置用户和收货地址
        MalReceipt malReceipt;
        // The default receipt is used when no id is given, and also when the id matches nothing.
        if(receiptId == null || receiptId == 0){
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
        } else {
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getReceiptById(receiptId);
            if(malReceipt == null){
                malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
            }
        }
        malCartVo.setMalReceipt(malReceipt);

        // 2.设置MalCartItemVo中的一般性数据
        Map<Long, MalSupplierToCartItemsVo> supplierIdToSupplierToCartItemsVoMap = new LinkedHashMap<>();
        // Supplier, goods source and quantity come from the stored row. The shown item fields come
        // from the goods loaded afterwards.
        String selectFields = "id,goods.id,goods.thumbnail,goods.number,remark,goods.name,goods.model,goodsdesc,stockqty,taxprice,qty,goods.unit.id,taxamount,goodsource,supplier.id,supplier.number,supplier.name,org";

        // Only the user's rows whose goods still has a number are read, and only those that are
        // shared (org 0) or belong to the request's org.
        QFilter qFilter = new QFilter("person.id", "=", RequestContext.get().getCurrUserId())
                .and("goods.number", "is not null", null)
                .and("org.id", "in", Arrays.asList(0L, RequestContext.get().getOrgId()));
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>();
        Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>();
        // Rows are sorted by supplier and then goods number. The LinkedHashMap therefore lists
        // suppliers in the order they first appear. try-with-resources closes the DataSet even if
        // a row fails.
        try (DataSet shopCartDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "mal_shopcartbill", selectFields, new QFilter[]{qFilter}, "supplier,goods.number asc")) {
            for (Row shopCartRow : shopCartDataSet) {
                Long supplierId = shopCartRow.getLong("supplier.id");
                MalSupplierToCartItemsVo malSupplierToCartItemsVo = supplierIdToSupplierToCartItemsVoMap.get(supplierId);
                if (malSupplierToCartItemsVo == null) {
                    malSupplierToCartItemsVo = new MalSupplierToCartItemsVo();
                    malSupplierToCartItemsVo.setSupplierId(supplierId);
                    malSupplierToCartItemsVo.setSupplierName(shopCartRow.getString("supplier.name"));
                    String platform = shopCartRow.getString("goodsource");
                    malSupplierToCartItemsVo.setPlatform(platform);
                    // A supplier group takes its platform and name from the first row of that
                    // supplier. Later rows from the same supplier don't change them.
                    malSupplierToCartItemsVo.setPlatformName(EcPlatformEnum.fromVal(platform).getName());
                }
                // Putting the same group object back on each row is harmless; the group is created
                // only once per supplier id.
                supplierIdToSupplierToCartItemsVoMap.put(supplierId, malSupplierToCartItemsVo);
                MalMatGoodsInitParam malMatGoodsInitParam = MalMatGoodsInitParam
                        .buildGeneralParam(shopCartRow.getLong("goods.id"), shopCartRow.getString("goodsource"),
                        shopCartRow.getBigDecimal("qty"), malReceipt.getAdmindivisionId(), RequestContext.get().getOrgId());
                malMatGoodsInitParams.add(malMatGoodsInitParam);
                // If the same goods appears in more than one row, the quantity from the last row
                // read wins.
                goodsIdToQtyMap.put(shopCartRow.getLong("goods.id"), shopCartRow.getBigDecimal("qty"));
            }
        }

        // Goods that fail to load are missing from the map and produce no cart item. Their
        // supplier group can still appear in the result with an empty item list.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);

        // 3. 为第2步中创建的MalSupplierToCartItemsVo添加购物车商品明细
        MalReceiptService malReceiptService = MalBusinessFactory.serviceOf(MalReceiptService.class);
        // Division info is fetched once and shared by every item's saleability check.
        MalAdminDivisionInfo adminDivisionInfo = malReceiptService.getAdminDivisionInfoByAdminDivisionId(malReceipt.getAdmindivisionLongId());
        for (MalGoods malGoods : malGoodsMap.values()) {
            String supplierId = malGoods.getSupplierId();
            // A goods without a supplier id, or whose supplier id has no group built from the
            // rows, is left out of the cart.
            if (StringUtils.isNotBlank(supplierId)) {
                MalSupplierToCartItemsVo malSupplierToCartItemsVo = supplierIdToSupplierToCartItemsVoMap.get(Long.valueOf(supplierId));
                if (malSupplierToCartItemsVo != null) {
                    // Items are added in the map's iteration order, not in the query's row order.
                    MalCartItemVo cartItemVo = createCartItemVo(malGoods, goodsIdToQtyMap, adminDivisionInfo);
                    malSupplierToCartItemsVo.getMalCartItemVoList().add(cartItemVo);
                }
            }
        }
        // The list of groups keeps the supplier order from the sorted query.
        malCartVo.setMalSupplierToCartItemsVoList(new ArrayList<>(supplierIdToSupplierToCartItemsVoMap.values()));

        return malCartVo;
    }

    /**
     * 根据MalGoods 创建CartItemVo
     * */
    private MalCartItemVo createCartItemVo(MalGoods malGoods, Map<Long, BigDecimal> goodsIdToQtyMap, MalAdminDivisionInfo adminDivisionInfo) {
        // Each flag is computed here from the loaded goods, so the view reflects the current mall
        // state rather than what was stored when the goods was added.
        MalCartItemVo malCartItemVo = new MalCartItemVo();
        malCartItemVo.setPlatform(malGoods.getPlatform());
        malCartItemVo.setGoodsId(malGoods.getId());
        malCartItemVo.setGoodsName(malGoods.getName());
        malCartItemVo.setGoodsNumber(malGoods.getNumber());
        malCartItemVo.setThumbnail(malGoods.getThumbnail());
        malCartItemVo.setStockDesc(malGoods.getStockDesc());
        malCartItemVo.setMallStatusValid(malGoods.validateMallStatus());
        // Saleability is checked for the request's org, which may differ from the org the row was
        // created under when the row is shared (org 0).
        malCartItemVo.setOrgSaleable(malGoods.validateOrgSaleable(RequestContext.get().getOrgId()));
        malCartItemVo.setDimensionsSaleable(malGoods.validateDimensionsSaleable(new MalGoodsSaleDimension(RequestContext.get().getOrgId(), adminDivisionInfo)));
        // Stock is checked for a quantity of 1, not the cart quantity, so this flag only says
        // whether any stock is available.
        malCartItemVo.setInStock(malGoods.validateStock(BigDecimal.ONE));
        malCartItemVo.setMinOrderQty(malGoods.getMinOrderQty());
        malCartItemVo.setTaxPrice(malGoods.getTaxPrice());
        // The quantity comes from the stored cart row, looked up by goods id.
        malCartItemVo.setQty(goodsIdToQtyMap.get(malGoods.getId()));

        return malCartItemVo;
    }


    @Override
    public void modifyCartItemQty(Long goodsId, String platform, BigDecimal qty) {
        // A missing goods id or quantity makes this a no-op rather than an error.
        if (qty == null || goodsId == null) {
            return;
        }

        // Filters by goods and person only, without an org, so the row found may belong to any
        // org.
        QFilter filter = new QFilter("goods.id", "=", goodsId).and("person.id", "=",
                Long.valueOf(RequestContext.get().getCurrUserId()));
        // loadSingle returns one row. Only quantity, amount and tax price are loaded, because only
        // these are read or changed here.
        DynamicObject cartDyn = BusinessDataServiceHelper.loadSingle("mal_shopcartbill",
                "qty,taxamount,taxprice", new QFilter[]{filter});

        if (cartDyn == null) {
            return;
        }

        // Used only on the self-platform path, to turn the requested total into a change in
        // quantity.
        BigDecimal oldQty = cartDyn.getBigDecimal("qty");
        MalAddToCartService selfService = new MalSelfAddToCart();
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform)) {
            // Passes the change rather than the new total. For example, 5 in the cart and a
            // requested 3 pass -2. This path returns before the save below, so the row loaded here
            // is never written.
            selfService.addCart(goodsId, qty.subtract(oldQty));
            return;
        } else {
            cartDyn.set("qty", qty);
            // Loads the goods without an address or org, only to get the latest tax price.
            MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(goodsId, platform,
                    qty,null, null), false, false);
            // The amount uses the latest tax price, or the stored one when the goods can't be
            // loaded. For example, a quantity of 4 at 10.00 gives 40.00.
            cartDyn.set("taxamount", qty.multiply(malGoods == null ? cartDyn.getBigDecimal("taxprice") : malGoods.getTaxPrice()));
        }

        // Saves only the quantity and amount set above.
        SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{cartDyn});
    }

    @Override
    public void deleteCartItems(List<Long> goodsIds) {
        // Removes the user's rows for these goods under every org, because no org filter is
        // applied.
        QFilter qFilter = new QFilter("goods.id", "in", goodsIds)
                .and("person.id", "=", Long.valueOf(RequestContext.get().getCurrUserId()));
        //实现删除用户购物车内的指定商品
        log.info("{}删除购物车商品：{}", RequestContext.get().getCurrUserId(), goodsIds);
        // Deletes straight through the delete helper, with no operation option.
        DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[]{qFilter});
    }

    @Override
    public List<MalCarResultVO> batchAddToCartHasResult(List<MalAddCartParam> malAddCartParams) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(malAddCartParams.size());
        Map<Long, MalAddCartParam> goodsId2AddCartParamMap = new HashMap<>(malAddCartParams.size() << 2);
        List<MalCarResultVO> resultList = new ArrayList<>(16);
        long currentOrgId = RequestContext.get().getOrgId();
        List<Long> ecGoodsIds = new ArrayList<>(malAddCartParams.size());

        List<Long> goodsIds = new ArrayList<>(malAddCartParams.size());

        HashMap<Long,MalAdminDivisionInfo> goodsIdAndAdminDivision = new HashMap<>(malAddCartParams.size());
        for (MalAddCartParam malAddCartParam : malAddCartParams) {

            if (malAddCartParam.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                String message = ResManager.loadKDString("加入购物车的商品数量应大于0。","MalShopCartServiceImpl_0", "scm-mal-business");

                // A bad quantity becomes a result entry and the goods is skipped. Later goods in
                // the batch still go ahead.
                resultList.add(createMalCarResultVO(malAddCartParam.getGoodsId(), null, malAddCartParam.getGoodsNumber(),message));
                continue;
            }

            // This list is also the payload of the price-monitor event at the end. After this
            // point it loses entries only when a save reports an error.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malAddCartParam.getPlatform())) {
                ecGoodsIds.add(malAddCartParam.getGoodsId());
            }

            // Later requests for the same goods id replace earlier ones, as in batchAddToCart.
            goodsId2AddCartParamMap.put(malAddCartParam.getGoodsId(), malAddCartParam);

            String addressId = malAddCartParam.getDivisionInfo() != null? String.valueOf(malAddCartParam.getDivisionInfo().getAdminDivisionId()) : "";

            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParamWithSku(malAddCartParam.getGoodsId(),
                    malAddCartParam.getGoodsNumber(), malAddCartParam.getPlatform(), malAddCartParam.getQty(), addressId, currentOrgId));

            // goodsIds holds only ids that passed the quantity check. Each validation failure
            // below removes its id, so it ends as the set of goods that will be written, less those
            // that fail to initialise (reported when the new rows are built).
            goodsIds.add(malAddCartParam.getGoodsId());
            // Keeps the division info per goods for building the validation params below.
            goodsIdAndAdminDivision.put(malAddCartParam.getGoodsId(),malAddCartParam.getDivisionInfo());
        }

        MalPlaceOrderValidateOption malPlaceOrderValidateOption = new MalPlaceOrderValidateOption();

        // Goods missing from this map are not validated. They stay in goodsIds and are reported
        // when the new rows are built.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, false, false);

        List<MalPlaceOrderValidateParam> malPlaceOrderValidateParams = new ArrayList<>(malGoodsMap.size());

        for (Map.Entry<Long, MalGoods> entry : malGoodsMap.entrySet()){

            MalPlaceOrderValidateParam malPlaceOrderValidateParam = new MalPlaceOrderValidateParam();
            malPlaceOrderValidateParam.setGoodsId(entry.getKey());
            malPlaceOrderValidateParam.setMalGoods(entry.getValue());
            malPlaceOrderValidateParam.setOrgId(RequestContext.get().getOrgId());
            malPlaceOrderValidateParam.setMalAdminDivisionInfo((goodsIdAndAdminDivision.get(entry.getKey())));
            malPlaceOrderValidateParams.add(malPlaceOrderValidateParam);
        }

        // The same checks as placing an order. Here the per-category id lists are read instead of
        // the joined messages.
        MalPlaceOrderValidateResult malPlaceOrderValidateResult = MalBusinessFactory.serviceOf(MalPlaceOrderService.class)
                .validateGoods(malPlaceOrderValidateParams, malPlaceOrderValidateOption);

        // The org is loaded before any error check, only to put its name into the org-saleability
        // message.
        DynamicObject orgDyn = BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");

        // The categories are checked in a fixed order. A goods that appears in several lists gets
        // one result entry per list.
        if (!malPlaceOrderValidateResult.getErrorInfos().isEmpty()) {
            if(!malPlaceOrderValidateResult.getInvalidMallStatusProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。","MalShopCartServiceImpl_1", "scm-mal-business");
                // goodsId is a Long, so List.remove(Object) runs and removes the first matching
                // element, not the element at that index.
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidMallStatusProdIDList(), message, goodsIds);
            }

            if(!malPlaceOrderValidateResult.getInvalidPriceProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品价格异常，请联系商家或管理员。","MalShopCartServiceImpl_2", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidPriceProdIDList(), message, goodsIds);
            }

            if(!malPlaceOrderValidateResult.getInvalidStockProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品缺货，请联系商家或管理员。","MalShopCartServiceImpl_3", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidStockProdIDList(), message, goodsIds);
            }

            if(!malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品采购数量未达起订量。","MalShopCartServiceImpl_4", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList(), message, goodsIds);
            }

            if(!malPlaceOrderValidateResult.getInvalidOrgProdIDList().isEmpty()) {
                // The org name fills the {0} placeholder in the message.
                String message = ResManager.loadKDString("您所选择的商品在申请组织“{0}”下不可售，请联系企业采购运营专员处理。","MalShopCartServiceImpl_5", "scm-mal-business", orgDyn.getString("name"));
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidOrgProdIDList(), message, goodsIds);
            }
        }
        // When every goods has failed, the method returns here: no sync, no cart write and no
        // event.
        if (goodsIds.size() == 0) return resultList;
        // 将ecGoodsIds列表的商品保存到商城商品表中
        MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(ecGoodsIds));

        QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        // Only goods that survived validation are loaded from the cart, unlike batchAddToCart,
        // which uses every loaded goods.
        QFilter goodsFilter = new QFilter("goods", "in", goodsIds);

        DynamicObject[] shopCarts = BusinessDataServiceHelper.load("mal_shopcartbill",
                "id,goods.id,org.id,qty,taxamount,goodsimg,goodsname,goodsdesc,goodsource,taxprice,unit.id,curr.id,supplier,price,taxrate,org",
                new QFilter[]{personFilter, goodsFilter});
        Set<Long> needDeleteShopCartIdSet = new HashSet<>(shopCarts.length);
        List<DynamicObject> needUpdateShopCartDyns = new ArrayList<>(shopCarts.length);
        Set<Long> existShopCartGoodsIdSet = new HashSet<>(shopCarts.length);
        // Same merge, delete or keep rule as afterBatchAddToCart. A row whose goods failed
        // validation is not loaded, because goodsFilter excludes it.
        for (DynamicObject shopCartDyn : shopCarts) {
            MalGoods malGoods = malGoodsMap.get(shopCartDyn.getLong("goods.id"));

            // 有些购物车里的数据存在，但其商品的状态可能已不是上架状态
            if (malGoods == null) {
                continue;
            }

            Long orgId = shopCartDyn.getLong("org.id");
            MalAddCartParam malAddCartParam = goodsId2AddCartParamMap.get(malGoods.getId());

            /*
             * 若购物车里的某条数据的所属组织不是当前的组织，且该商品对于当前组织可售，说明用户之前在另一个组织加入了购物车，直接删除原来的记录
             * 若购物车里的某条数据的所属组织是当前的组织，则把这个待加入的购物车项的数量加入到原有项中即可。
             */
            if (orgId == 0L || orgId.equals(currentOrgId)) {
                needUpdateShopCartDyns.add(updateShopCartDyn(shopCartDyn, malGoods, malAddCartParam));
                existShopCartGoodsIdSet.add(shopCartDyn.getLong("goods.id"));
            } else {
                if (malGoods.isGoodsVisible()) {
                    needDeleteShopCartIdSet.add(shopCartDyn.getLong("id"));
                }
            }
        }

        List<DynamicObject> newShopCartDyns = new ArrayList<>(malGoodsMap.size());

        // 将购物车里没有的商品创建出来
        for (Long goodsid : goodsIds) {
            // A goods id still in goodsIds but absent from the map is one that failed to
            // initialise. Validation never saw it, so it is reported here.
            MalGoods malGoods = malGoodsMap.get(goodsid);
            // 未能初始化的商品（不在malGoodsMap中）按已下架报错
            if (malGoods == null) {
                resultList.add(createMalCarResultVO(goodsid, null, null, ResManager.loadKDString("您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。","MalShopCartServiceImpl_1", "scm-mal-business")));
                continue;
            }
            // 如果该商品对当前组织可售，但购物车里的没有该商品的信息，则创建一个新的
            if (!existShopCartGoodsIdSet.contains(malGoods.getId())) {
                // Creates a row only for goods that were not merged into an existing row of the
                // current or shared org.
                newShopCartDyns.add(createNewShopCartDyn(malGoods, goodsId2AddCartParamMap.get(malGoods.getId())));
            }
        }

        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", "false");
        option.setVariableValue("ishasright", String.valueOf(true));
        if (!needUpdateShopCartDyns.isEmpty()) {

            // Save failures are reported per row rather than thrown, so the saves and deletes
            // below still run.
            OperationResult result = OperationServiceHelper.executeOperate("save", "mal_shopcartbill",
                    needUpdateShopCartDyns.toArray(new DynamicObject[0]), option);

            // Each save error adds a result entry for the goods of its cart row, and that goods
            // id is removed from ecGoodsIds, which keeps it out of the price-monitor event fired
            // at the end.
            addError(resultList, ecGoodsIds, result, needUpdateShopCartDyns);
        }

        if (!newShopCartDyns.isEmpty()) {
            OperationResult result = OperationServiceHelper.executeOperate("save", "mal_shopcartbill",
                    newShopCartDyns.toArray(new DynamicObject[0]), option);
            // New rows are reported in the same way. A failing row's goods is also dropped from
            // the event payload.
            addError(resultList, ecGoodsIds, result, newShopCartDyns);
        }

        // Rows left from another org are deleted after both saves, whatever those saves reported.
        if (!needDeleteShopCartIdSet.isEmpty()) {
            DeleteServiceHelper.delete("mal_shopcartbill",
                    new QFilter[]{new QFilter("id", "in", needDeleteShopCartIdSet)});
        }

        // The payload is a JSON object with one key, goodsIds, listing the non-self-platform
        // goods. The event fires even when that list is empty.
        Map<String, Object> dataMap = new HashMap<>(16);
        dataMap.put("goodsIds", ecGoodsIds);
        EventServiceHelper.triggerEventSubscribe("pmm_ecgoods.pricemonitor", SerializationUtils.toJsonString(dataMap));
        return resultList;
    }

    private void addError(List<MalCarResultVO> resultList, List<Long> ecGoodsIds, OperationResult result, List<DynamicObject> shopCartDyns){
        // Returns early when the result has no error info. Otherwise it walks the combined error
        // and validation info.
        if(result.getAllErrorInfo() == null || result.getAllErrorInfo().size() == 0){
            return;
        }
        // Each entry's primary key is matched as a string against the saved rows. The goods id is
        // null when no row matches, and removing null from ecGoodsIds then changes nothing.
        for ( IOperateInfo op : result.getAllErrorOrValidateInfo()) {
            // 错误信息的主键是购物车行的，报该行的商品id
            Long goodsId = shopCartDyns.stream().filter(dyn -> String.valueOf(dyn.getPkValue()).equals(String.valueOf(op.getPkValue())))
                    .map(dyn -> dyn.getLong("goods_id")).findFirst().orElse(null);
            resultList.add(createMalCarResultVO(goodsId, null, null, op.getMessage()));
            ecGoodsIds.remove(goodsId);
        }
    }

    /**
     * Builds one failure entry. Callers pass null for any of the name, number or goods id that
     * they don't know.
     */
    private MalCarResultVO createMalCarResultVO(Long goodsId, String goodsName, String goodsNumber, String errorMessage){
        MalCarResultVO resultVo = new MalCarResultVO();
        resultVo.setGoodsId(goodsId);
        resultVo.setGoodsName(goodsName);
        resultVo.setGoodsNumber(goodsNumber);
        resultVo.setErrorMessage(errorMessage);
        return resultVo;
    }

    /**
     * invalidGoodsIds entries are appended as results and removed from the passed list. The same list
     * instance is returned, so reassigning the caller's variable changes nothing.
     */
    private List<Long> addError(List<MalCarResultVO> resultList, List<Long> invalidGoodsIds, String message, List<Long> goodsIds){
        // Each invalid id adds one result entry and removes one occurrence from goodsIds.
        for(Long goodsId : invalidGoodsIds){
            resultList.add(createMalCarResultVO(goodsId, null, null,message));
            goodsIds.remove(goodsId);
        }

        return goodsIds;
    }

    @Override
    public MalOftenBuyVo getOftenBuyList(Long receiptId) {
        // The user's often-buy scheme is the mal_purscheme record whose number equals the current
        // user id.
        QFilter numberQFilter = new QFilter("number", "=", RequestContext.get().getUserId());
        DynamicObject oftenbuyDyn = QueryServiceHelper.queryOne("mal_purscheme", "id,number", new QFilter[]{numberQFilter});
        // Returns null, not an empty object, when the user has no scheme yet.
        if (oftenbuyDyn == null) {
            return null ;
        }
        //根据id获取该方案的常买商品，并返回MalOftenBuyItemVo对象
        return getPurSchemeItems(oftenbuyDyn.getLong("id"), receiptId);
    }


    @Override
    public MalOftenBuyVo getPurSchemeItems(Long schemeId, Long receiptId) {
        // 如果没有传收货地址id或传的是空的地址id，则使用默认地址
        MalReceipt malReceipt ;
        // Same fallback as getMalCartVo: the default receipt is used when no id is given or the id
        // matches nothing.
        if(receiptId == null || receiptId.equals(0L)){
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
        } else {
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getReceiptById(receiptId);
            if(malReceipt == null){
                malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
            }
        }

        // The aliases goods.id, goods.source and goodsdesc are the names read back from each row
        // below.
        String selectFields = "goodsentry.goods.id goods.id,goodsentry.goods.number,goodsentry.goods.thumbnail," +
                "goodsentry.goods.name,goodsentry.goods.description,goodsentry.goods.model," +
                "goodsentry.goods.remark,goodsentry.goods.source goods.source,goodsentry.goods.supplier.id," +
                "goodsentry.goods.unit.id,goodsentry.goods.taxrate,goodsentry.goods.price,goodsentry.goods.shopprice," +
                "goodsentry.qty,goodsentry.note goodsdesc";

        // A null scheme id is queried as 0, and the same 0 is written into the result.
        schemeId = schemeId == null? 0L : schemeId;
        // Rows come sorted by supplier and then goods number, and the output items keep this
        // order.
        DynamicObjectCollection schemeGoods = QueryServiceHelper.query("mal_purscheme", selectFields, new QFilter[]{new QFilter("id", "=", schemeId)}, "goodsentry.goods.supplier.id,goodsentry.goods.number asc");
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(schemeGoods.size());
        long currentOrgId = RequestContext.get().getOrgId();

        // The address stays null when even the default receipt is missing.
        String addressId = malReceipt != null? String.valueOf(malReceipt.getAdmindivisionId()) : null;

        for (DynamicObject schemeDyn : schemeGoods) {
            // Each goods is loaded for a quantity of 1, whatever quantity the scheme stores.
            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParamWithSku(schemeDyn.getLong("goods.id"),
                    schemeDyn.getString("goodsentry.goods.number"), schemeDyn.getString("goods.source"), BigDecimal.ONE, addressId, currentOrgId));
        }

        // Goods that fail to load are absent here and are skipped when the items are built.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);

        MalAdminDivisionInfo adminDivisionInfo;

        if(malReceipt != null){
            MalReceiptService malReceiptService = MalBusinessFactory.serviceOf(MalReceiptService.class);
            adminDivisionInfo = malReceiptService.getAdminDivisionInfoByAdminDivisionId(malReceipt.getAdmindivisionLongId());
        } else {
            // Without a receipt, saleability is checked against an empty division info.
            adminDivisionInfo = new MalAdminDivisionInfo();
        }

        MalOftenBuyVo result = new MalOftenBuyVo();
        result.setSchemeId(schemeId);
        List<MalOftenBuyItemVo> items = new ArrayList<>(schemeGoods.size());
        // Walks the scheme rows rather than the goods map, so item order follows the query order.
        for (DynamicObject schemeDyn : schemeGoods) {
            Long goodsId = schemeDyn.getLong("goods.id");
            MalGoods malGoods = malGoodsMap.get(goodsId);

            // 有些我的常买中的商品可能已无效了
            if (malGoods == null) {
                continue;
            }

            MalOftenBuyItemVo itemVo = new MalOftenBuyItemVo();
            itemVo.setGoodsId(malGoods.getId());
            itemVo.setGoodsNumber(malGoods.getNumber());
            itemVo.setGoodsName(malGoods.getName());
            itemVo.setThumbnail(malGoods.getThumbnail());
            itemVo.setModel(malGoods.getModel());
            itemVo.setSource(malGoods.getProductSource());
            // A blank supplier or unit id becomes null instead of being parsed.
            itemVo.setSupplierId(StringUtils.isNotBlank(malGoods.getSupplierId()) ? Long.valueOf(malGoods.getSupplierId()) : null);
            itemVo.setUnitId(StringUtils.isNotBlank(malGoods.getProductUnitID()) ? Long.valueOf(malGoods.getProductUnitID()) : null);
            itemVo.setTaxPrice(malGoods.getTaxPrice());
            // The shown quantity and note come from the scheme entry; the price and stock come
            // from the live goods.
            itemVo.setQty(schemeDyn.getBigDecimal("goodsentry.qty"));
            itemVo.setNote(schemeDyn.getString("goodsdesc"));

            itemVo.setStockDesc(malGoods.getStockDesc());
            // As in the cart, stock is checked for a quantity of 1.
            itemVo.setInStock(malGoods.validateStock(BigDecimal.ONE));
            itemVo.setMallStatusValid(malGoods.validateMallStatus());
            itemVo.setLeadtime(String.valueOf(malGoods.getLeadtime()));
            itemVo.setMinOrderQty(malGoods.getMinOrderQty());
            // Uses the org read earlier and the division of the chosen receipt.
            itemVo.setDimensionsSaleable(malGoods.validateDimensionsSaleable(new MalGoodsSaleDimension(currentOrgId, adminDivisionInfo)));
            items.add(itemVo);
        }
        result.setItems(items);


        return result;
    }

    @Override
    public void addToOftenBuy(List<Long> goodsIds) {
        // Goods are looked up by primary key.
        QFilter idFilter = new QFilter("id", "in", goodsIds);

        DynamicObjectCollection goodsList = QueryServiceHelper.query("pbd_goods", "id,name,unit.id,source", new QFilter[]{idFilter});
        // The sync and second query run only when none of the ids is found. If some ids are found,
        // the missing ones are left out without a sync.
        if (goodsList == null || goodsList.isEmpty()) {
            MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(goodsIds));
            goodsList = QueryServiceHelper.query("pbd_goods", "id,name,unit.id,source",
                    new QFilter[]{idFilter});
        }

        // 检查当前用户的我的常买方案是否存在
        String userId = RequestContext.get().getUserId();

        QFilter numberQFilter = new QFilter("number", "=", userId);
        DynamicObject oftenbuyDyn = BusinessDataServiceHelper.loadSingle("mal_purscheme",
                "id,goodsentry,goodsentry.goods,goodsentry.unit,goodsentry.qty",
                new QFilter[]{numberQFilter});
        // The first add creates the scheme, numbered with the user id, which is how
        // getOftenBuyList and deleteFromOftenBuy find it later.
        if (oftenbuyDyn == null) {
            log.info("我的常买方案不存在，后台自动创建");
            oftenbuyDyn = BusinessDataServiceHelper.newDynamicObject("mal_purscheme");
            oftenbuyDyn.set("name", ResManager.loadKDString("我的常买", "MalAddToOftenBuyUtil_0", "scm-mal-formplugin"));
            oftenbuyDyn.set("creator", userId);
            oftenbuyDyn.set("modifier", userId);
            oftenbuyDyn.set("number", userId);
            oftenbuyDyn.set("modifytime", new Date());
            oftenbuyDyn.set("createtime", new Date());
            oftenbuyDyn.set("status", "A");
            oftenbuyDyn.set("enable", "1");
        }

        // Entries are changed in place on the loaded collection and then written back below.
        DynamicObjectCollection entryDyoCol = (DynamicObjectCollection) oftenbuyDyn.get("goodsentry");

        for (DynamicObject goods : goodsList) {
            // The goods id is compared as text against each entry's goods id.
            String goodsId = goods.getString("id");
            // 检查常买中是否已有该商品，有的话更新其数据，否则新增一行
            Optional<DynamicObject> dynOptional = entryDyoCol.stream()
                    .filter(dyn -> StringUtils.equals(dyn.getString("goods.id"), goodsId)).findFirst();

            DynamicObject entryDyo;
            // An existing entry for the goods is reused, so adding a goods twice doesn't duplicate
            // it.
            if (dynOptional.isPresent()) {
                entryDyo =  dynOptional.get();
            } else {
                entryDyo = ORMUtil.newDynamicObject(entryDyoCol.getDynamicObjectType());
                entryDyoCol.add(entryDyo);
            }

            entryDyo.set("goods", goods.getLong("id"));
            entryDyo.set("unit", goods.get("unit.id"));
            // The quantity is reset to 1 on every add, even for an entry that already exists.
            entryDyo.set("qty", BigDecimal.ONE);
        }

        oftenbuyDyn.set("goodsentry", entryDyoCol);
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        // Saves the whole scheme with its full entry list through the save operation.
        SaveServiceHelper.saveOperate("mal_purscheme", new DynamicObject[]{oftenbuyDyn}, option);
        log.info("加入常买成功，商品ID列表：{}", goodsIds);
    }

    /**
     * 从我的常买中删除指定的商品（支持批量删除）
     * 1. 校验当前用户的“我的常买方案”是否存在
     * 2. 构建待删除的商品ID集合（用于快速判断）
     * 3. 遍历常买方案的分录，筛选出无需删除的分录（保留到新列表）
     * 4. 若分录处理后为空，直接删除整个常买方案
     * 5. 若仍有剩余分录：清空原有分录 → 逐个添加保留的分录 → 保存更新
     *
     * @param goodsIds 待删除的商品ID列表
     */
    @Override
    public void deleteFromOftenBuy(List<Long> goodsIds) {
        // 检查当前用户的我的常买方案是否存在
        String userId = RequestContext.get().getUserId();
        // Finds the scheme the same way addToOftenBuy creates it: by a number equal to the user
        // id.
        QFilter numberQFilter = new QFilter("number", "=", userId);

        DynamicObject schemeDyn = BusinessDataServiceHelper.loadSingle(
                "mal_purscheme",
                "id,goodsentry,goodsentry.goods,goodsentry.goods.id",
                new QFilter[]{numberQFilter});

        if (schemeDyn == null){
            return;
        }

        // A set makes each entry's membership check a single lookup.
        Set<Long> goodsIdSet = new HashSet<>(goodsIds);
        DynamicObjectCollection schemeEntryDynCol = schemeDyn.getDynamicObjectCollection("goodsentry");

        List<DynamicObject> remainingEntries = new ArrayList<>();
        for (DynamicObject entryDyn : schemeEntryDynCol) {
            // Entries without goods are also dropped, because the null check fails for them.
            if (entryDyn.get("goods") != null &&
                    !goodsIdSet.contains(entryDyn.getLong("goods.id"))) {
                remainingEntries.add(entryDyn);
            }
        }

        if (remainingEntries.isEmpty()) {
            // 删除整个方案
            OperateOption deleteOption = OperateOption.create();
            deleteOption.setVariableValue("ishasright", String.valueOf(true));
            // Deletes by primary key through the delete operation, with the same right option as
            // the save.
            OperationServiceHelper.executeOperate("delete", "mal_purscheme",
                    new Object[]{schemeDyn.getLong("id")}, deleteOption);
            log.info("常买方案分录为空，已删除整个方案，userId={}", userId);
        } else {
            // 有剩余分录：保存更新
            schemeEntryDynCol.clear();
            for (DynamicObject entry : remainingEntries) {
                schemeEntryDynCol.add(entry);
            }
            schemeDyn.set("goodsentry", schemeEntryDynCol);
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            SaveServiceHelper.saveOperate("mal_purscheme", new DynamicObject[]{schemeDyn}, option);
            log.info("从常买清单中删除商品成功，剩余分录数={}，userId={}", remainingEntries.size(), userId);
        }
    }

    @Override
    public CartGroupQueryResult getCartByGroup(CartGroupQueryDTO param) {
        // 1. 校验分组类型参数
        CartGroupTypeEnum groupType = CartGroupTypeEnum.fromCode(param.getGroupType());
        // An unknown group type is rejected before any query runs.
        if (groupType == null) {
            throw new KDBizException(ResManager.loadKDString("分组类型参数无效，可选值为：supplier/category/material/brand/none",
                    "MalShopCartServiceImpl_6", "scm-mal-business"));
        }

        CartGroupQueryResult result = new CartGroupQueryResult();
        result.setGroupType(param.getGroupType());

        // 2. 构建分组字段 selectFields
        String selectFields = "id,goods.id,goods.source,goods.number,goods.name,goods.model,goodsdesc," +
                "stockqty,taxprice,qty,taxamount,goodsource,supplier.id,supplier.name,org,billdate," +
                "goods.category.name categoryname,goods.materiel.name materielname,goods.brand.name brandname";
        // A group key is split on "_": the first part is the field that holds the group's value
        // and the second holds its name. A key with no "_" adds no fields and means no grouping.
        String groupKey = groupType.getGroupKey();
        String[] groupFields = groupKey.split("_");
        if (groupFields.length > 1) {
            selectFields += "," + groupFields[0] + "," + groupFields[1];
        }

        // 3. 查询当前登录人员的购物车数据
        QFilter qFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("goods.number", "is not null", null));

        // 添加组织过滤逻辑
        long orgId = RequestContext.get().getOrgId();
        // Keeps rows that are shared (org 0) or belong to the request's org.
        QFilter orgFilter = new QFilter("org", "=", 0L).or(new QFilter("org", "=", orgId));
        qFilter.and(orgFilter);

        // 构建排序逻辑
        String orderBy = "";
        // For example, a group key "x_y" gives the order "x,billdate desc". Without group fields
        // the order is "billdate desc", newest first.
        if (groupFields.length > 1) {
            // 有分组字段时，按分组字段排序
            orderBy = groupFields[0] + ",";
        }
        orderBy += "billdate desc";

        // The query's DynamicObjectCollection is copied into an array and then walked in query
        // order.
        DynamicObject[] shopCartDyns = QueryServiceHelper.query("mal_shopcartbill", selectFields, new QFilter[]{qFilter}, orderBy).toArray(new DynamicObject[0]);
        List<DynamicObject> shopCartList = new ArrayList<>(shopCartDyns.length);
        List<MalMatGoodsInitParam> initParams = new ArrayList<>(shopCartDyns.length);
        Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>(shopCartDyns.length);

        // 4. 处理购物车数据
        for (DynamicObject dyn : shopCartDyns) {
            // Rows are kept in query order, which sets the order of groups and of goods within
            // each group.
            shopCartList.add(dyn);
            Long goodsId = dyn.getLong("goods.id");
            MalMatGoodsInitParam initParam = MalMatGoodsInitParam.buildGeneralParam(goodsId,
                    dyn.getString("goodsource"), dyn.getBigDecimal("qty"), null, orgId);
            // Each init param gets a compare id of 0L before loading.
            initParam.setCompareId(0L);
            initParams.add(initParam);
            goodsIdToQtyMap.put(goodsId, dyn.getBigDecimal("qty"));
        }

        // An empty cart returns a message and no groups.
        if (shopCartList.isEmpty()) {
            result.setMessage(ResManager.loadKDString("购物车为空", "MalShopCartServiceImpl_7", "scm-mal-business"));
            return result;
        }

        // 5. 批量初始化商品信息
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(initParams, true, false);

        // 6. 按分组类型分组
        Map<String, CartGroupItemVo> groupMap = new LinkedHashMap<>();
        // 筛选值（如按供应商名称筛选）
        String filterValue = param.getFilterValue();

        // Rows whose goods failed to load are skipped.
        for (DynamicObject dyn : shopCartList) {
            Long goodsId = dyn.getLong("goods.id");
            MalGoods malGoods = malGoodsMap.get(goodsId);
            if (malGoods == null) continue;

            // 8.1 提取分组键和分组名称
            String gValue = "";
            String gName = ResManager.loadKDString("未分组", "MalShopCartServiceImpl_8", "scm-mal-business");
            // Value and name come from the extra fields added to the select. A null value becomes
            // "", and a null name keeps the "ungrouped" label.
            if (groupFields.length > 1) {
                Object gvObj = dyn.get(groupFields[0]);
                Object gnObj = dyn.get(groupFields[1]);
                gValue = gvObj != null ? gvObj.toString() : "";
                gName = gnObj != null ? gnObj.toString() : gName;
            }

            // 8.2 按 filterValue 筛选（匹配value或name）
            if (StringUtils.isNotBlank(filterValue) && groupFields.length > 1) {
                // The filter must equal the group value or the group name exactly. It is ignored
                // when the group type adds no group fields.
                if (!(filterValue.equals(gValue) || filterValue.equals(gName))) {
                    continue;
                }
            }

            // 8.3 构造商品VO
            CartGroupGoodsVo goodsVo = buildCartGroupGoodsVo(malGoods, dyn, goodsIdToQtyMap, gName, gValue);

            // 8.4 加入分组
            String finalGValue = gValue;
            String finalGName = gName;
            // With type NONE every goods shares the key "all". A grouped row whose value is null
            // shares the key "" with other such rows.
            String mapKey = groupType == CartGroupTypeEnum.NONE ? "all" : gValue;
            // Copies of gValue and gName are used because the lambda needs effectively final
            // values. Each group takes its name from its first row.
            CartGroupItemVo groupItem = groupMap.computeIfAbsent(mapKey, k -> {
                CartGroupItemVo item = new CartGroupItemVo();
                item.setGroupValue(groupType == CartGroupTypeEnum.NONE ? "" : finalGValue);
                item.setGroupName(groupType == CartGroupTypeEnum.NONE ? ResManager.loadKDString("全部商品",
                        "MalShopCartServiceImpl_9", "scm-mal-business") : finalGName);
                return item;
            });
            groupItem.getGoodsList().add(goodsVo);
        }

        // Groups can still be empty after rows were found, when every goods failed to load or was
        // filtered out.
        if (groupMap.isEmpty()) {
            result.setMessage(ResManager.loadKDString("无符合条件的商品",
                    "MalShopCartServiceImpl_10", "scm-mal-business"));
            return result;
        }

        // 7. 后置处理：无效商品置底，有效商品按原逻辑排序
        for (CartGroupItemVo groupItem : groupMap.values()) {
            // Splits goods into valid and invalid while keeping the query order inside each part,
            // then puts the invalid ones last.
            List<CartGroupGoodsVo> validGoods = new ArrayList<>();
            List<CartGroupGoodsVo> invalidGoods = new ArrayList<>();
            for (CartGroupGoodsVo g : groupItem.getGoodsList()) {
                if (g.isInvalid()) {
                    invalidGoods.add(g);
                } else {
                    validGoods.add(g);
                }
            }
            validGoods.addAll(invalidGoods);
            groupItem.setGoodsList(validGoods);
        }

        // Groups are returned in the order of first appearance.
        result.setGroups(new ArrayList<>(groupMap.values()));
        return result;
    }

    /**
     * 构造购物车商品VO，填充所有字段
     */
    private CartGroupGoodsVo buildCartGroupGoodsVo(
            MalGoods malGoods, DynamicObject dyn,
            Map<Long, BigDecimal> goodsIdToQtyMap, String groupName, String groupValue) {
        CartGroupGoodsVo vo = new CartGroupGoodsVo();
        vo.setGoodsCode(malGoods.getNumber());
        vo.setGoodsName(malGoods.getName());
        vo.setGoodsSpec(malGoods.getModel());
        vo.setUnitPrice(malGoods.getTaxPrice());
        // A goods missing from the map gets a quantity of 0, so its subtotal is 0 as well.
        BigDecimal qty = goodsIdToQtyMap.getOrDefault(malGoods.getId(), BigDecimal.ZERO);
        vo.setQuantity(qty);
        // The subtotal is the tax price times the quantity. For example, 8.00 times 5 gives 40.00.
        vo.setSubtotalAmount(malGoods.getTaxPrice().multiply(qty));
        // Stock is checked for a quantity of 1, as in the other cart views.
        boolean inStock = malGoods.validateStock(BigDecimal.ONE);
        vo.setStockStatus(inStock ? ResManager.loadKDString("有货",
                "MalShopCartServiceImpl_11", "scm-mal-business") : malGoods.getStockDesc());
        vo.setSupplierName(dyn.getString("supplier.name"));
        // Any exception while reading these fields leaves the field as an empty string.
        try {
            vo.setCategoryName(dyn.getString("categoryname"));
        } catch (Exception e) {
            vo.setCategoryName("");
        }
        try {
            // The material name is stored in the material code field.
            vo.setMaterialCode(dyn.getString("materielname"));
        } catch (Exception e) {
            vo.setMaterialCode("");
        }
        try {
            vo.setBrandName(dyn.getString("brandname"));
        } catch (Exception e) {
            vo.setBrandName("");
        }
        // The compare result is a text label from the goods' price comparisons.
        vo.setCompareResult(getCompareResultForCart(malGoods));
        boolean mallStatusValid = malGoods.validateMallStatus();
        // A goods can be selected only when its mall status is valid and it is in stock. It is
        // marked invalid on mall status alone.
        vo.setCanSelect(mallStatusValid && inStock);
        vo.setInvalid(!mallStatusValid);

        vo.setGroupName(groupName);
        vo.setGroupValue(groupValue);

        return vo;
    }

    private String getCompareResultForCart(MalGoods malGoods) {
        // Three outcomes: no comparisons at all, a lowest-price entry for this goods, or
        // comparisons without one.
        List<ComparePriceInfo> comparePrices = malGoods.getComparePrices();
        if (comparePrices != null && !comparePrices.isEmpty()) {
            for (ComparePriceInfo info : comparePrices) {
                // The goods is lowest-priced only when an entry for this same goods id has a
                // compare result of "1".
                if (info.getGoodsId().equals(malGoods.getId()) && "1".equals(info.getCompareResult())) {
                    return ResManager.loadKDString("最低价", "MalShopCartServiceImpl_13", "scm-mal-business");
                }
            }
            // Reached when comparisons exist but none of them marks this goods as lowest.
            return ResManager.loadKDString("非最低价", "MalShopCartServiceImpl_14", "scm-mal-business");
        }
        // Returned when the goods has no comparison data (null or empty).
        return ResManager.loadKDString("未比价", "MalShopCartServiceImpl_12", "scm-mal-business");
    }
}

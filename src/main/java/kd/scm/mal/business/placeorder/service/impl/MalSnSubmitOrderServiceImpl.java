/*
 * Places an order on an external e-commerce platform through the API connector and records the
 * result as local order records. submitEcOrder copies receiver, mapped address ids, invoice data
 * and amounts into a flat parameter map, lets the inherited beforeSubmitEcOrder hook adjust it,
 * and invokes the order API. parseResult then fetches the created order's detail and builds one
 * result line per returned item, deriving pre-tax price and tax from the tax-inclusive price and
 * rate. saveEcOrder stores one order with an entry per item, and saveEcSplitOrder stores that
 * order plus one child order per item. parseResult expects getEcSkus to hold MalSnSubmitOrderSku
 * objects, the type prepareEcSkus builds.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResultSku;
import kd.scm.mal.business.placeorder.entity.MalSaveEcOrderResult;
import kd.scm.mal.business.placeorder.entity.MalSnSubmitOrderSku;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;

import net.sf.json.JSONArray;

/**
 * Platform-specific implementation of the generic submit-order service; the inherited flow calls
 * these overrides for parameter building, result parsing and persistence.
 */
public class MalSnSubmitOrderServiceImpl extends MalGenericEcSubmitOrderServiceImpl {

    private static final Log log = LogFactory.getLog(MalSnSubmitOrderServiceImpl.class);

    /**
     * Submits the order and returns the parsed result; a KDBizException from the API call is
     * rethrown, or replaced with a postal-code prompt when the receipt has no postal code.
     */
    @Override
    public MalEcSubmitOrderResult submitEcOrder(MalEcSubmitOrderParam malEcSubmitOrderParam) {

        // Initial capacity 32 leaves room for the roughly thirty keys put below without rehashing.
        Map<String, Object> params = new HashMap<>(32);
        // 电商订单号
        params.put("thirdOrder", malEcSubmitOrderParam.getThirdOrder());

        //商品列表
        JSONArray skus = JSONArray.fromObject(malEcSubmitOrderParam.getEcSkus());
        // JSONArray.fromObject builds new JSON objects from the sku beans, so removing goodsId
        // here leaves the beans untouched; parseResult still reads goodsId from them to match
        // returned items.
        for (int i = 0; i < skus.size(); i++) {
            //移除内部商品id，不传给电商平台
            skus.getJSONObject(i).remove("goodsId");
        }
        // The API receives the sku list as a JSON array under the key sku.
        params.put("sku", skus);

        // 收货人姓名
        params.put("receiverName", malEcSubmitOrderParam.getMalReceipt().getReceiptName());
        // 收货人省id
        params.put("provinceId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingProvinceId());
        // 市
        params.put("cityId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCityId());
        // 区
        params.put("countyId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCountyId());
        // 街道
        String mappingTownId = malEcSubmitOrderParam.getMalEcAddressMapping().getMappingTownId();
        // A mapped town id of "0" is sent as an empty townId.
        if ("0".equals(mappingTownId)) {
            mappingTownId = "";
        }
        params.put("townId", mappingTownId);
        // 收货地址
        params.put("address", malEcSubmitOrderParam.getMalReceipt().toString());
        // 联系电话
        params.put("mobile", malEcSubmitOrderParam.getMalReceipt().getPhone());
        // 电子邮箱
        params.put("email", malEcSubmitOrderParam.getMalReceipt().getEmail());
        // 邮编
        params.put("zip", malEcSubmitOrderParam.getMalReceipt().getPostalCode());
        // 订单备注
        params.put("remark", malEcSubmitOrderParam.getRemark());
        // 是否需要增值税发票
        params.put("invoiceState", "0");
        // 发票类型
        params.put("invoiceType", malEcSubmitOrderParam.getMalInvoicingInfo().getInvoiceType());
        // 发票抬头
        params.put("invoiceTitle", malEcSubmitOrderParam.getMalInvoicingInfo().getTitle());
        // 发票内容
        params.put("invoiceContent", "1");
        // 支付方式
        params.put("paymentType", malEcSubmitOrderParam.getPaymentType());
        // 订单金额、运费
        BigDecimal freight = malEcSubmitOrderParam.getFreight();
        // The order amount excludes freight, which is sent separately as servFee; both use scale 8
        // with half-up rounding. Example: sumTaxAmount 105.50 and freight 5.50 give amount
        // 100.00000000 and servFee 5.50000000. Freight must be non-null, since subtract and
        // setScale are called on it.
        params.put("amount", (malEcSubmitOrderParam.getSumTaxAmount()).subtract(freight).setScale(8, BigDecimal.ROUND_HALF_UP));
        params.put("servFee", freight.setScale(8, BigDecimal.ROUND_HALF_UP));

        // 增票注册信息
        //纳税人识别号
        params.put("regCode", malEcSubmitOrderParam.getMalInvoicingInfo().getTaxRegNum().trim());
        //增票注册名称
        params.put("regCompanyName", malEcSubmitOrderParam.getMalInvoicingInfo().getTitle().trim());
        //增票注册电话
        params.put("regPhone", malEcSubmitOrderParam.getMalInvoicingInfo().getPhone().trim());
        //增票注册地址
        params.put("regAddr", malEcSubmitOrderParam.getMalInvoicingInfo().getAddress().trim());
        //增票开户银行
        params.put("regBank", malEcSubmitOrderParam.getMalInvoicingInfo().getDepositBank().trim());
        //增票银行账号
        params.put("regBankAccount", malEcSubmitOrderParam.getMalInvoicingInfo().getBankAccount().trim());
        // 收票人信息
        //收票人名称
        params.put("invoiceName", malEcSubmitOrderParam.getMalReceipt().getReceiptName());
        //收票人电话
        params.put("invoicePhone", malEcSubmitOrderParam.getMalReceipt().getPhone());
        //收票人地址
        params.put("invoiceAddress", malEcSubmitOrderParam.getMalReceipt().toString());
        //收票人省份id
        params.put("invoiceProvice", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingProvinceId());
        //收票人城市id
        params.put("invoiceCity", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCityId());
        //收票人区县id
        params.put("invoiceCounty", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCountyId());
        // The hook may return a different map, and that returned map is what gets sent.
        params = beforeSubmitEcOrder(params, malEcSubmitOrderParam);

        Map<String, Object> submitResult;
        try {
            // parseResful's result is cast to a map; parseResult reads the new order id from its
            // orderId key.
            submitResult = (Map<String, Object>) EcApiUtil.parseResful(ApiAccessor.invoke("SRM_SN_ORDER_addMixpayorder", params));
        } catch (KDBizException e) {
            // A blank receipt postal code turns any API failure into a request to enter the postal
            // code, because that is the likely cause; with a postal code present the original
            // exception is rethrown unchanged.
            if (StringUtils.isBlank(malEcSubmitOrderParam.getMalReceipt().getPostalCode())) {
                throw new KDBizException(ResManager.loadKDString("请输入收货地址的邮编。", "MalSnSubmitOrderServiceImpl_1", "scm-mal-business", new Object[0]));
            } else {
                throw e;
            }
        }

        // Parsing makes a second API call for the order detail, and only then does the
        // after-submit hook see both the parsed result and the raw response.
        MalEcSubmitOrderResult malEcSubmitOrderResult = parseResult(submitResult, malEcSubmitOrderParam);
        malEcSubmitOrderResult = afterSubmitEcOrder(malEcSubmitOrderResult, submitResult);

        log.info("调用生成苏宁预占库存单接口返回信息：" + submitResult);
        return malEcSubmitOrderResult;
    }

    /**
     * Builds the result from the platform's order detail rather than from the submit response, so
     * prices, tax rates and amounts come from the platform's own figures.
     */
    private MalEcSubmitOrderResult parseResult(Map<String, Object> submitResult, MalEcSubmitOrderParam malEcSubmitOrderParam) {
        MalEcSubmitOrderResult malEcSubmitOrderResult = new MalEcSubmitOrderResult();
        // String.valueOf turns a missing orderId into the text null, which is then used for the
        // detail lookup.
        malEcSubmitOrderResult.setEcOrderId(String.valueOf(submitResult.get("orderId")));

        Map<String, Object> data = EcApiUtil.getSnOrderDetail(malEcSubmitOrderResult.getEcOrderId());

        // Freight and total amount are set only when the detail contains them; otherwise they keep
        // the result object's defaults.
        Object freight = data.get("totalFreight");
        if (freight != null) {
            malEcSubmitOrderResult.setFreight(new BigDecimal(String.valueOf(freight)));
        }
        Object taxAmount = data.get("orderAmt");
        if (taxAmount != null) {
            malEcSubmitOrderResult.setTaxAmount(new BigDecimal(String.valueOf(taxAmount)));
        }

        // The detail must contain orderItemList, because the loop below iterates over it without a
        // null check.
        List<Map<String, Object>> orderItemList = (List<Map<String, Object>>) data.get("orderItemList");

        List<MalSnSubmitOrderSku> ecSkus = (List<MalSnSubmitOrderSku>) malEcSubmitOrderParam.getEcSkus();
        BigDecimal sumTax = BigDecimal.ZERO;
        for (Map<String, Object> orderItem : orderItemList) {
            String skuId = String.valueOf(orderItem.get("commdtyCode"));
            MalEcSubmitOrderResultSku malEcSubmitOrderResultSku = new MalEcSubmitOrderResultSku();
            // Matches on the string form of the sku id; when no submitted sku matches, the line
            // keeps no goodsId, and when several match, the last one wins.
            for (MalSnSubmitOrderSku malSnSubmitOrderSku : ecSkus) {
                if (StringUtils.equals(String.valueOf(malSnSubmitOrderSku.getSkuId()), skuId)) {
                    //设置商品datamodel对象id
                    malEcSubmitOrderResultSku.setGoodsId(malSnSubmitOrderSku.getGoodsId());
                }
            }
            malEcSubmitOrderResultSku.setQty(new BigDecimal(orderItem.get("skuNum").toString()));
            //设置含税价
            malEcSubmitOrderResultSku.setTaxPrice(new BigDecimal(orderItem.get("unitPrice").toString()));
            malEcSubmitOrderResultSku.setTaxRate(new BigDecimal(orderItem.get("taxRate").toString()));
            // Pre-tax unit price is taxPrice / (1 + taxRate), rounded half-up to 2 places, so
            // taxRate is treated as a fraction. Example: unitPrice 113 and taxRate 0.13 give price
            // 100.00 and tax 13.00, and with skuNum 2 this line adds 26.00 to sumTax.
            malEcSubmitOrderResultSku.setPrice(malEcSubmitOrderResultSku.getTaxPrice().divide(BigDecimal.ONE.add(malEcSubmitOrderResultSku.getTaxRate()), 2, BigDecimal.ROUND_HALF_UP));
            malEcSubmitOrderResultSku.setTax(malEcSubmitOrderResultSku.getTaxPrice().subtract(malEcSubmitOrderResultSku.getPrice()));
            sumTax = sumTax.add(malEcSubmitOrderResultSku.getTax().multiply(malEcSubmitOrderResultSku.getQty()));
            // Line tax-inclusive amount is taken from skuAmt as returned, not recomputed from
            // price and quantity, so it can include that item's share of freight.
            malEcSubmitOrderResultSku.setTaxAmount(new BigDecimal(orderItem.get("skuAmt").toString()));
            malEcSubmitOrderResultSku.setSubOrderId(String.valueOf(orderItem.get("orderItemId")));

            malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().add(malEcSubmitOrderResultSku);

        }
        malEcSubmitOrderResult.setTax(sumTax);
        // Order pre-tax amount is the total from orderAmt minus the summed line tax, so it relies
        // on orderAmt having been present in the detail.
        malEcSubmitOrderResult.setAmount(malEcSubmitOrderResult.getTaxAmount().subtract(sumTax));
        malEcSubmitOrderResult.setInvoiceType(malEcSubmitOrderParam.getMalInvoicingInfo().getInvoiceType());
        return malEcSubmitOrderResult;
    }

    /**
     * Saves one order record whose porderid and orderid both hold the platform order id, with one
     * entry per result line.
     */
    @Override
    public DynamicObject saveEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult) {
        DynamicObject snOrderDyn = CommonUtil.createDefaultDyn("pbd_order_sn");
        snOrderDyn.set("porderid", malEcSubmitOrderResult.getEcOrderId());
        snOrderDyn.set("orderid", malEcSubmitOrderResult.getEcOrderId());
        snOrderDyn.set("ordernakedamount", malEcSubmitOrderResult.getAmount());
        snOrderDyn.set("ordertaxamount", malEcSubmitOrderResult.getTax());
        snOrderDyn.set("freight", malEcSubmitOrderResult.getFreight());
        snOrderDyn.set("orderamount", malEcSubmitOrderResult.getTaxAmount());
        // A blank default currency falls back to the literal value 1.
        String currency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isNotBlank(currency)) {
            snOrderDyn.set("currency", currency);
        } else {
            snOrderDyn.set("currency", "1");
        }
        // New orders start pre-requested for invoicing, with order and sub-order state 1 and
        // submit state 0.
        snOrderDyn.set("invoicestate", PurEcInvoiceEnum.PREREQUEST.getVal());
        snOrderDyn.set("suborderstate", "1");
        snOrderDyn.set("orderstate", "1");
        snOrderDyn.set("invoicetype", malEcSubmitOrderResult.getInvoiceType());
        snOrderDyn.set("submitstate", "0");
        snOrderDyn.set("createtime", new Date());

        DynamicObjectCollection entryDyoCol = snOrderDyn.getDynamicObjectCollection("entryentity");
        for (MalEcSubmitOrderResultSku sku : malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList()) {
            DynamicObject entryDyo = entryDyoCol.addNew();
            entryDyo.set("goods", sku.getGoodsId());
            entryDyo.set("qty", sku.getQty());
            // Entry price holds the tax-inclusive unit price, while taxamount and nakedamount hold
            // per-unit tax and per-unit pre-tax price, not totals for the quantity.
            entryDyo.set("price", sku.getTaxPrice());
            entryDyo.set("taxrate", sku.getTaxRate());
            entryDyo.set("taxamount", sku.getTax());
            entryDyo.set("nakedamount", sku.getPrice());
        }
        // The helper returns the saved objects for the one-element array passed in, so index 0 is
        // the saved order.
        DynamicObject[] savedSnOrderDyns = (DynamicObject[]) SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{snOrderDyn});
        return savedSnOrderDyns[0];
    }

    /**
     * Saves the whole order first through saveEcOrder, then one child order per result line with
     * porderid set to the platform order id and orderid to the line's sub-order id.
     */
    @Override
    public MalSaveEcOrderResult saveEcSplitOrder(MalEcSubmitOrderResult malEcSubmitOrderResult) {
        DynamicObject parentEcOrder = saveEcOrder(malEcSubmitOrderResult);
        MalSaveEcOrderResult malSaveEcOrderResult = new MalSaveEcOrderResult();
        malSaveEcOrderResult.setParentEcOrder(parentEcOrder);

        String currency = MalOrderUtil.getDefaultCurrency();
        Map<String, DynamicObject> splitKeyAndChildEcOrder = new HashMap<>(malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().size() * 2);
        List<DynamicObject> saveDyns = new ArrayList<>(malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().size() * 2);
        // Ids are generated up front, one per line, and consumed in loop order through index, so
        // the children carry ids before the batch save.
        long[] pks = DBServiceHelper.genLongIds("pbd_order_sn", malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().size());
        int index = 0;
        for (MalEcSubmitOrderResultSku malEcSubmitOrderResultSku : malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList()) {
            DynamicObject snOrderDyn = CommonUtil.createDefaultDyn("pbd_order_sn");
            snOrderDyn.set("id", pks[index]);
            snOrderDyn.set("porderid", malEcSubmitOrderResult.getEcOrderId());
            snOrderDyn.set("orderid", malEcSubmitOrderResultSku.getSubOrderId());
            snOrderDyn.set("invoicestate", PurEcInvoiceEnum.PREREQUEST.getVal());
            snOrderDyn.set("suborderstate", "1");
            snOrderDyn.set("orderstate", "1");
            snOrderDyn.set("invoicetype", malEcSubmitOrderResult.getInvoiceType());
            snOrderDyn.set("submitstate", "0");
            snOrderDyn.set("createtime", new Date());
            if (StringUtils.isNotBlank(currency)) {
                snOrderDyn.set("currency", currency);
            } else {
                snOrderDyn.set("currency", "1");
            }
            snOrderDyn.set("orderamount", malEcSubmitOrderResultSku.getTaxAmount());
            // Child totals multiply the per-unit price and tax by quantity. Freight is what skuAmt
            // exceeds taxPrice times quantity by: skuAmt 230, taxPrice 113 and qty 2 give freight
            // 4.
            snOrderDyn.set("ordernakedamount", malEcSubmitOrderResultSku.getPrice().multiply(malEcSubmitOrderResultSku.getQty()));
            snOrderDyn.set("ordertaxamount", malEcSubmitOrderResultSku.getTax().multiply(malEcSubmitOrderResultSku.getQty()));
            snOrderDyn.set("freight", malEcSubmitOrderResultSku.getTaxAmount().subtract(malEcSubmitOrderResultSku.getTaxPrice().multiply(malEcSubmitOrderResultSku.getQty())));

            DynamicObjectCollection entryDyoCol = snOrderDyn.getDynamicObjectCollection("entryentity");
            DynamicObject entryDyo = entryDyoCol.addNew();
            entryDyo.set("goods", malEcSubmitOrderResultSku.getGoodsId());
            entryDyo.set("qty", malEcSubmitOrderResultSku.getQty());
            entryDyo.set("price", malEcSubmitOrderResultSku.getTaxPrice());
            entryDyo.set("taxrate", malEcSubmitOrderResultSku.getTaxRate());
            entryDyo.set("taxamount", malEcSubmitOrderResultSku.getTax());
            entryDyo.set("nakedamount", malEcSubmitOrderResultSku.getPrice());

            saveDyns.add(snOrderDyn);
            // Children are keyed by goods id, so goodsId must be set on every line; two lines for
            // the same goods keep only the last child in the map, though both are saved.
            splitKeyAndChildEcOrder.put(malEcSubmitOrderResultSku.getGoodsId().toString(), snOrderDyn);
            index++;
        }
        // All children are saved in one batch, and the returned objects are not used; the map
        // keeps the objects built here.
        SRMStoreDataTraceHelper.saveStoreData(saveDyns.toArray(new DynamicObject[0]));

        malSaveEcOrderResult.setSplitKeyAndChildEcOrder(splitKeyAndChildEcOrder);

        return malSaveEcOrderResult;

    }

    /**
     * Order status for this platform is read from the orderstate field set during saving.
     */
    @Override
    public String getOrderStatusFieldKey() {
        return "orderstate";
    }

    /**
     * Converts one cached goods entry into the sku object sent to the platform; missing cache info
     * fails with a generic system error asking the user to contact an administrator.
     */
    @Override
    Object prepareEcSkus(MalCacheGoodsInfo malCacheGoodsInfo, DynamicObject goodsEntryDyn) {
        if (malCacheGoodsInfo == null) {
            throw new KDBizException(ResManager.loadKDString("系统异常，请联系管理员。", "MalSnSubmitOrderServiceImpl_0", "scm-mal-business", new Object[0]));
        }
        MalSnSubmitOrderSku malSnSubmitOrderSku = new MalSnSubmitOrderSku();
        malSnSubmitOrderSku.setGoodsId(goodsEntryDyn.getLong("goods_id"));
        malSnSubmitOrderSku.setSkuId(malCacheGoodsInfo.getProductNumber());
        // Quantity is read as an int from the goods entry and sent as a string.
        malSnSubmitOrderSku.setNum(String.valueOf(goodsEntryDyn.getInt("qty")));
        malSnSubmitOrderSku.setUnitPrice(malCacheGoodsInfo.getTaxPrice());

        return malSnSubmitOrderSku;
    }

    /**
     * Identifies which e-commerce platform this service handles.
     */
    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_SUNING.getVal();
    }


}

/*
 * Submits a purchase order to the platform ECPLATFORM_CG and saves the platform's order.
 * submitEcOrder flattens the prepared parameter into a request map: the SKUs built by
 * prepareEcSkus, receipt, mapped address, invoice data and amounts. It runs that map through
 * beforeSubmitEcOrder, calls the SRM_CG_ORDER_order API, parses the reply with parseResult and
 * passes the result through afterSubmitEcOrder. saveEcOrder writes the result as a pbd_order_cg
 * record with one entry per returned SKU. The goods id links these steps: prepareEcSkus stores it
 * in each MalCgSubmitOrderSku, it is removed from the request, and parseResult restores it by
 * matching SKU numbers in the reply.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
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
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.mal.business.placeorder.entity.MalCgSubmitOrderSku;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResultSku;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;

import net.sf.json.JSONArray;

public class MalCgSubmitOrderServiceImpl extends MalGenericEcSubmitOrderServiceImpl {

    private static final Log log = LogFactory.getLog(MalCgSubmitOrderServiceImpl.class);

    @Override
    public MalEcSubmitOrderResult submitEcOrder(MalEcSubmitOrderParam malEcSubmitOrderParam) {

        // Capacity 32 with the default 0.75 load factor gives a resize threshold of 24, so the 22
        // keys put below fit without rehashing.
        Map<String, Object> params = new HashMap<>(32);

        params.put("thirdOrder", malEcSubmitOrderParam.getThirdOrder());
        // JSONArray.fromObject builds JSON objects from the SKU beans, so removing goodsId strips
        // the internal id only from the request; the beans in the parameter keep it for
        // parseResult.
        JSONArray skus = JSONArray.fromObject(malEcSubmitOrderParam.getEcSkus());
        for (int i = 0; i < skus.size(); i++) {
            skus.getJSONObject(i).remove("goodsId");
        }
        params.put("sku", skus);
        params.put("receiverName", malEcSubmitOrderParam.getMalReceipt().getReceiptName());
        params.put("provinceId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingProvinceId());
        params.put("cityId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCityId());
        params.put("countyId", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCountyId());
        // The address text is whatever the receipt's toString renders, so changing that method
        // changes what the platform receives.
        params.put("address", malEcSubmitOrderParam.getMalReceipt().toString());
        params.put("mobile", malEcSubmitOrderParam.getMalReceipt().getPhone());
        params.put("email", malEcSubmitOrderParam.getMalReceipt().getEmail());
        params.put("zip", malEcSubmitOrderParam.getMalReceipt().getPostalCode());
        params.put("remark", malEcSubmitOrderParam.getRemark());
        // 发票信息
        params.put("invoiceType", malEcSubmitOrderParam.getMalInvoicingInfo().getInvoiceType());//发票
        // trim is called on the title here and on the tax number, bank, account and phone below,
        // so each must be non-null or the call fails with a NullPointerException before the API is
        // reached.
        params.put("companyName", malEcSubmitOrderParam.getMalInvoicingInfo().getTitle().trim());//公司名称
        params.put("invoiceTitle", malEcSubmitOrderParam.getMalInvoicingInfo().getTitle());//发票抬头

        params.put("paymentType", malEcSubmitOrderParam.getPaymentType());//付款类型
        params.put("amount", malEcSubmitOrderParam.getSumTaxAmount());//总金额
        params.put("servFee", malEcSubmitOrderParam.getFreight());

        params.put("regCode", malEcSubmitOrderParam.getMalInvoicingInfo().getTaxRegNum().trim());//公司税号
        params.put("regBank", malEcSubmitOrderParam.getMalInvoicingInfo().getDepositBank().trim());//公司开户银行
        params.put("regBankAccount", malEcSubmitOrderParam.getMalInvoicingInfo().getBankAccount().trim());//公司开户银行账号
        params.put("invoicePhone", malEcSubmitOrderParam.getMalInvoicingInfo().getPhone().trim());
        params.put("invoiceAddress", malEcSubmitOrderParam.getMalInvoicingInfo().getAddress());

        // The map is reassigned, so an overriding hook can replace the request entirely, not just
        // edit it.
        params = beforeSubmitEcOrder(params, malEcSubmitOrderParam);
        // 调用创建订单接口
        Map<String, Object> submitResult = (Map<String, Object>) EcApiUtil.parseResful(ApiAccessor.invoke("SRM_CG_ORDER_order", params));
        // Parsing needs the original parameter as well as the reply, because goods ids are
        // recovered from the submitted SKU beans.
        MalEcSubmitOrderResult malEcSubmitOrderResult = parseResult(submitResult, malEcSubmitOrderParam);
        malEcSubmitOrderResult = afterSubmitEcOrder(malEcSubmitOrderResult, submitResult);
        log.info("调用生成晨光预占库存单接口返回信息：" + submitResult);
        return malEcSubmitOrderResult;
    }

    /**
     * Each numeric value is turned into a BigDecimal through String.valueOf, so the reply may
     * carry numbers or numeric strings; an absent key leaves that field of the result unset.
     */
    private MalEcSubmitOrderResult parseResult(Map<String, Object> submitResult, MalEcSubmitOrderParam malEcSubmitOrderParam) {
        MalEcSubmitOrderResult malEcSubmitOrderResult = new MalEcSubmitOrderResult();
        malEcSubmitOrderResult.setEcOrderId(String.valueOf(submitResult.get("yggc_order")));
        Object orderNakedPrice = submitResult.get("order_naked_price");
        if (orderNakedPrice != null) {
            malEcSubmitOrderResult.setAmount(new BigDecimal(String.valueOf(orderNakedPrice)));
        }
        Object orderPrice = submitResult.get("order_price");
        if (orderPrice != null) {
            malEcSubmitOrderResult.setTaxAmount(new BigDecimal(String.valueOf(orderPrice)));
        }
        Object freight = submitResult.get("freight");
        if (freight != null) {
            malEcSubmitOrderResult.setFreight(new BigDecimal(String.valueOf(freight)));
        }
        Object orderTaxPrice = submitResult.get("order_taxprice_total");
        if (orderTaxPrice != null) {
            malEcSubmitOrderResult.setTax(new BigDecimal(String.valueOf(orderTaxPrice)));
        }
        // 处理商品行信息
        List<Map<String, Object>> bizSkus = (List<Map<String, Object>>) submitResult.get("skus");
        MalObjectCache<MalCacheGoodsInfo> malObjectCache = MalObjectCache.get(MalCacheGoodsInfo.class);
        for (Map<String, Object> bizSku : bizSkus) {
            MalEcSubmitOrderResultSku malEcSubmitOrderResultSku = new MalEcSubmitOrderResultSku();
            // For each returned SKU, every submitted SKU is scanned and compared as text, so a
            // numeric and a string SKU still match; if several submitted lines share a SKU the
            // last match wins, and if none match the goods id stays unset.
            List<MalCgSubmitOrderSku> ecSkus = (List<MalCgSubmitOrderSku>) malEcSubmitOrderParam.getEcSkus();
            for (MalCgSubmitOrderSku malCgSubmitOrderSku : ecSkus) {
                if (StringUtils.equals(String.valueOf(malCgSubmitOrderSku.getSku()), String.valueOf(bizSku.get("sku")))) {
                    malEcSubmitOrderResultSku.setGoodsId(malCgSubmitOrderSku.getGoodsId());
                }
            }
            Object num = bizSku.get("num");
            if (num != null) {
                malEcSubmitOrderResultSku.setQty(new BigDecimal(String.valueOf(num)));
            }
            // The platform's price is stored as the tax-inclusive unit price, and the untaxed
            // price below is derived from it.
            Object price = bizSku.get("price");
            if (price != null) {
                malEcSubmitOrderResultSku.setTaxPrice(new BigDecimal(String.valueOf(price)));
            }
            // The platform's tax_price value is stored as the line's tax.
            Object taxPrice = bizSku.get("tax_price");
            if (taxPrice != null) {
                malEcSubmitOrderResultSku.setTax(new BigDecimal(String.valueOf(taxPrice)));
            }
            Object taxRate = bizSku.get("tax_rate");
            if (taxRate != null) {
                // The rate arrives as a fraction and is kept as a percentage, e.g. 0.13 becomes
                // 13, which the untaxed-price step below relies on.
                malEcSubmitOrderResultSku.setTaxRate(new BigDecimal(String.valueOf(taxRate)).multiply(new BigDecimal("100")));
            }
            // The untaxed unit price is the tax-inclusive price divided by one plus the rate,
            // rounded half-up to 2 places. For example, 113 at 13 gives 100.00.
            if (price != null) {
                malEcSubmitOrderResultSku.setPrice(CalculateUtils.calPrice(malEcSubmitOrderResultSku.getTaxPrice(), malEcSubmitOrderResultSku.getTaxRate(), 2));
            }
            Object taxAmount = bizSku.get("price_total");
            if (taxAmount != null) {
                malEcSubmitOrderResultSku.setTaxAmount(new BigDecimal(String.valueOf(taxAmount)));
            }
            // The platform list price is read from the global-session goods cache keyed by goods
            // id; when nothing is cached, the line's ecPrice stays unset.
            MalCacheGoodsInfo cacheGoodsInfo = malObjectCache.get(CacheKeyHelper.keyForGlobalSession(String.valueOf(malEcSubmitOrderResultSku.getGoodsId())));
            if (cacheGoodsInfo != null) {
                malEcSubmitOrderResultSku.setEcPrice(cacheGoodsInfo.getEcPrice());
            }

            malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().add(malEcSubmitOrderResultSku);
        }
        return malEcSubmitOrderResult;
    }

    /**
     * Maps header totals to record fields: order_naked_price to ordernakedamount, order tax to
     * ordertaxamount, order_price to orderamount. The platform order id goes into both porderid
     * and orderid.
     */
    @Override
    public DynamicObject saveEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult) {
        // 构造电商单据
        DynamicObject ecOrderDyn = CommonUtil.createDefaultDyn("pbd_order_cg");
        ecOrderDyn.set("porderid", malEcSubmitOrderResult.getEcOrderId());
        ecOrderDyn.set("orderid", malEcSubmitOrderResult.getEcOrderId());
        ecOrderDyn.set("ordernakedamount", malEcSubmitOrderResult.getAmount());
        ecOrderDyn.set("ordertaxamount", malEcSubmitOrderResult.getTax());
        ecOrderDyn.set("freight", malEcSubmitOrderResult.getFreight());
        ecOrderDyn.set("orderamount", malEcSubmitOrderResult.getTaxAmount());
        // A blank default currency falls back to the literal "1".
        String currency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isNotBlank(currency)) {
            ecOrderDyn.set("currency", currency);
        } else {
            ecOrderDyn.set("currency", "1");
        }
        // parseResult never sets the invoice type, so this value comes from the result's own
        // default or from an afterSubmitEcOrder override.
        ecOrderDyn.set("invoicetype", malEcSubmitOrderResult.getInvoiceType());
        ecOrderDyn.set("createtime", new Date());
        DynamicObjectCollection entryDyoCol = ecOrderDyn.getDynamicObjectCollection("entryentity");
        for (MalEcSubmitOrderResultSku sku : malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList()) {
            DynamicObject entryDyo = entryDyoCol.addNew();
            entryDyo.set("goods", sku.getGoodsId());
            entryDyo.set("qty", sku.getQty());
            // The entry price is the tax-inclusive unit price, while nakedamount below receives
            // the untaxed unit price computed in parseResult, not a line total.
            entryDyo.set("price", sku.getTaxPrice());
            entryDyo.set("taxrate", sku.getTaxRate());
            entryDyo.set("taxamount", sku.getTax());
            entryDyo.set("nakedamount", sku.getPrice());
        }
        // One record goes in through the store helper, so the first element of the saved array is
        // the persisted order that is returned.
        DynamicObject[] savedEcOrderDyns = (DynamicObject[]) SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{ecOrderDyn});
        return savedEcOrderDyns[0];
    }

    @Override
    public String getOrderStatusFieldKey() {
        return "state";
    }

    @Override
    public Object prepareEcSkus(MalCacheGoodsInfo malCacheGoodsInfo, DynamicObject goodsEntryDyn) {
        // The SKU number and price come only from the cached goods info, so an uncached goods line
        // stops the submission with a localized system error.
        if (malCacheGoodsInfo == null) {
            throw new KDBizException(ResManager.loadKDString("系统异常，请联系管理员。", "MalCgSubmitOrderServiceImpl_0",
                    "scm-mal-business", new Object[0]));
        }
        MalCgSubmitOrderSku malCgSubmitOrderSku = new MalCgSubmitOrderSku();
        // The goods id is kept on the SKU bean only so that parseResult can map reply lines back
        // to goods; submitEcOrder removes it from the request.
        malCgSubmitOrderSku.setGoodsId(goodsEntryDyn.getLong("goods_id"));
        malCgSubmitOrderSku.setSku(malCacheGoodsInfo.getProductNumber());
        malCgSubmitOrderSku.setNum(goodsEntryDyn.getInt("qty"));
        // The submitted price is the cached tax-inclusive price, not a value read from the order
        // entry.
        malCgSubmitOrderSku.setPrice(malCacheGoodsInfo.getTaxPrice());
        return malCgSubmitOrderSku;
    }

    @Override
    public String getPlatform() {
        return EcPlatformEnum.ECPLATFORM_CG.getVal();
    }
}

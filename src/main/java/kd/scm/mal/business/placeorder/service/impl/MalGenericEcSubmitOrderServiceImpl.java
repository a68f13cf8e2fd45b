/*
 * Turns a mall order record into the platform-neutral parameter object used to submit an order to
 * an e-commerce platform. It walks every order entry, reads the goods' cached prices, asks the
 * subclass's prepareEcSkus for the platform-specific SKU object, and adds up the tax-inclusive and
 * tax-exclusive totals as price times quantity. It then attaches the required receipt address, an
 * optional platform address mapping, invoicing data from the invoice organization, the payment
 * type code for getPlatform(), the department, the freight and the requester. Subclasses supply
 * only the SKU shape; all other fields are filled the same way for every platform.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.util.PayTypeUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalInvoicingInfo;
import kd.scm.mal.business.placeorder.entity.MalReqPerson;
import kd.scm.mal.business.placeorder.service.MalEcSubmitOrderService;
import kd.scm.mal.business.receipt.entity.MalEcAddressMapping;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalEcAddressMappingService;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;
import kd.sdk.annotation.SdkPublic;

/**
 * 商城下单 电商交互类
 * 将下单参数做公共处理及转换
 *
 */
@SdkPublic
public abstract class MalGenericEcSubmitOrderServiceImpl implements MalEcSubmitOrderService {
    /**
     * 组装下单公共参数，规格商品交由各平台个性化处理
     * @param malOrderDyn 商城订单
     * @return 下单参数
     */
    @Override
    public MalEcSubmitOrderParam prepareSubmitOrderParam(DynamicObject malOrderDyn) {
        MalEcSubmitOrderParam malEcSubmitOrderParam = new MalEcSubmitOrderParam();
        malEcSubmitOrderParam.setThirdOrder(malOrderDyn.getString("billno"));
        DynamicObjectCollection entryCol = malOrderDyn.getDynamicObjectCollection("entryentity");
        // Both lists are filled in the same loop pass, so the SKU at index i and the goods id at
        // index i come from the same entry.
        List<Object> submitOrderSkus = new ArrayList<>(entryCol.size());
        List<Long> goodsIdList = new ArrayList<>();
        // 含税金额
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        // 不含税总价
        BigDecimal sumAmount = BigDecimal.ZERO;
        // Each entry's goods must already be in this cache under its goods_id session key, because
        // prices are read from the cached object without a null check.
        MalObjectCache<MalCacheGoodsInfo> malObjectCache = MalObjectCache.get(MalCacheGoodsInfo.class);
        // This is overwritten on each pass, so the remark sent is the last entry's note, or the
        // empty string when the order has no entries.
        String note = "";
        for (DynamicObject entry : entryCol) {
            long goodsId = entry.getLong("goods_id");
            MalCacheGoodsInfo malCacheGoodsInfo = malObjectCache.get(CacheKeyHelper.keyForGlobalSession(entry.getString("goods_id")));
            // 各平台个性化处理
            Object submitOrderSku = prepareEcSkus(malCacheGoodsInfo, entry);
            // No rounding is applied: a tax price of 11.30 with qty 2 adds 22.60, and the totals
            // keep whatever scale the multiplications produce.
            sumTaxAmount = sumTaxAmount.add(malCacheGoodsInfo.getTaxPrice().multiply(entry.getBigDecimal("qty")));
            sumAmount = sumAmount.add(malCacheGoodsInfo.getPrice().multiply(entry.getBigDecimal("qty")));
            submitOrderSkus.add(submitOrderSku);
            goodsIdList.add(goodsId);
            note = entry.getString("note");
        }
        // 一次性放入 skuList
        malEcSubmitOrderParam.setGoodsIdList(goodsIdList);
        malEcSubmitOrderParam.setEcSkus(submitOrderSkus);
        // A missing receipt stops the submission here, before any address mapping or invoicing
        // lookup is done.
        MalReceipt malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getReceiptById(malOrderDyn.getLong("receipt_id"));
        if (malReceipt == null) {
            throw new KDBizException(ResManager.loadKDString("收货地址不能为空。", "MalGenericEcSubmitOrderServiceImpl_0",
                    "scm-mal-business", new Object[0]));
        }
        malEcSubmitOrderParam.setMalReceipt(malReceipt);
        // 获取地址映射
        MalEcAddressMappingService malEcAddressMappingService =  MalBusinessFactory.serviceOf(MalEcAddressMappingService.class, malOrderDyn.getString("platform"));
        if (malEcAddressMappingService != null) {
            // The receipt's administrative division id is translated into the platform's own
            // address codes.
            MalEcAddressMapping malEcAddressMapping = malEcAddressMappingService.map(malOrderDyn.getString("platform"), malReceipt.getAdmindivisionId());
            malEcSubmitOrderParam.setMalEcAddressMapping(malEcAddressMapping);
        }
        // 开票信息
        MalInvoicingInfo malInvoicingInfo = fillMalInvoicingInfo(malOrderDyn);
        malEcSubmitOrderParam.setMalInvoicingInfo(malInvoicingInfo);
        malEcSubmitOrderParam.setRemark(note);
        // 支付方式编码
        malEcSubmitOrderParam.setPaymentType(PayTypeUtil.getNumberByPayTypeId(malOrderDyn.getLong("malpaytype_id"), getPlatform()));
        // 用户信息:部门组织id
        malEcSubmitOrderParam.setDepOrgId(malOrderDyn.getLong("deporg_id"));
        // 含税总金额
        malEcSubmitOrderParam.setSumTaxAmount(sumTaxAmount);
        // 不含税总金额
        malEcSubmitOrderParam.setSumAmount(sumAmount);
        // Freight is copied from the order as stored, not computed here.
        malEcSubmitOrderParam.setFreight(malOrderDyn.getBigDecimal("freight"));
        // 需求人员信息
        MalReqPerson malReqPerson = fillMalReqPersonInfo(malOrderDyn);
        malEcSubmitOrderParam.setMalReqPerson(malReqPerson);

        return malEcSubmitOrderParam;
    }

    /**
     * 填充电商 规格商品
     * 各平台实现自己的
     * @param malCacheGoodsInfo 缓存的商品信息
     * @param entry 订单分录
     * @return 平台规格商品
     */
    abstract Object prepareEcSkus(MalCacheGoodsInfo malCacheGoodsInfo, DynamicObject entry);

    /**
     * Only the organization id is set when the bos_org record cannot be loaded; in that case the
     * invoice type is also left unset, because it is assigned inside the same branch.
     */
    private MalInvoicingInfo fillMalInvoicingInfo(DynamicObject malOrderDyn) {
        MalInvoicingInfo malInvoicingInfo = new MalInvoicingInfo();
        malInvoicingInfo.setInvoiceOrgId(malOrderDyn.getLong("invoiceorg_id"));
        DynamicObject invoiceOrgDyn = BusinessDataServiceHelper.loadSingle(malOrderDyn.getLong("invoiceorg_id"), "bos_org");
        if (invoiceOrgDyn != null) {
            malInvoicingInfo.setTitle(invoiceOrgDyn.getString("ffirmname"));
            malInvoicingInfo.setTaxRegNum(invoiceOrgDyn.getString("ftaxregnum"));
            malInvoicingInfo.setDepositBank(invoiceOrgDyn.getString("depositbank"));
            malInvoicingInfo.setBankAccount(invoiceOrgDyn.getString("bankaccount"));
            malInvoicingInfo.setAddress(invoiceOrgDyn.getString("faddress"));
            malInvoicingInfo.setPhone(invoiceOrgDyn.getString("phone"));
            malInvoicingInfo.setInvoiceType(malOrderDyn.getString("invtype"));
        }
        return malInvoicingInfo;
    }

    /**
     * The requester's id and name come from the order's reqperson reference; the phone comes from
     * the cached bos_user record with that id and stays unset if no user is found.
     */
    private MalReqPerson fillMalReqPersonInfo(DynamicObject malOrderDyn) {
        MalReqPerson malReqPerson = new MalReqPerson();
        malReqPerson.setId(malOrderDyn.getLong("reqperson.id"));
        malReqPerson.setName(malOrderDyn.getString("reqperson.name"));
        // 获取电话
        DynamicObject userDyn = BusinessDataServiceHelper.loadSingleFromCache(malReqPerson.getId(), "bos_user");
        if (userDyn != null) {
            malReqPerson.setPhone(userDyn.getString("phone"));
        }
        return malReqPerson;
    }
}

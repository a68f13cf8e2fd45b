/*
 * Turns the mall's generic invoice requests into calls on ZkhInvoiceApiService and maps the
 * replies back into mall result objects. For a submit, the request fields are copied into a
 * ZkhInvoiceSubmitParam and the invoiceApply call decides the returned state. Before that call,
 * addSkuInfo reads the referenced orders and their confirmed returns from the database. The
 * region, address and content values are also reshaped for the API. A query calls invoiceQuery by
 * markId and returns one MalEcInvoiceInfo per invoice, or a single base entry when the list is
 * empty or the call fails.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.invoice.entity.EcInvoiceAddress;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.zkh.invoice.bo.Region;
import kd.scm.malcore.ecapi.zkh.invoice.bo.Sku;
import kd.scm.malcore.ecapi.zkh.invoice.bo.SupplierOrder;
import kd.scm.malcore.ecapi.zkh.invoice.bo.ZkhInvoiceInfo;
import kd.scm.malcore.ecapi.zkh.invoice.param.ZkhInvoiceSubmitParam;
import kd.scm.malcore.ecapi.zkh.invoice.service.ZkhInvoiceApiService;

/**
 * 震坤行电商数据交互实现
 */
public class MalZkhEcInvoiceInteractionService implements MalEcInvoiceInteractionService {

  /**
   * Builds the whole request before the single invoiceApply call, so any exception during building
   * (bad invoice type, null address, failed query) means nothing is sent. The result carries
   * PREAUDIT on success, or INVOICEFAILED plus the API message on failure.
   */
  @Override
  public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam
      malEcInvoiceSubmitParam) {
    ZkhInvoiceSubmitParam zkhInvoiceSubmitParam = new ZkhInvoiceSubmitParam();
    zkhInvoiceSubmitParam.setMarkId(malEcInvoiceSubmitParam.getMarkId());
    zkhInvoiceSubmitParam.setSettlementId(malEcInvoiceSubmitParam.getSettlementId());
    zkhInvoiceSubmitParam.setSupplierOrderList(addSkuInfo(malEcInvoiceSubmitParam));
    // The invoice type arrives as a string and must be a plain integer; Integer.parseInt throws
    // NumberFormatException on null or non-numeric text.
    zkhInvoiceSubmitParam.setInvoiceType(Integer.parseInt(malEcInvoiceSubmitParam.getInvoiceType()));
    zkhInvoiceSubmitParam.setTitle(malEcInvoiceSubmitParam.getTitle());
    zkhInvoiceSubmitParam.setEnterpriseTaxpayer(malEcInvoiceSubmitParam.getEnterpriseTaxpayer());
    zkhInvoiceSubmitParam.setBank(malEcInvoiceSubmitParam.getEnterpriseBankName());
    zkhInvoiceSubmitParam.setAccount(malEcInvoiceSubmitParam.getEnterpriseBankAccount());
    zkhInvoiceSubmitParam.setTel(malEcInvoiceSubmitParam.getEnterpriseRegPhone());
    zkhInvoiceSubmitParam.setAddress(malEcInvoiceSubmitParam.getEnterpriseRegAddress());
    zkhInvoiceSubmitParam.setInvoicePrice(malEcInvoiceSubmitParam.getInvoicePrice());
    zkhInvoiceSubmitParam.setInvoiceNakedPrice(malEcInvoiceSubmitParam.getAmount());
    zkhInvoiceSubmitParam.setInvoiceTaxPrice(malEcInvoiceSubmitParam.getTax());
    zkhInvoiceSubmitParam.setBillToParty(malEcInvoiceSubmitParam.getBillToParty());
    zkhInvoiceSubmitParam.setBillToer(malEcInvoiceSubmitParam.getBillToer());
    zkhInvoiceSubmitParam.setBillToContact(malEcInvoiceSubmitParam.getBillToContact());
    zkhInvoiceSubmitParam.setBillToRegion(getZkhRegion(malEcInvoiceSubmitParam.getEcInvoiceAddress()));
    zkhInvoiceSubmitParam.setRemark(malEcInvoiceSubmitParam.getRemark());
    zkhInvoiceSubmitParam.setContent(getZkhContent(malEcInvoiceSubmitParam.getBizInvoiceContent()));
    // The API receives the invoice date as text with seconds precision, for example "2020-01-31
    // 14:05:00".
    zkhInvoiceSubmitParam.setInvoiceDate(DateUtil.date2str(malEcInvoiceSubmitParam.getInvoiceDate(), "yyyy-MM-dd HH:mm:ss"));
    zkhInvoiceSubmitParam.setBillToAddress(getZkhFullAddress(malEcInvoiceSubmitParam.getBillToAddress()));
    ApiResult<String> apiResult = EcApiServiceFactory.serviceOf(ZkhInvoiceApiService.class).invoiceApply(zkhInvoiceSubmitParam);
    MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
    malInvoiceSubmitEcResult.setSuccess(apiResult.isSuccess());
    // The error text is copied only on failure, so a successful result has no error info.
    if(malInvoiceSubmitEcResult.isSuccess()){
      malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.PREAUDIT.getVal());
    }else{
      malInvoiceSubmitEcResult.setInvoiceState(PurEcInvoiceEnum.INVOICEFAILED.getVal());
      malInvoiceSubmitEcResult.setErrorInfo(apiResult.getResultMessage());
    }
    return malInvoiceSubmitEcResult;
  }

  /**
   * Copies the four name levels one to one; the address object must not be null, because it is
   * read without a check.
   */
  private Region getZkhRegion(EcInvoiceAddress ecInvoiceAddress) {
    Region region = new Region();
    region.setProvince(ecInvoiceAddress.getProvinceName());
    region.setCity(ecInvoiceAddress.getCityName());
    region.setCounty(ecInvoiceAddress.getCountyName());
    region.setTown(ecInvoiceAddress.getTownName());
    return region;
  }

  /**
   * The four names come from ResManager, so the prefix test uses the localized text. When the
   * address starts with one of them, that name is prepended once more. For example, "北京市朝阳区…"
   * becomes "北京北京市朝阳区…", giving the address both a province level and a city level. Only the first
   * matching name applies, other addresses pass through unchanged, and a null address throws on
   * startsWith.
   */
  private String getZkhFullAddress(String fullAddress) {
    String beijing = ResManager
        .loadKDString("北京", "MalInvoiceServiceImpl_0", "scm-mal-business",
            new Object[0]);
    String tianjin = ResManager
        .loadKDString("天津", "MalInvoiceServiceImpl_1", "scm-mal-business",
            new Object[0]);
    String shanghai = ResManager
        .loadKDString("上海", "MalInvoiceServiceImpl_2", "scm-mal-business",
            new Object[0]);
    String chongqing = ResManager
        .loadKDString("重庆", "MalInvoiceServiceImpl_3", "scm-mal-business",
            new Object[0]);

    // 直辖市地址前再补一级省级名称
    if (fullAddress.startsWith(beijing)) {
      fullAddress = beijing + fullAddress;
    } else if (fullAddress.startsWith(tianjin)) {
      fullAddress = tianjin + fullAddress;
    } else if (fullAddress.startsWith(shanghai)) {
      fullAddress = shanghai + fullAddress;
    } else if (fullAddress.startsWith(chongqing)) {
      fullAddress = chongqing + fullAddress;
    }
    return fullAddress;
  }

  /**
   * Only the code "1" is translated, to the localized "明细" text. Any other value, including null,
   * is sent as is.
   */
  private String getZkhContent(String bizInvoiceContent) {
    if ("1".equals(bizInvoiceContent)) {
      return ResManager.loadKDString("明细", "MalEcInvoiceDataInteractionService_0",
          "scm-mal-business", new Object[0]);
    }
    return bizInvoiceContent;
  }

  /**
   * Builds one SupplierOrder per matched order, with quantities and amounts net of confirmed
   * returns. Order numbers are split on commas without trimming, so " B" in "A, B" keeps its space
   * and will not match.
   */
  private List<SupplierOrder> addSkuInfo(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
    String[] supplierOrders = malEcInvoiceSubmitParam.getSupplierOrders().split(",");

    // Keyed by order primary id; each value holds "orderid", "orderamount" and a "goods" map of
    // goods number to a {"qty", "price"} map.
    Map<Long, Map<String, Object>> ecOrderMap = new HashMap<>();
    DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
        "pbd_order_zkh",
        "id,orderid,orderamount,entryentity.goods.number goods,entryentity.qty qty,entryentity.price price",
        new QFilter[]{new QFilter("orderid", "in", supplierOrders)}, null);
    try {
      // The query yields one row per order entry, so the order-level fields are rewritten with the
      // same values on each row. Two entries with the same goods number in one order leave only
      // the later entry's qty and price.
      dataSet.forEach(row -> {
        Map<String, Object> infoMap = ecOrderMap.computeIfAbsent(row.getLong("id"), k -> new HashMap<>());
        Map<String, Map<String, Object>> goodsMap = (Map<String, Map<String, Object>>) infoMap.computeIfAbsent("goods", k -> new HashMap<>());
        Map<String, Object> priceMap = new HashMap<>(8);
        priceMap.put("qty", row.getInteger("qty"));
        priceMap.put("price", row.getBigDecimal("price"));
        goodsMap.put(row.getString("goods"), priceMap);
        infoMap.put("orderid", row.getString("orderid"));
        infoMap.put("orderamount", row.getBigDecimal("orderamount"));
      });
    }finally {
      // Closing in finally releases the data set even when a row read throws.
      if(dataSet != null){
        dataSet.close();
      }
    }

    // 扣减已确认退货的数量和金额
    QFilter qFilter = new QFilter("cfmstatus", "in", Arrays.asList("B","F"));
    // Restricts returns to orders loaded above, so return lines for orders not in this request are
    // not fetched.
    qFilter.and("entryentity.ecorder", "in", ecOrderMap.keySet());
    DataSet returnDataSet = QueryServiceHelper
        .queryDataSet(this.getClass().getName(), "mal_returnreq", "entryentity.ecorder ecorder,entryentity.goods.number goods,entryentity.qty qty,entryentity.taxamount taxamount", qFilter.toArray(), null);
    try {
      for (Row row : returnDataSet) {
        // Return lines whose order is not in the map are skipped.
        Map<String, Object> infoMap = ecOrderMap.get(row.getLong("ecorder"));
        if(infoMap == null){
          continue;
        }
        Map<String, Map<String, Object>> goodsMap = (Map<String, Map<String, Object>>) infoMap.get("goods");
        // Each returned goods number must exist on that order's entries; a missing one gives a
        // null priceMap and a NullPointerException on the next line.
        Map<String, Object> priceMap = goodsMap.get(row.getString("goods"));
        // Deductions accumulate across return lines. For example, an ordered qty of 10 with a
        // return of 3.0 leaves 7, and an order amount of 1000 less a return tax amount of 300
        // leaves 700. intValue drops any fraction of the returned quantity.
        priceMap.put("qty",(Integer)priceMap.get("qty") - row.getBigDecimal("qty").intValue());
        infoMap.put("orderamount",((BigDecimal) infoMap.get("orderamount")).subtract(row.getBigDecimal("taxamount")));
      }
    }finally {
      if(returnDataSet != null){
        returnDataSet.close();
      }
    }
    // The list follows HashMap iteration order, not the order of the input order numbers.
    List<SupplierOrder> supplierOrderList = new ArrayList<>(ecOrderMap.size());
    ecOrderMap.forEach((ecOrder, infoMap) -> {
      SupplierOrder supplierOrder = new SupplierOrder();
      supplierOrder.setOrderId((String) infoMap.get("orderid"));
      supplierOrder.setSettleAmt((BigDecimal) infoMap.get("orderamount"));
      List<Sku> skuInfos = new ArrayList<>();
      Map<String, Map<String, Object>> goodsMap = (Map<String, Map<String, Object>>) infoMap.get("goods");
      // Fully returned goods still produce a Sku, with a quantity of 0.
      goodsMap.forEach((skuId, priceMap) -> {
        Sku sku = new Sku();
        sku.setSkuId(skuId);
        sku.setSkuNum((Integer) priceMap.get("qty"));
        sku.setSellPrice((BigDecimal) priceMap.get("price"));
        skuInfos.add(sku);
      });
      supplierOrder.setSkuInfos(skuInfos);
      supplierOrderList.add(supplierOrder);
    });
    return supplierOrderList;
  }

  /**
   * Every entry gets the API message, code and platform. Only entries from a successful call also
   * get success true and the request's markId.
   */
  @Override
  public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam
      malEcInvoiceQueryParam) {
    ApiResult<List<ZkhInvoiceInfo>> zkhInvoiceInfoApiResult = EcApiServiceFactory.serviceOf(ZkhInvoiceApiService.class).invoiceQuery(malEcInvoiceQueryParam.getMarkId());
    // The size is only an initial capacity hint, 1 when the result is null, and does not limit how
    // many entries are added.
    List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>(zkhInvoiceInfoApiResult.getResult() == null ? 1 : zkhInvoiceInfoApiResult.getResult().size() * 2);
    if(zkhInvoiceInfoApiResult.isSuccess()){
      List<ZkhInvoiceInfo> result = zkhInvoiceInfoApiResult.getResult();
      // 结果为空时只返回基础信息
      if(result.isEmpty()){
        MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(zkhInvoiceInfoApiResult);
        malEcInvoiceInfo.setSuccess(true);
        malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
        malEcInvoiceInfoList.add(malEcInvoiceInfo);
      }else{
        for(ZkhInvoiceInfo zkhInvoiceInfo : result){
          MalEcInvoiceInfo malEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(zkhInvoiceInfoApiResult);
          malEcInvoiceInfo.setSuccess(true);
          malEcInvoiceInfo.setMarkId(malEcInvoiceQueryParam.getMarkId());
          malEcInvoiceInfo.setInvoiceNakedAmount(zkhInvoiceInfo.getInvoiceNakedAmount());
          malEcInvoiceInfo.setInvoiceAmount(zkhInvoiceInfo.getInvoiceAmount());
          malEcInvoiceInfo.setInvoiceCode(zkhInvoiceInfo.getInvoiceCode());
          // The invoice date must be in "yyyy-MM-dd" form to be parsed.
          malEcInvoiceInfo.setInvoiceDate(DateUtil.string2date(zkhInvoiceInfo.getInvoiceDate(),"yyyy-MM-dd"));
          malEcInvoiceInfo.setInvoiceFileUrl(zkhInvoiceInfo.getInvoiceUrl());
          malEcInvoiceInfo.setInvoiceId(zkhInvoiceInfo.getInvoiceId());
          // The numeric state is passed on as its string form.
          malEcInvoiceInfo.setEcInvoiceState(String.valueOf(zkhInvoiceInfo.getState()));
          malEcInvoiceInfo.setInvoiceTaxAmount(zkhInvoiceInfo.getInvoiceTaxAmount());
          malEcInvoiceInfo.setInvoiceTaxRate(new BigDecimal(zkhInvoiceInfo.getInvoiceTaxRate()));
          malEcInvoiceInfoList.add(malEcInvoiceInfo);
        }
      }
    } else {
      // A failed call yields a single entry with success false and no markId, so callers see only
      // the message and code.
      MalEcInvoiceInfo failEcInvoiceInfo = getMalEcInvoiceInfoWithBaseInfo(zkhInvoiceInfoApiResult);
      failEcInvoiceInfo.setSuccess(false);
      malEcInvoiceInfoList.add(failEcInvoiceInfo);
    }

    MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
    malQueryInvoiceInfoEcResult.setMalEcInvoiceInfoList(malEcInvoiceInfoList);
    return malQueryInvoiceInfoEcResult;
  }

  /**
   * Fills only the fields shared by every entry; callers set success, markId and invoice data
   * afterwards.
   */
  private MalEcInvoiceInfo getMalEcInvoiceInfoWithBaseInfo(ApiResult<List<ZkhInvoiceInfo>> zkhInvoiceInfoApiResult){
    MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
    malEcInvoiceInfo.setResultMessage(zkhInvoiceInfoApiResult.getResultMessage());
    malEcInvoiceInfo.setPlatform(EcPlatformEnum.ECPLATFORM_ZKH.getVal());
    malEcInvoiceInfo.setResultCode(zkhInvoiceInfoApiResult.getResultCode());
    return malEcInvoiceInfo;
  }

}

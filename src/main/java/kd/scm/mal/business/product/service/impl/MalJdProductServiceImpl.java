/*
 * Product service for one external mall platform; it delegates batch goods, price and stock
 * loading to a shared group-level service and then enriches the details. When details are
 * requested, each goods entry gets a guarantee HTML snippet linking to the platform's item page,
 * delivery promise tips resolved from the shipping address, and a no-reason-return notice, each
 * fetched through platform API helpers. Similar goods are loaded lazily and cached on the goods
 * info object. Subclasses change the platform value through getPlatform, which both the category
 * lookup and the sync flow number depend on.
 */
package kd.scm.mal.business.product.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.entity.SkuGoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.AddressUtil;
import kd.scm.common.enums.MalNoReasonToReturnEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.helper.apiconnector.api.parser.JdApiParser;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.entity.MalCategory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.scm.malcore.ecapi.EcApiServiceFactory;
import kd.scm.malcore.ecapi.jd.product.bo.CategoryInfo;
import kd.scm.malcore.ecapi.jd.product.param.GetCategoryParam;
import kd.scm.malcore.ecapi.jd.product.service.JdProductApiService;

public class MalJdProductServiceImpl implements MalProductService {

    private static final String SPLIT = "_";
    private static final Log log = LogFactory.getLog(MalJdProductServiceImpl.class.getName());
    /**
     * Each instance creates its own delegate, and the base goods info, price and stock calls all
     * go through it.
     */
    MalEcGroupProductServiceImpl malEcGroupProductService = new MalEcGroupProductServiceImpl();

    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        Map<Long, MalGoodsInfo> malGoodsInfos = malEcGroupProductService.getMalGoodsInfos(malMatGoodsInitParams, initStock, isDetail);
        // 增加附件增值服务信息(保修,赠品等)
        StringBuilder errorInfos = new StringBuilder();
        // Failures are caught per goods entry, so one bad entry neither stops the others nor
        // discards the map. The three setters share one try block, so an exception in an earlier
        // call skips the later ones for that entry. All collected stack traces are logged once
        // after the loop.
        for (MalGoodsInfo malGoodsInfo : malGoodsInfos.values()) {
            try {
                if (isDetail) {
                    malGoodsInfo.setGuarantee(this.getGurantee(malGoodsInfo));
                    malGoodsInfo.setPromiseTips(getPromiseTips(malGoodsInfo));
                    malGoodsInfo.setNoReasonToReturnText(this.getNoReasonToReturnText(malGoodsInfo));

                }
            } catch (Exception e) {
                errorInfos.append(ExceptionUtil.getStackTrace(e)).append(System.lineSeparator());
            }
        }
        if (errorInfos.length() > 0) {
            log.error(errorInfos.toString());
        }
        return malGoodsInfos;
    }

    @Override
    public List<MalSimilarGoods> getMalSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        // The platform is called only when the cached list is null or empty. An empty API answer
        // stores an empty list, so the next call queries the platform again.
        if (ObjectUtils.isEmpty(malGoodsInfo.getMalSimilarGoodsList())) {
            List<MalSimilarGoods> malSimilarGoodsList = new ArrayList<>();
            List<SkuGoodsInfo> skuGoodsInfos = EcApiUtil.getJdSimilarSku(malGoodsInfo.getProductNumber(), malGoodsInfo.getProductSource());
            skuGoodsInfos.forEach(skuGoodsInfo -> malSimilarGoodsList.add(new MalSimilarGoods(malGoodsInfo.getProductNumber(), skuGoodsInfo)));
            malGoodsInfo.setMalSimilarGoodsList(malSimilarGoodsList);
        }
        return malGoodsInfo.getMalSimilarGoodsList();
    }

    /**
     * 获取贴心提示
     */
    private String getPromiseTips(MalGoodsInfo malGoodsInfo) {
        // Without a shipping address no platform call is made and the tip is empty.
        if (StringUtils.isNotEmpty(malGoodsInfo.getShippingAddress())) {
            String ecAddressNumber = this.getEcAddressNumber(malGoodsInfo);
            // The address code is the region codes joined by underscores, and fewer than three
            // levels is rejected. For example, 12_34_56 becomes 12_34_56_0, while 12_34_56_78 is
            // passed unchanged.
            if (StringUtils.isEmpty(ecAddressNumber) || ecAddressNumber.split(SPLIT).length < 3) {
                log.warn("kd.scm.mal.domain.model.goods.MalGoods.getPromiseTips.ecAddressNumber is Empty");
                return "";
            }
            if (ecAddressNumber.split(SPLIT).length == 3) {
                // 只有三级地址时，第四级补0
                ecAddressNumber = ecAddressNumber + SPLIT + "0";
            }
            String res = "";
            try {
                // String.valueOf turns a null API result into the text "null"; an exception leaves
                // the empty string.
                res = String.valueOf(EcApiUtil.getJdPromiseTips(malGoodsInfo.getProductNumber(), ecAddressNumber, malGoodsInfo.getProductSource()));
            } catch (Exception e) {
                log.error("获取预计送达时间失败：" + ExceptionUtil.getStackTrace(e));
            }
            return res;
        }
        return "";
    }

    /**
     * 获取平台 地址编码
     */
    private String getEcAddressNumber(MalGoodsInfo malGoodsInfo) {
        // The shipping address is parsed to a long id and mapped to the platform's region codes
        // for the goods' source.
        String[] ecAddressNumberArr = AddressUtil.getNumberArr(Parser.toLong(malGoodsInfo.getShippingAddress()), malGoodsInfo.getProductSource());
        String res = StringUtils.join(ecAddressNumberArr, SPLIT);
        log.info("getEcAddressNumber.res:" + res);
        return StringUtils.join(ecAddressNumberArr, SPLIT);
    }

    @Override
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        return malEcGroupProductService.getMalPrices(malMatGoodsInitParams);
    }

    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        return malEcGroupProductService.getMalStocks(malMatGoodsInitParams);
    }

    private String getNoReasonToReturnText(MalGoodsInfo malGoodsInfo) {
        String noReasonToReturn = "";
        // Only the first record's noReasonToReturn value is used. It is mapped through the enum to
        // a display name, and a blank name yields no text at all.
        List<Map<String, Object>> data = (List) EcApiUtil.getJdnoReasonToReturn(malGoodsInfo.getProductNumber(), malGoodsInfo.getProductSource());
        if (null != data && !data.isEmpty()) {
            noReasonToReturn = MalNoReasonToReturnEnum.fromVal(String.valueOf(data.get(0).get("noReasonToReturn"))).getName();
        }
        if (StringUtils.isBlank(noReasonToReturn)) {
            return "";
        }
        // The prefix is loaded as a localised resource and shown before the enum's display name.
        String msg = ResManager.loadKDString("温馨提示：", "MalJdProductServiceImpl_0", "scm-mal-business");
        return msg + noReasonToReturn;
    }

    /**
     * 服务信息由平台判断增值服务，并拼接增值服务所在平台的地址。
     */
    private String getGurantee(MalGoodsInfo malGoodsInfo) {
        // The product number and name are escaped before going into the href and the link text, so
        // quotes or angle brackets in them cannot end the attribute or the tag early.
        String shouhou = "<div>具体售后信息见京东商品页面</div><div><a  href=\"https://item.jd.com/";
        return shouhou + escapeHtml(malGoodsInfo.getProductNumber()) + ".html\" target=\"_blank\" >" + escapeHtml(malGoodsInfo.getProductName()) + "</a></div>";
    }

    /**
     * Escapes the five HTML-special characters, both quote kinds included, so output fits in
     * attributes. Example: a<"b" becomes a&lt;&quot;b&quot;. Null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getEcSyncServiceFlowNumber() {
        // Calls getPlatform rather than a constant, so subclasses resolve the flow number for
        // their own platform.
        return JdApiParser.getJdApiNumber(getPlatform(), "SRM_JD_GOODS_INIT_SUB");
    }

    @Override
    public MalCategory queryMalCategory(String categoryNumber) {
        if (StringUtils.isBlank(categoryNumber)) {
            return null;
        }
        GetCategoryParam getCategoryParam = new GetCategoryParam();
        // Long.valueOf throws on a non-numeric category number; blank input is already filtered
        // out above.
        getCategoryParam.setCid(Long.valueOf(categoryNumber));
        ApiResult<CategoryInfo> categoryInfoRes =
                EcApiServiceFactory.serviceOf(JdProductApiService.class).getCategory(getCategoryParam);
        CategoryInfo categoryInfo = categoryInfoRes.getResult();
        if (categoryInfo == null || categoryInfo.getCatId() == 0) {
            return null;
        }
        MalCategory malCategory = new MalCategory();
        malCategory.setPlatform(getPlatform());
        malCategory.setCategoryNumber(String.valueOf(categoryInfo.getCatId()));
        malCategory.setLevel(categoryInfo.getCatClass());
        malCategory.setCategoryName(categoryInfo.getName());
        malCategory.setParentCategoryNumber(String.valueOf(categoryInfo.getParentId()));
        malCategory.setState(categoryInfo.getState());
        // Category class 2 is taken as the leaf level.
        malCategory.setLeaf(categoryInfo.getCatClass() == 2);
        return malCategory;
    }

    public String getPlatform() {
        // Subclasses override this; the category result and the flow number both carry the value.
        return EcPlatformEnum.ECPLATFORM_JD.getVal();
    }

}

/*
 * Product service for a second external mall platform, delegating batch goods, prices and stocks
 * to the shared group-level service. When details are requested, each goods entry's
 * no-reason-return field is turned into a localised notice, and a guarantee HTML snippet linking
 * to the platform's product page is added. Unlike the other platform implementation, it makes no
 * extra platform calls for these details and works only from data already on the goods info. It
 * keeps the interface defaults for similar goods and category lookup.
 */
package kd.scm.mal.business.product.service.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.enums.MalNoReasonToReturnEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalStock;

public class MalXyProductServiceImpl implements MalProductService {

    private static final Log log = LogFactory.getLog(MalXyProductServiceImpl.class.getName());
    /**
     * Each instance creates its own delegate for goods info, price and stock loading.
     */
    MalEcGroupProductServiceImpl malEcGroupProductService = new MalEcGroupProductServiceImpl();

    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        Map<Long, MalGoodsInfo> malGoodsInfos = malEcGroupProductService.getMalGoodsInfos(malMatGoodsInitParams, initStock, isDetail);
        // 增加附件增值服务信息(保修,赠品等)
        StringBuilder errorInfos = new StringBuilder();
        // Both setters share one try block, so an exception from the first skips the guarantee for
        // that entry. Stack traces are collected and logged together after the loop.
        for (MalGoodsInfo malGoodsInfo : malGoodsInfos.values()) {
            try {
                if (isDetail) {
                    malGoodsInfo.setNoReasonToReturnText(this.getNoReasonToReturnText(malGoodsInfo));
                    malGoodsInfo.setGuarantee(this.getGurantee(malGoodsInfo));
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
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        return malEcGroupProductService.getMalPrices(malMatGoodsInitParams);
    }

    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        return malEcGroupProductService.getMalStocks(malMatGoodsInitParams);
    }

    private String getNoReasonToReturnText(MalGoodsInfo malGoodsInfo) {
        // Reads the code the group service left in the field that the caller then overwrites with
        // the notice text, so calling this again on the same object would read the notice instead
        // of the code.
        String noReasonToReturnText = malGoodsInfo.getNoReasonToReturnText();
        // Code mapping: "0" becomes "1", and every other value, null included, becomes "0" before
        // the enum lookup.
        if ("0".equals(noReasonToReturnText)) {
            noReasonToReturnText = "1";
        } else {
            noReasonToReturnText = "0";
        }
        String noReasonToReturn = MalNoReasonToReturnEnum.fromVal(noReasonToReturnText).getName();
        // A blank enum name means no notice is shown.
        if (StringUtils.isBlank(noReasonToReturn)) {
            return "";
        }
        String msg = ResManager.loadKDString("温馨提示：", "MalXyProductServiceImpl_0", "scm-mal-business");
        return msg + noReasonToReturn;
    }

    /**
     * 服务信息由平台判断增值服务，并拼接增值服务所在平台的地址。
     */
    private String getGurantee(MalGoodsInfo malGoodsInfo) {
        String shouhou = "<div>具体售后信息见西域商品页面</div><div><a  href=\"https://www.ehsy.com/product-";
        // Escaping both values keeps quotes and angle brackets in the number or name from ending
        // the href attribute or the anchor tag.
        return shouhou + escapeHtml(malGoodsInfo.getProductNumber()) + "\" target=\"_blank\" >" + escapeHtml(malGoodsInfo.getProductName()) + "</a></div>";
    }

    /**
     * Replaces & < > " and ' with their HTML entities and copies all other characters unchanged;
     * null is returned as null.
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
        // A fixed flow number, not resolved through a platform value as in the other
        // implementation.
        return "SRM_XY_GOODS_INIT_SUB";
    }
}

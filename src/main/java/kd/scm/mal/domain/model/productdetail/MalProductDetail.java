/*
 * Builds the FormShowParameter that opens the product detail form, whose form id is held in
 * MAL_NEWPRODUCTDETAIL. The seven-argument method does the work. It merges the caller's
 * parameters, records the show type and origin, and stores the product key under one of two names,
 * depending on whether source equals EcPlatformEnum.ECPLATFORM_SELF's value. The eight-argument
 * overload only picks which identifier to pass on. The class is marked deprecated.
 */
package kd.scm.mal.domain.model.productdetail;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.domain.model.MalEntity;
import kd.sdk.annotation.SdkDeprecated;

//商品详情属性实体
/**
 * @deprecated 已废弃
 */
@SdkDeprecated
public class MalProductDetail extends MalEntity {
    /**
     * 打开详情页的来源
     */
    public static final String ORIGIN = "origin";
    /**
     * Key under which the ShowType object itself, not a string, is put into the custom parameters.
     */
    public static final String OPENTYPE = "opentype";
    private static final String MAL_NEWPRODUCTDETAIL = "mal_newproductdetail";
    //自营的商品Id
    public static final String PRODUCT_SELF_ID = "productSelfId";
    //第三方的商品编码
    public static final String PRODUCT_JD_SKU = "productJdSku";
    public static final String PRODUCTSOURCE = "productsource";
    public MalProductDetail(DynamicObject dyn) {
        this.dyn = dyn;

    }

    /**
     * 获取打开 商品详情页面所需参数
     * @param productId  商品ID
     * @param source 数据来源
     * @param caption 打开页面tab 名称，超过6个字符时截断
     * @param orgin 打开详情页的来源
     * @param showType 打开页面的范围
     * @param customParamMap 每次打开页面的动态参数，根据具体需求添加。
     * @param closeCallBack 页面关闭监听
     */
    public static FormShowParameter getDetailPageFormShowParam(String productId,String source,String caption,String orgin,ShowType showType,Map<String,Object> customParamMap,CloseCallBack closeCallBack){
        FormShowParameter showParameter=new FormShowParameter();
        showParameter.setFormId(MAL_NEWPRODUCTDETAIL);
        showParameter.setCloseCallBack(closeCallBack);
        // Filling a fresh map leaves the caller's customParamMap unchanged, and a null
        // customParamMap simply adds nothing.
        Map<String,Object> detailParamMap=new HashMap<>();
        if (customParamMap!=null){
            detailParamMap.putAll(customParamMap);
        }
        showParameter.getOpenStyle().setShowType(showType);
        // These fixed keys are put after the caller's entries, so a custom entry with the same key
        // is overwritten.
        detailParamMap.put(OPENTYPE, showType);
        detailParamMap.put(ORIGIN,orgin);
        // Because the constant comes first in equals, a null source falls into the else branch,
        // which then stores null under PRODUCTSOURCE.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)){
            detailParamMap.put(PRODUCT_SELF_ID,productId);
        }else {
            detailParamMap.put(PRODUCT_JD_SKU,productId);
            detailParamMap.put(PRODUCTSOURCE,source);
        }
        showParameter.setCustomParams(detailParamMap);
        // caption must be non-null. A caption longer than six chars keeps its first six UTF-16
        // units: "Notebook Pro" (12) becomes "Notebo", while "Pen" stays as it is.
        if (caption.length()>6){
            caption=caption.substring(0,6);
        }
        showParameter.setCaption(caption);
        return showParameter;
    }


    /**
     * 针对单据列表的商品详情：自营商品用商品id，其他来源用sku
     * @param productId 商品id
     * @param sku 第三方商品编码
     * @param source 数据来源
     * @param caption 打开页面标题
     * @param orgin 打开详情页的来源
     * @param showType 打开页面的范围
     * @param customParamMap 每次打开页面的动态参数，根据具体需求添加。
     * @param closeCallBack 页面关闭监听
     */
    public static FormShowParameter getDetailPageFormShowParam(String productId,String sku,String source,String caption,String orgin,ShowType showType,Map<String,Object> customParamMap,CloseCallBack closeCallBack){
        // Passes productId for the self source and sku for any other. The called overload repeats
        // the same test, so productId lands under PRODUCT_SELF_ID and sku under PRODUCT_JD_SKU.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)){
            return getDetailPageFormShowParam(productId,source,caption,orgin,showType, customParamMap,closeCallBack);
        }else {
            return getDetailPageFormShowParam(sku,source,caption,orgin,showType,customParamMap,closeCallBack);
        }
    }
}

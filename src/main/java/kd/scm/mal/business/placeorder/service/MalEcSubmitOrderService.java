/*
 * Declares how one e-commerce platform takes part in submitting an order. An implementation builds
 * the submit parameter from a purchase order, sends it to the platform, then saves the platform's
 * reply as a record. getPlatform identifies which platform an implementation serves. The two hook
 * methods let implementations adjust the outgoing request map and the parsed result; by default
 * they pass their input through unchanged.
 */
package kd.scm.mal.business.placeorder.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalSaveEcOrderResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 电商提交订单服务【商城向电商系统提交采购单，电商系统生成采购单】，不同电商在此进行实现
 */
@SdkPublic
public interface MalEcSubmitOrderService {

    /**
     * 调用电商平台提交单据
     * @param malEcSubmitOrderParam 电商提交单据参数
     */
    MalEcSubmitOrderResult submitEcOrder(MalEcSubmitOrderParam malEcSubmitOrderParam);

    /**
     * 准备提交单据参数
     * @param orderDyn 采购单
     */
    MalEcSubmitOrderParam prepareSubmitOrderParam(DynamicObject orderDyn);

    /**
     * 保存电商采购单
     * @param malEcSubmitOrderResult 电商提交单据结果
     */
    DynamicObject saveEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult);

    /**
     * 保存电商采购单，拆单返回接口
     * @param malEcSubmitOrderResult 电商提交单据结果
     */
    default MalSaveEcOrderResult saveEcSplitOrder(MalEcSubmitOrderResult malEcSubmitOrderResult) {
        // The default treats the order as unsplit: saveEcOrder's single record becomes the parent
        // order and no child orders are added, so platforms that split orders must override this.
        MalSaveEcOrderResult malSaveEcOrderResult = new MalSaveEcOrderResult();
        malSaveEcOrderResult.setParentEcOrder(saveEcOrder(malEcSubmitOrderResult));
        return malSaveEcOrderResult;
    }

    /**
     * 电商单据状态字段
     */
    String getOrderStatusFieldKey();

    /**
     * 电商平台类型
     */
    String getPlatform();

    /**
     * 调用电商平台接口提交单据之前的处理
     * @param ecParams 电商平台提交单据参数
     * @param malEcSubmitOrderParam 电商平台提交单据参数相关业务信息
     */
    default Map<String, Object> beforeSubmitEcOrder(Map<String, Object> ecParams, MalEcSubmitOrderParam malEcSubmitOrderParam) {
        // Identity by default; implementations reassign the request map to the value returned
        // here, so an override may return a new map.
        return ecParams;
    }

    /**
     * 电商平台接口提交单据之后的处理
     * @param malEcSubmitOrderResult 电商平台提交单据结果
     * @param submitResult 电商平台提交单据接口结果
     */
    default MalEcSubmitOrderResult afterSubmitEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult, Map<String, Object> submitResult) {
        // Identity by default; the returned object replaces the parsed result, so an override may
        // return a different instance.
        return malEcSubmitOrderResult;
    }
}

/*
 * Gives purchase-invoice operations access to e-commerce invoice services. Submission turns each
 * purchase invoice map into a submit parameter, passes it to the MalEcInvoiceInteractionService
 * from the factory, and keys each result by its source id. Querying reads pur_invoice rows and
 * queries only those that have a mark id. For XFS and CG it then overlays the state, and for CG
 * also the result message, stored on the row. Status messages are split: those matching srcinvtype
 * "1" invoices on the message's platform are written here and pushed through the
 * updateinvoicestate operation, and the rest are dispatched to pur's IPurInvoiceService.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.ecapi.entity.EmalStatus;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.mal.business.invoice.service.MalInvoiceService;

public class MalInvoiceServiceImpl implements MalInvoiceService {
    private final Log log = LogFactory.getLog(getClass().getName());

    @Override
    public Map<Long, MalInvoiceSubmitEcResult> submitInvoiceByPurInvoiceInfo(List<Map<String, Object>> purInvoiceInfoList) {
        Map<Long, MalInvoiceSubmitEcResult> invoiceIdAndResultMap = new HashMap<>(purInvoiceInfoList.size() * 2);
        for (Map<String, Object> purInvoiceInfo : purInvoiceInfoList) {
            // Round-tripping the map through JSON fills the parameter's fields from map keys of
            // the same names.
            MalEcInvoiceSubmitParam malEcInvoiceSubmitParam = SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(purInvoiceInfo),
                    MalEcInvoiceSubmitParam.class
            );
            // No platform is passed to the factory here; the platform travels inside the
            // parameter.
            MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = MalBusinessFactory.serviceOf(MalEcInvoiceInteractionService.class).submitEcInvoice(malEcInvoiceSubmitParam);
            // A source id that is not numeric throws NumberFormatException and ends the whole
            // batch. Two inputs with the same source id keep only the later result.
            invoiceIdAndResultMap.put(Long.valueOf(malEcInvoiceSubmitParam.getSourceDataId()), malInvoiceSubmitEcResult);
        }
        return invoiceIdAndResultMap;
    }

    @Override
    public Map<Long, MalQueryInvoiceInfoEcResult> queryEcInvoiceInfoByPurInvoiceIds(List<Long> purInvoiceIds) {
        Map<Long, MalQueryInvoiceInfoEcResult> invoiceIdAndResultMap = new HashMap<>(purInvoiceIds.size() * 2);
        // Requested ids with no pur_invoice row get no entry in the returned map.
        DynamicObjectCollection pur_invoices = QueryServiceHelper.query("pur_invoice", "id,markid,platform,org.id,ecinvoicestate,ecinvoiceresult", new QFilter[]{
                new QFilter("id", "in", purInvoiceIds)
        });
        for (DynamicObject pur_invoice : pur_invoices) {
            // Invoices with a blank markid are never queried and are absent from the returned map.
            if (StringUtils.isNotBlank(pur_invoice.getString("markid"))) {
                MalEcInvoiceQueryParam malEcInvoiceQueryParam = new MalEcInvoiceQueryParam();
                malEcInvoiceQueryParam.setMarkId(pur_invoice.getString("markid"));
                malEcInvoiceQueryParam.setPlatform(pur_invoice.getString("platform"));
                malEcInvoiceQueryParam.setTitleId(pur_invoice.getString("org.id"));
                //此处调用需要根据platform(电商平台)走具体的适配器
                MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = MalBusinessFactory.serviceOf(MalEcInvoiceInteractionService.class).queryEcInvoiceInfo(
                        malEcInvoiceQueryParam);
                // For XFS, every returned entry's state is replaced with the stored
                // ecinvoicestate, which updateXfsPurInvoiceStatus maintains. For CG, the stored
                // ecinvoiceresult (from updateCgPurInvoiceStatus) also replaces the message.
                if (EcPlatformEnum.ECPLATFORM_XFS.getVal().equals(pur_invoice.getString("platform"))) {
                    for (MalEcInvoiceInfo malEcInvoiceInfo : malQueryInvoiceInfoEcResult.getMalEcInvoiceInfoList()) {
                        malEcInvoiceInfo.setInvoiceState(pur_invoice.getString("ecinvoicestate"));
                    }
                } else if (EcPlatformEnum.ECPLATFORM_CG.getVal().equals(pur_invoice.getString("platform"))) {
                    for (MalEcInvoiceInfo malEcInvoiceInfo : malQueryInvoiceInfoEcResult.getMalEcInvoiceInfoList()) {
                        malEcInvoiceInfo.setInvoiceState(pur_invoice.getString("ecinvoicestate"));
                        malEcInvoiceInfo.setResultMessage(pur_invoice.getString("ecinvoiceresult"));
                    }
                }
                invoiceIdAndResultMap.put(pur_invoice.getLong("id"), malQueryInvoiceInfoEcResult);
            }
        }
        return invoiceIdAndResultMap;
    }

    @Override
    public void updateInvoiceStateByMessage(Map<String, Map<String, String>> paramMap) {
        // An empty input queries nothing and dispatches nothing.
        if (paramMap.isEmpty()) {
            return;
        }
        Map<String, Map<String, String>> newParamMap = new HashMap<>(paramMap.size());

        // A copy is taken so matched messages can be removed from it without altering the caller's
        // map. What is left afterwards is the set of unmatched messages.
        Map<String, Map<String, String>> oldParamMap = new HashMap<>(paramMap.size());
        oldParamMap.putAll(paramMap);
        String source = "";

        // The outer keys are the mark ids that are matched against pur_invoice.markid.
        Set<String> markIdSet = new HashSet<>(paramMap.size() << 2);
        for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
            Map<String, String> valueMap = entry.getValue();
            // Only the last entry's "source" value, in iteration order, is kept, and it serves as
            // the platform for the whole batch.
            source = valueMap.get("source");
            markIdSet.add(entry.getKey());
        }
        List<Long> purInvoiceIds = new ArrayList<>(markIdSet.size() * 2);
        //筛选出srcinvtype为1的采购发票id，匹配到的消息移入newParamMap
        QFilter qFilter = new QFilter("platform", "=", source);
        qFilter.and("markid", "in", markIdSet);
        qFilter.and("srcinvtype", "=", "1");

        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "pur_invoice",
                "id,markid",
                qFilter.toArray(),
                null)) {
            for (Row row : dataSet) {
                purInvoiceIds.add(row.getLong("id"));
                // Moving the message out of oldParamMap ensures it is not also sent to the pur
                // service at the end. The message is re-keyed by the row's markid.
                newParamMap.put(row.getString("markid"), oldParamMap.remove(row.getString("markid")));
            }
        }

        log.info("MalInvoiceServiceImpl.updateInvoiceStateByMessage.purInvoiceIds" + SerializationUtils.toJsonString(purInvoiceIds));
        log.info("MalInvoiceServiceImpl.updateInvoiceStateByMessage.oldParamMap:" + SerializationUtils.toJsonString(oldParamMap) + ";newParamMap:" + SerializationUtils.toJsonString(newParamMap));

        // Only XFS and CG get their fields written here. Matched invoices from any other platform
        // still go through the operation below.
        if (EcPlatformEnum.ECPLATFORM_XFS.getVal().equals(source)) {
            updateXfsPurInvoiceStatus(purInvoiceIds, newParamMap);
        }
        if (EcPlatformEnum.ECPLATFORM_CG.getVal().equals(source)) {
            updateCgPurInvoiceStatus(purInvoiceIds, newParamMap);
        }
        // The operation runs only when at least one invoice matched, and it runs after the field
        // saves above so it sees the new values.
        if (!purInvoiceIds.isEmpty()) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            //更新电子发票单据状态
            OperationServiceHelper.executeOperate("updateinvoicestate", "pur_invoice", purInvoiceIds.toArray(), option);
        }


        //未匹配到的采购发票交由pur的IPurInvoiceService处理
        if (!oldParamMap.isEmpty()) {
            // The remaining messages are passed as one argument to pur's
            // IPurInvoiceService.updateEcInvoice through the dispatch service.
            DispatchServiceHelper.invokeBizService("scm", "pur", "IPurInvoiceService", "updateEcInvoice", new Object[]{oldParamMap});
        }
    }

    /**
     * 更新CG平台发票单据状态和审核信息
     *
     * @param purInvoiceIds
     * @param paramMap
     */
    private void updateCgPurInvoiceStatus(List<Long> purInvoiceIds, Map<String, Map<String, String>> paramMap) {
        // Only matched invoices whose bill status is still SUBMIT are loaded and changed. Other
        // matched ids are left as they are, though the operation in the caller still runs on them.
        QFilter qFilter = new QFilter("id", "in", purInvoiceIds);
        qFilter.and("billstatus", "=", BillStatusEnum.SUBMIT.getVal());
        DynamicObject[] pur_invoices = BusinessDataServiceHelper.load("pur_invoice", "id,ecinvoicestate,markid,ecinvoiceresult", qFilter.toArray());
        Map<String, String> markIdAndStatusMap = new HashMap<>(paramMap.size());
        Map<String, String> markIdAndAuditMsgMap = new HashMap<>(paramMap.size());
        for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
            Map<String, String> valueMap = entry.getValue();
            String status = valueMap.get("status");
            String msg = valueMap.get("msg");
            // Messages are indexed by their inner "markId" value, not the outer key. A status of
            // "1" is stored as "6", and any other value, including a missing one, is stored as
            // "8".
            markIdAndStatusMap.put(valueMap.get("markId"), "1".equals(status) ? "6" : "8");
            markIdAndAuditMsgMap.put(valueMap.get("markId"), msg);
        }
        for (DynamicObject pur_invoice : pur_invoices) {
            String status = markIdAndStatusMap.get(pur_invoice.getString("markid"));
            String msg = markIdAndAuditMsgMap.get(pur_invoice.getString("markid"));
            pur_invoice.set("ecinvoicestate", status);
            pur_invoice.set("ecinvoiceresult", msg);
        }
        // The updated rows are persisted through SRMStoreDataTraceHelper.
        SRMStoreDataTraceHelper.saveStoreData(pur_invoices);
    }

    /**
     * 更新XFS平台发票单据状态
     *
     * @param purInvoiceIds
     * @param paramMap
     */
    private void updateXfsPurInvoiceStatus(List<Long> purInvoiceIds, Map<String, Map<String, String>> paramMap) {
        // As with CG, only matched invoices in SUBMIT bill status are loaded.
        QFilter qFilter = new QFilter("id", "in", purInvoiceIds);
        qFilter.and("billstatus", "=", BillStatusEnum.SUBMIT.getVal());
        DynamicObject[] pur_invoices = BusinessDataServiceHelper.load("pur_invoice", "id,ecinvoicestate,markid", qFilter.toArray());
        Map<String, EmalStatus> numberAndEsStatusNames = getNumberAndEsStatusNames();
        Map<String, EmalStatus> markIdAndStatusMap = new HashMap<>(paramMap.size());
        for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
            Map<String, String> valueMap = entry.getValue();
            // A status with no XFS mapping row stores null here for that mark id.
            markIdAndStatusMap.put(valueMap.get("markId"), numberAndEsStatusNames.get(valueMap.get("status")));
        }
        for (DynamicObject pur_invoice : pur_invoices) {
            EmalStatus emalStatus = markIdAndStatusMap.get(pur_invoice.getString("markid"));
            // A null mapping leaves the invoice's existing ecinvoicestate unchanged, while the row
            // is still saved below.
            if (emalStatus != null) {
                pur_invoice.set("ecinvoicestate", emalStatus.getNumber());
            }
        }
        SRMStoreDataTraceHelper.saveStoreData(pur_invoices);
    }

    // 获取XFS平台状态编码与状态映射的 Map
    private static Map<String, EmalStatus> getNumberAndEsStatusNames() {
        // This uses the same statustypenumber "3" filter as the proxy's mapping query but is
        // limited to XFS. Because the platform is fixed, the key is the bare emalstatusnumber
        // rather than a platform_code pair.
        QFilter filter = new QFilter("statustypenumber", "=", "3");
        filter.and(new QFilter("emaltype", "in", EcPlatformEnum.ECPLATFORM_XFS.getVal()));

        DynamicObjectCollection objs = QueryServiceHelper.query("pbd_emalstatus", "number,emalstatusnumber,emalstatusname", new QFilter[]{filter});

        Map<String, EmalStatus> resultMap = new HashMap<>(objs.size() * 2);
        for (DynamicObject obj : objs) {
            resultMap.put(obj.getString("emalstatusnumber"), new EmalStatus(obj));
        }
        return resultMap;
    }
}

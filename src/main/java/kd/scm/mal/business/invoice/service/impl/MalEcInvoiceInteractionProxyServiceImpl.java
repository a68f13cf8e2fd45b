/*
 * Routes e-commerce invoice submit and query calls to the platform-specific
 * MalEcInvoiceInteractionService that MalBusinessFactory resolves from the request's platform,
 * then normalizes what comes back. Submission copies the request's identity fields onto the
 * result, and any exception from the delegate call or the copying becomes a failed result instead
 * of propagating. A query gathers the platforms of all returned entries and loads their
 * pbd_emalstatus mapping rows in a single query. It then rewrites each entry's invoice state from
 * a platform_statuscode key, falling back to HANDLING when no row matches, while XFS and CG
 * entries keep the state the delegate gave them.
 */
package kd.scm.mal.business.invoice.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.EmalStatus;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.PurEcInvoiceEnum;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceInfo;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceQueryParam;
import kd.scm.mal.business.invoice.entity.MalEcInvoiceSubmitParam;
import kd.scm.mal.business.invoice.entity.MalInvoiceSubmitEcResult;
import kd.scm.mal.business.invoice.entity.MalQueryInvoiceInfoEcResult;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;

public class MalEcInvoiceInteractionProxyServiceImpl implements MalEcInvoiceInteractionService {

    private static final Log log = LogFactory.getLog(MalEcInvoiceInteractionProxyServiceImpl.class);

    @Override
    public MalInvoiceSubmitEcResult submitEcInvoice(MalEcInvoiceSubmitParam malEcInvoiceSubmitParam) {
        log.info("MalEcInvoiceInteractionProxyServiceImpl.submitEcInvoice:malEcInvoiceSubmitParam:" + SerializationUtils.toJsonString(malEcInvoiceSubmitParam));
        // The service is resolved outside the try block, so anything this lookup throws reaches
        // the caller instead of being turned into a failed result.
        MalEcInvoiceInteractionService interactionService = MalBusinessFactory.getServiceThrowable(MalEcInvoiceInteractionService.class, malEcInvoiceSubmitParam.getPlatform());
        // This empty result is the one marked failed only when the delegate throws; if the
        // delegate returns and a later copy step throws, the returned object is marked failed
        // instead.
        MalInvoiceSubmitEcResult malInvoiceSubmitEcResult = new MalInvoiceSubmitEcResult();
        try {
            malInvoiceSubmitEcResult = interactionService.submitEcInvoice(malEcInvoiceSubmitParam);

            //赋值id/渠道标志/电商单据id/单号
            malInvoiceSubmitEcResult.setSourceDataId(malEcInvoiceSubmitParam.getSourceDataId());
            malInvoiceSubmitEcResult.setPlatform(malEcInvoiceSubmitParam.getPlatform());


            // The comma-separated supplier order string becomes a set, so "A,B,A" yields {A, B}.
            // The catch path never sets these ids.
            malInvoiceSubmitEcResult.setEcOrderIds(new HashSet<>(Arrays.asList(malEcInvoiceSubmitParam.getSupplierOrders().split(","))));
            malInvoiceSubmitEcResult.setMarkId(malEcInvoiceSubmitParam.getMarkId());

            malInvoiceSubmitEcResult.setInvoiceType(String.valueOf(malEcInvoiceSubmitParam.getInvoiceType()));

        } catch (Exception e) {
            // Any failure, including one while copying the fields above, is returned as
            // success=false with the message rather than rethrown, and still carries the request's
            // source id, platform, mark id and invoice type.
            log.info("提交发票失败" + e.getMessage());
            log.info(Arrays.toString(e.getStackTrace()));
            malInvoiceSubmitEcResult.setSuccess(false);
            malInvoiceSubmitEcResult.setErrorInfo(e.getMessage());
            malInvoiceSubmitEcResult.setSourceDataId(malEcInvoiceSubmitParam.getSourceDataId());
            malInvoiceSubmitEcResult.setPlatform(malEcInvoiceSubmitParam.getPlatform());
            malInvoiceSubmitEcResult.setMarkId(malEcInvoiceSubmitParam.getMarkId());
            malInvoiceSubmitEcResult.setInvoiceType(String.valueOf(malEcInvoiceSubmitParam.getInvoiceType()));
        }
        log.info("MalEcInvoiceInteractionProxyServiceImpl.submitEcInvoice:malEcInvoiceSubmitResult:" + SerializationUtils.toJsonString(malInvoiceSubmitEcResult));

        return malInvoiceSubmitEcResult;
    }

    @Override
    public MalQueryInvoiceInfoEcResult queryEcInvoiceInfo(MalEcInvoiceQueryParam malEcInvoiceQueryParam) {
        log.info("MalEcInvoiceInteractionProxyServiceImpl.queryEcInvoiceInfo:markId:" + malEcInvoiceQueryParam.getMarkId() + ",platform:" + malEcInvoiceQueryParam.getPlatform());
        MalQueryInvoiceInfoEcResult malQueryInvoiceInfoEcResult = new MalQueryInvoiceInfoEcResult();
        // As in submitEcInvoice, a failure to resolve the platform service escapes the try and is
        // not converted into a failed entry.
        MalEcInvoiceInteractionService interactionService = MalBusinessFactory.getServiceThrowable(MalEcInvoiceInteractionService.class, malEcInvoiceQueryParam.getPlatform());
        try {
            malQueryInvoiceInfoEcResult = interactionService.queryEcInvoiceInfo(malEcInvoiceQueryParam);
        } catch (Exception e) {
            log.info("获取发票信息失败:" + e.getMessage());
            log.info(Arrays.toString(e.getStackTrace()));

            // A failed lookup becomes a single unsuccessful entry carrying the exception message,
            // and it still passes through the state mapping loop below.
            MalEcInvoiceInfo malEcInvoiceInfo = new MalEcInvoiceInfo();
            malEcInvoiceInfo.setSuccess(false);
            malEcInvoiceInfo.setResultMessage(e.getMessage());
            malQueryInvoiceInfoEcResult.getMalEcInvoiceInfoList().add(malEcInvoiceInfo);
        }

        //转换发票单据状态 --> 电子发票状态映射关系(pbd_emalstatus)

        List<MalEcInvoiceInfo> malEcInvoiceInfoList = malQueryInvoiceInfoEcResult.getMalEcInvoiceInfoList();


        // Every entry's platform is collected so that one query loads the mapping rows for all of
        // them; a repeated platform just repeats a value in the IN list.
        List<String> esTypes = new ArrayList<>(malEcInvoiceInfoList.size());
        for (MalEcInvoiceInfo malEcInvoiceInfo : malEcInvoiceInfoList) {
            esTypes.add(malEcInvoiceInfo.getPlatform());
        }
        Map<String,EmalStatus> numberAndEsStatusNames = getNumberAndEsStatusNames(esTypes);

        for (MalEcInvoiceInfo malEcInvoiceInfo : malEcInvoiceInfoList) {
            //映射键为 电商平台_电子发票单据状态code(resultCode)
            String invoiceStatus = malEcInvoiceInfo.getResultCode();
            // ZKH entries use ecInvoiceState instead of resultCode when it is non-blank, so the
            // mapping key is built from that field.
            if (EcPlatformEnum.ECPLATFORM_ZKH.getVal().equals(malEcInvoiceInfo.getPlatform()) &&
                    StringUtils.isNotBlank(malEcInvoiceInfo.getEcInvoiceState())) {
                //ZKH平台在发票状态(ecInvoiceState)不为空时使用发票状态
                invoiceStatus = malEcInvoiceInfo.getEcInvoiceState();
            }

            //XFS、CG平台的单据状态直接返回，不走状态映射
            if (EcPlatformEnum.ECPLATFORM_XFS.getVal().equals(malEcInvoiceInfo.getPlatform())
                    || EcPlatformEnum.ECPLATFORM_CG.getVal().equals(malEcInvoiceInfo.getPlatform())) {
                // Skipping leaves the state the delegate set;
                // MalInvoiceServiceImpl.queryEcInvoiceInfoByPurInvoiceIds later overwrites it from
                // the stored pur_invoice fields.
                continue;
            }

            // The key has the same shape as the one built in getNumberAndEsStatusNames, for
            // example platform "P" and status "20" give "P_20". A null status gives "P_null",
            // which finds no row and so falls back to HANDLING.
            malEcInvoiceInfo.setInvoiceState(getInvoiceStateFromMapping(malEcInvoiceInfo.getPlatform() + "_" + invoiceStatus, numberAndEsStatusNames));
        }

        log.info("MalEcInvoiceInteractionProxyServiceImpl.queryEcInvoiceInfo:malQueryEcInvoiceInfoResult:" + SerializationUtils.toJsonString(malQueryInvoiceInfoEcResult));
        return malQueryInvoiceInfoEcResult;
    }


    // 获取 电商平台_状态编码 与状态映射的 Map
    private static Map<String, EmalStatus> getNumberAndEsStatusNames(List<String> esTypes) {
        // Only mapping rows whose statustypenumber is "3" are loaded, limited to the requested
        // platforms. The map key is emaltype_emalstatusnumber, and if two rows share a key the
        // later one replaces the earlier.
        QFilter filter = new QFilter("statustypenumber", "=", "3");
        filter.and(new QFilter("emaltype", "in", esTypes));

        DynamicObjectCollection objs = QueryServiceHelper.query("pbd_emalstatus", "number,emaltype,emalstatusnumber,emalstatusname", new QFilter[]{filter});

        Map<String, EmalStatus> resultMap = new HashMap<>(objs.size() * 2);
        for (DynamicObject obj : objs) {
            resultMap.put(obj.getString("emaltype") + "_" + obj.getString("emalstatusnumber"), new EmalStatus(obj));
        }
        return resultMap;
    }

    //获取mapping关系
    private String getInvoiceStateFromMapping(String platFormAndEcInvStatus, Map<String, EmalStatus> emalStatusMap) {
        // The mapped state is the row's number field, not the platform's own status code.
        EmalStatus emalStatus = emalStatusMap.get(platFormAndEcInvStatus);
        if (emalStatus != null) {
            return emalStatus.getNumber();
        }
        // Any key with no mapping row, including every key when the query returned nothing, yields
        // the HANDLING value.
        return PurEcInvoiceEnum.HANDLING.getVal();
    }
}

/*
 * Runs a product-comment search against the search service and maps the reply into a
 * MalCommentEsSearchResult. search first makes sure the default search config and a data sync
 * trigger are enabled. It then dispatches the query to PbdEsSearchService in pbd and hands the
 * reply to resolveEsResult. resolveEsResult copies the hit total and rows and flattens every
 * aggregation group into one list of MalCommentAggResult. Any failure is logged and yields an
 * empty result instead of an exception.
 */
package kd.scm.mal.business.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.business.model.comment.MalCommentAggResult;
import kd.scm.mal.business.model.comment.MalCommentEsSearchParam;
import kd.scm.mal.business.model.comment.MalCommentEsSearchResult;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品点评高级搜索
 */
@SdkDeprecated
public class MalCommentEsSearchService {
    /**
     * Config id used in two places: for the readiness check in commentEsSearchInit, and as the
     * search config whenever the caller gives no goodsEsConfigId.
     */
    private static final Long DEFAULT_ESCONFIGID = 1690649889362442240L;

    private final static Log log = LogFactory.getLog(MalCommentEsSearchService.class);

    /**
     * 点评高级搜索
     *
     * @param malCommentEsSearchParam 点评搜索参数
     * @return 搜索结果
     */
    public MalCommentEsSearchResult search(MalCommentEsSearchParam malCommentEsSearchParam) {
        // Created before the try, so a null parameter or any exception still returns a non-null,
        // empty result.
        MalCommentEsSearchResult malCommentEsSearchResult = new MalCommentEsSearchResult();
        // Initialisation runs inside the try, so a failed config load or a failed operation lands
        // in the catch below and the search is skipped.
        try {
            // 判断es索引是否创建
            commentEsSearchInit();
            // 搜索不为空再去搜索
            if (malCommentEsSearchParam != null) {
                // 调用es搜索服务
                EsResultVo esResultVo = (EsResultVo) DispatchServiceHelper.invokeBizService("scm",
                        "pbd", "PbdEsSearchService",
                        "search", new Object[]{malCommentEsSearchParam.getEsSearchParam(),
                                malCommentEsSearchParam.getGoodsEsConfigId() == null ? DEFAULT_ESCONFIGID : malCommentEsSearchParam.getGoodsEsConfigId()});
                // 解析es返回结果
                malCommentEsSearchResult = resolveEsResult(esResultVo);
            }
        } catch (Exception e) {
            // The exception is not rethrown, so callers receive the empty result created above,
            // the same shape as a search with no hits.
            log.info("MalCommentEsSearchService.search error:" + e.getMessage() + ";\nstackTrace:" + Arrays.toString(e.getStackTrace()));
        }
        return malCommentEsSearchResult;
    }

    /**
     * 判断es搜索初始化参数
     **/
    private void commentEsSearchInit() {
        //加载es配置表,若索引没有创建,需要创建索引
        DynamicObject es_config = BusinessDataServiceHelper.loadSingleFromCache("pbd_esconfig", "enable", new QFilter[]{new QFilter("id", "=", DEFAULT_ESCONFIGID)});
        // Only a stored enable value of "0" starts the oneclickinit operation; any other value
        // leaves the config as it is. The config is looked up by the fixed default id, not by the
        // caller's config id.
        if ("0".equals(es_config.getString("enable"))) {
            // Both operations in this method run with the same two option variables set.
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            OperationResult initMapping = OperationServiceHelper.executeOperate("oneclickinit", "pbd_esconfig",
                    new Object[]{DEFAULT_ESCONFIGID}, option);
            // 校验操作结果
            CommonUtil.check(initMapping);
        }
        //加载数据同步触发器,未启用则启用
        DynamicObject data_sync_trigger = BusinessDataServiceHelper.loadSingleFromCache("pbd_data_sync_trigger", "enable", new QFilter[]{new QFilter("id", "=", Long.valueOf(1708083324615964672L))});
        // The sync trigger follows the same pattern with its own fixed id: it is enabled only when
        // its enable flag reads "0".
        if ("0".equals(data_sync_trigger.getString("enable"))) {
            //执行启用操作
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            OperationResult initMapping = OperationServiceHelper.executeOperate("enable", "pbd_data_sync_trigger",
                    new Object[]{Long.valueOf(1708083324615964672L)}, option);
            // 校验操作结果
            CommonUtil.check(initMapping);
        }
    }

    /**
     * Totals and result rows are copied straight from the reply. Aggregation entries are flattened
     * across all groups, and the group names are dropped.
     */
    private MalCommentEsSearchResult resolveEsResult(EsResultVo esResultVo) {
        MalCommentEsSearchResult malCommentEsSearchResult = new MalCommentEsSearchResult();
        malCommentEsSearchResult.setTotals(esResultVo.getTotalHits());
        malCommentEsSearchResult.setCommentSearchResultList(esResultVo.getResultData());
        // 解析聚合查询
        Map<String, Map<String, Object>> convertedAggResult = esResultVo.getConvertedAggResult();
        // Presizes the list for four items per group, so 3 groups give room for 12; larger groups
        // simply make the list grow.
        List<MalCommentAggResult> malCommentAggResults = new ArrayList<>(convertedAggResult.size() << 2);
        for (Map<String, Object> aggs : convertedAggResult.values()) {
            // Each group's payload sits under the "result" key and is either a list of items or a
            // single item.
            Object aggItem = aggs.get("result");
            if (aggItem instanceof List) {
                // 一个facet名对应有多个项  例如 type相同的多个项
                for (Object item : (List<?>) aggItem) {
                    // 解析为需要的对象
                    MalCommentAggResult malCommentAggResult = JSON.parseObject(JSON.toJSONString(item), MalCommentAggResult.class);
                    // Each item is round-tripped through JSON text to bind it to
                    // MalCommentAggResult, whatever its runtime map type.
                    malCommentAggResults.add(malCommentAggResult);
                }
            } else {
                // 一个facet名对应只有一个项
                // 解析为需要的对象
                MalCommentAggResult malCommentAggResult = JSON.parseObject(JSON.toJSONString(aggItem), MalCommentAggResult.class);
                // Single-item groups end up in the same flat list, so callers see no difference
                // between the two shapes.
                malCommentAggResults.add(malCommentAggResult);
            }
        }
        malCommentEsSearchResult.setMalCommentAggResultList(malCommentAggResults);
        return malCommentEsSearchResult;
    }
}

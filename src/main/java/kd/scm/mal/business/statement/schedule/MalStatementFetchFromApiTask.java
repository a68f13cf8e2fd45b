/*
 * Scheduled job that loads the mal_statement_rule record named by the "trigger" parameter, then
 * fetches statement data for that rule's platform and saves it. The range runs from cyclenum days
 * before now up to now. After saving, the job records the run on the rule. The self-built platform
 * is skipped unless the unified statement system parameter is on, and it uses the ZJ service while
 * every other platform uses the standard one. The base-on choice and the delivered-only flag come
 * from the defaults of a newly created mal_statement_fetch object, not from the rule. Nothing
 * happens when no rule record is found.
 */
package kd.scm.mal.business.statement.schedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.statement.entity.MalStatementDataEntity;
import kd.scm.mal.business.statement.entity.MalStatementDataFetchParam;
import kd.scm.mal.business.statement.enums.MalBaseOnEnum;
import kd.scm.mal.business.statement.enums.MalFetchTypeEnum;
import kd.scm.mal.business.statement.service.MalStatementDataService;
import kd.scm.malcore.util.MalSysParamUtil;

/**
 * 账单主动拉取定时任务
 */
public class MalStatementFetchFromApiTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(MalStatementFetchFromApiTask.class);

    /**
     * Service key for the self-built platform; all other platforms resolve
     * MalBusinessFactory.KEY_STANDARD instead.
     */
    private static final String KEY_ZJ = "ZJ";

    @Override
    public void execute(RequestContext context, Map<String, Object> params) throws KDException {
        log.info("执行账单主动拉取定时任务开始：" + params);
        DynamicObject trigger = BusinessDataServiceHelper.loadSingle(params.get("trigger"), "mal_statement_rule");
        if (trigger != null) {
            log.info("执行账单主动拉取定时任务结束");
            DynamicObject ecadmitDyn = trigger.getDynamicObject("ecadmit");
            String platform = ecadmitDyn.getString("platform");
            // 自建需进行系统参数的判断
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform) && !MalSysParamUtil.enableUnifiedStatement()) {
                log.info("系统参数电商对账和自建对账入口统一未开启,不拉取自建对账数据");
                return;
            }
            MalStatementDataService statementDataService = MalBusinessFactory.getServiceThrowable(MalStatementDataService.class, EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform) ? KEY_ZJ : MalBusinessFactory.KEY_STANDARD);
            MalStatementDataFetchParam fetchParam = new MalStatementDataFetchParam();
            Date now = TimeServiceHelper.now();
            // cyclenum is the look-back window in days: with cyclenum 7, the start date is now
            // shifted back seven days and the end date is now.
            int cycleNum = trigger.getInt("cyclenum");
            fetchParam.setFetchType(MalFetchTypeEnum.BY_DATERANGE.getVal());
            fetchParam.setStartDate(DateUtil.addDays(now, -cycleNum));
            fetchParam.setEndDate(now);
            fetchParam.setPlatform(platform);
            // The object is built only to read its default field values and is not saved here.
            DynamicObject malStatementFetchDyn = BusinessDataServiceHelper.newDynamicObject("mal_statement_fetch", true, OperateOption.create());
            // valueOf needs baseon to hold an exact constant name, BASE_ON_EC or BASE_ON_LOCAL;
            // any other text, empty included, throws IllegalArgumentException.
            fetchParam.setBaseOnEnum(MalBaseOnEnum.valueOf(malStatementFetchDyn.getString("baseon")));
            fetchParam.setOnlyDeliveredData(malStatementFetchDyn.getBoolean("onlydelivereddata"));
            // The fetch finishes before anything is saved, so if it throws, no data is stored and
            // the rule's run time and count stay unchanged.
            List<MalStatementDataEntity> statementDataEntities = statementDataService.fetch(fetchParam);
            statementDataService.saveOrUpdate(statementDataEntities);
            // The run time uses the same now as the range end, and total_count grows by one per
            // completed run before the rule is saved.
            trigger.set("trigged_time", now);
            trigger.set("total_count", trigger.getInt("total_count") + 1);
            SaveServiceHelper.save(new DynamicObject[]{trigger});
        }
    }
}

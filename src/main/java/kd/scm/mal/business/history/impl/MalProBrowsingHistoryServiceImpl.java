/*
 * Records and prunes a per-user product browsing history kept in the mal_browsinghistory entity.
 * Each add method first calls getBrowsingHistoryByFilter, which joins the caller's goods filter
 * with the current-user and today window from getQFilter. On a hit, that record's num is raised by
 * one and saved. On a miss, createAndSaveBrowsingHistory writes a new record stamped with the
 * current user and time. The two delete methods count the matching rows once, then remove them in
 * batches of 1000 ordered by time.
 */
package kd.scm.mal.business.history.impl;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.business.history.MalProBrowsingHistoryService;
import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * <p>商城浏览记录服务接口实现
 *
 */
public class MalProBrowsingHistoryServiceImpl implements MalProBrowsingHistoryService {

    private static final Log logger = LogFactory.getLog(MalProBrowsingHistoryServiceImpl.class);

    /**
     * Matches today's record by the goods' number and source. On a miss it looks the item up in
     * pbd_mallgoods by number and platform. If found, that id is synced into goods management and
     * stored as the history's goods, with the platform's currency, main picture and price. If
     * pbd_mallgoods has no match, nothing is written, yet true is still returned. False comes only
     * from a caught KDBizException; other exceptions propagate.
     */
    @Override
    public boolean addProductToBrowsingHistory4Ec(String skuId, String platform) {
        try {
            QFilter filter = QFilter.of("goods.number = ? and goods.source = ?", skuId, platform);
            DynamicObject dyo = getBrowsingHistoryByFilter(filter);
            // 无记录，创建新的浏览足迹
            if (Objects.isNull(dyo)) {
                Set<Long> goodsIdSet = new HashSet<>(4);
                QFilter qFilter = new QFilter("number", "=", skuId);
                qFilter.and(new QFilter("source", "=", platform));
                DynamicObject ecGoods = QueryServiceHelper.queryOne("pbd_mallgoods", "id,priceinfo.price,mainpic", qFilter.toArray());
                if (Objects.nonNull(ecGoods)) {
                    Long id = ecGoods.getLong("id");
                    goodsIdSet.add(id);
                    MalGoods.syncEcGoodsToGoodsManage(goodsIdSet);
                    // 电商商品存在时，才进行浏览足迹的创建
                    createAndSaveBrowsingHistory(id, ecGoods.getString("mainpic"), MalOrderUtil.getEcCurrencyId(platform), ecGoods.getBigDecimal("priceinfo.price"));
                }
            } else {
                // 有记录，浏览足迹次数加1
                dyo.set("num", dyo.getInt("num") + 1);
                SaveServiceHelper.save(new DynamicObject[]{dyo});
            }
            return true;
        } catch (KDBizException e) {
            logger.warn("addProductToBrowsingHistory4Ec failed,sku:" + skuId + ",source:" +
                    platform + "\n" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * pk is the pmm_prodmanage id and is also stored as the history's goods id. Thumbnail,
     * currency and tax price are copied from the cached row only on the first view of the day;
     * later views that day only raise num, so the stored price is the one seen first.
     */
    @Override
    public boolean addProductToBrowsingHistory4Self(Long pk) {
        try {
            QFilter filter = QFilter.of("goods.id = ?", pk);
            DynamicObject dyo = getBrowsingHistoryByFilter(filter);
            // 无记录，创建新的浏览足迹
            if (Objects.isNull(dyo)) {
                DynamicObject prodDyo = BusinessDataServiceHelper.loadSingleFromCache(pk, "pmm_prodmanage", "thumbnail,curr,taxprice");
                createAndSaveBrowsingHistory(pk, prodDyo.getString("thumbnail"), prodDyo.getLong("curr.id"), prodDyo.getBigDecimal("taxprice"));
            } else {
                // 有记录，浏览足迹次数加1
                dyo.set("num", dyo.getInt("num") + 1);
                SaveServiceHelper.save(new DynamicObject[]{dyo});
            }
            return true;
        } catch (KDBizException e) {
            logger.warn("addProductToBrowsingHistory4Self failed,pk:" + pk + "\n" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deletes records of every user whose time is at or before the midnight that starts the day
     * now plus dayOffset. With dayOffset -30 at 15:00 on the 31st, the cutoff is 00:00 on the 1st:
     * a record from exactly that moment goes and one from 00:01 stays.
     */
    @Override
    public void deleteBrowsingHistoryByDateInterval(int dayOffset) {
        QFilter filters = new QFilter("time", "<=", DateUtil.getDayStart(DateUtil.addDays(TimeServiceHelper.now(), dayOffset)));
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        // 每批删除1000条，批次数在删除前确定
        int cycleTimes = getCycleTimes(filters);
        for (int i = 0; i < cycleTimes; i++) {
            // Each pass re-queries the oldest 1000 ids still matching, so rows removed by the
            // previous pass drop out and no offset is needed.
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, new QFilter[]{filters}, "time asc", 1000);
            DeleteServiceHelper.delete(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, new QFilter[]{new QFilter("id", "in", ids)});
        }
    }

    /**
     * Removes all of the current user's records regardless of date, in the same counted batches,
     * but through the delete operation with isStrict false and ishasright true.
     */
    @Override
    public void clearCurrUserAllBrowsingHistory() {
        QFilter filters = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", String.valueOf(false));
        option.setVariableValue("ishasright", String.valueOf(true));
        // 每批删除1000条，批次数在删除前确定
        int cycleTimes = getCycleTimes(filters);
        for (int i = 0; i < cycleTimes; i++) {
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, new QFilter[]{filters}, "time asc", 1000);
            OperationServiceHelper.executeOperate("delete", MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, ids.toArray(), option);
        }
    }

    /**
     * Rounds the row count up to whole 1000-row batches: 2500 rows give 2 remainder 500, so 3
     * batches; 2000 give 2; 0 gives 0, and the caller's loop never runs.
     */
    private int getCycleTimes(QFilter filters) {
        String select = "count(*) ids";
        DynamicObjectCollection col = QueryServiceHelper.query(MalProBrowsingHistoryService.BROWSINGHISTORY_ENTITY, select, new QFilter[]{filters});
        int totalCount = col.get(0).getInt("ids");
        return totalCount % 1000 > 0 ? totalCount / 1000 + 1 : totalCount / 1000;
    }

    /**
     * Runs in a new transaction, so the goods sync and the history save commit or roll back apart
     * from any caller transaction. Image, currency and tax price come from malGoods as given, with
     * no lookup. On KDBizException the transaction is marked for rollback and false is returned.
     */
    @Override
    public boolean addProductToBrowsingHistory(MalGoods malGoods) {
        try (TXHandle h = TX.requiresNew()) {
            try {
                // 非自建商品先同步到商品管理
                if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
                    MalGoods.syncEcGoodsToGoodsManage(new HashSet<Long>() {
                        {
                            add(malGoods.getId());
                        }
                    });
                }
                QFilter filter = QFilter.of("goods.id = ?", malGoods.getId());
                DynamicObject dyo = getBrowsingHistoryByFilter(filter);
                // 无记录，创建新的浏览足迹
                if (Objects.isNull(dyo)) {
                    createAndSaveBrowsingHistory(malGoods.getId(), malGoods.getThumbnail(), malGoods.getCurrency(), malGoods.getTaxPrice());
                } else {
                    // 有记录，浏览足迹次数加1
                    dyo.set("num", dyo.getInt("num") + 1);
                    SaveServiceHelper.save(new DynamicObject[]{dyo});
                }
                return true;
            } catch (KDBizException e) {
                h.markRollback();
                logger.warn("addProductToBrowsingHistory failed,number:" + malGoods.getNumber() + "\n" + e.getMessage(), e);
                return false;
            }
        }
    }

    /**
     * Callers treat a null result as no record for this goods, user and day.
     */
    private DynamicObject getBrowsingHistoryByFilter(QFilter filter) {
        QFilter filters = filter.and(getQFilter());
        return BusinessDataServiceHelper.loadSingle(BROWSINGHISTORY_ENTITY, new QFilter[]{filters});
    }

    /**
     * Half-open window from today's midnight to tomorrow's: at 14:05 on the 10th, times from 00:00
     * on the 10th up to but not including 00:00 on the 11th match, so a view after midnight starts
     * a fresh record.
     */
    private QFilter getQFilter() {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("time", ">=", DateUtil.getDayStart(TimeServiceHelper.now()))
                .and("time", "<", DateUtil.getDayStart(DateUtil.addDays(TimeServiceHelper.now(), 1)));
    }

    /**
     * Sets goods by id, along with image, currency, price, current user and current time, and
     * saves at once; num is not set here.
     */
    private void createAndSaveBrowsingHistory(Long goodsId, String mainPic, Long curr, BigDecimal price) {
        DynamicObject history = BusinessDataServiceHelper.newDynamicObject(BROWSINGHISTORY_ENTITY);
        history.set("goods", goodsId);
        history.set("goodsimg", mainPic);
        history.set("curr", curr);
        history.set("taxprice", price);
        history.set("user", RequestContext.get().getCurrUserId());
        history.set("time", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[]{history});
    }
}

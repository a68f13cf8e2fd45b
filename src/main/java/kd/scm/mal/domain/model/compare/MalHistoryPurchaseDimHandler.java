/*
 * Builds the query for recent purchases of one goods and returns the string form of
 * MalHistoryPurchased built from it. The look-back window in days comes from the owning
 * MalCompareDetail's default value for purchased_days. The query keeps orders the current user may
 * see whose header and entry statuses are both audited or closed and that were audited within that
 * window.
 */
package kd.scm.mal.domain.model.compare;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.mal.common.util.MalAuthorityUtils;
import kd.scm.mal.domain.model.goods.MalGoods;

public class MalHistoryPurchaseDimHandler implements MalCompareDimHandler {

    private static final String PURCHASED_DAYS = "purchased_days";
    private final MalCompareDetail malCompareDetail;

    public MalHistoryPurchaseDimHandler(MalCompareDetail malCompareDetail) {
        this.malCompareDetail = malCompareDetail;
    }

    @Override
    public Object handle(MalGoods malGoods, List<MalGoods> malGoodsList) {
        // The cast and unboxing throw if the default value is missing or not an Integer; with 30,
        // only orders audited after now minus 30 days match.
        int defaultPurchasedDays = (Integer) malCompareDetail.getDefValue(PURCHASED_DAYS);

        // One set serves both the header billstatus and the entry erpbillstatus conditions, so
        // both must be audited or closed.
        Set<String> billStatusSet = Stream.of(BillStatusEnum.AUDIT.getVal(),
                BillStatusEnum.CLOSED.getVal()).collect(Collectors.toSet());
        QFilter filter = new QFilter("billstatus", "in", billStatusSet)
                .and(MalAuthorityUtils.getMalOrderPermAndBdCtrlFilter(RequestContext.get().getUserId(),
                        "deporg.id",
                        "mal_order"))
                .and("auditdate", ">", KDDateUtils.addDays(TimeServiceHelper.now(), -defaultPurchasedDays))
                .and("entryentity.erpbillstatus", "in", billStatusSet)
                .and("entryentity.goods.id", "=", malGoods.getId());
        return new MalHistoryPurchased(filter).toString();
    }
}

/*
 * Selects goods ids ranked by historical order quantity, marked deprecated. loadMalGoods queries
 * audited mal_order rows filtered by platform, category and a look-back window, sums entry
 * quantities per goods id, orders by that sum descending, optionally cuts to a limit, then keeps
 * only ids that filterGoods returns, preserving the sales rank. getCategoryFilter and getTime
 * build the category and date conditions.
 */
package kd.scm.mal.domain.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.mal.domain.service.MalGoodsSelectService;

/**
 * @Deprecated 废弃的，旧方案根据历史订单热销进行的商品排序和筛选
 */
@Deprecated
public class MalGoodsSelectBySalesService implements MalGoodsSelectService{

	private static final Log log = LogFactory.getLog(MalGoodsSelectBySalesService.class);
	@Override
	public List<Long> loadMalGoods(MalGoodsSelectStrategyParam malGoodsSelectStrategyParam) {
		log.info("MalGoodsSelectBySalesService.MalGoodsSelectStrategyParam:" + malGoodsSelectStrategyParam);
		String selectFields = "entryentity.goods.id, entryentity.qty";
		QFilter categoryFilter = this.getCategoryFilter(malGoodsSelectStrategyParam.getCategoryLongNumber());
		QFilter sourceFilter = null;
		if(!StringUtils.isEmpty(malGoodsSelectStrategyParam.getSource())){
			sourceFilter = new QFilter("platform", "=", malGoodsSelectStrategyParam.getSource()) ;
		}
		QFilter billstatusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
		QFilter timeFilter = new QFilter("createtime", ">=", this.getTime(malGoodsSelectStrategyParam));
		try (DataSet ds = QueryServiceHelper.queryDataSet("mal_order", "mal_order",
				selectFields,
				new QFilter[] { sourceFilter, billstatusFilter, categoryFilter, timeFilter}, null)) {
			// Grouping by goods id and summing qty gives total units ordered per goods; ordering
			// by that sum descending puts best sellers first, e.g. goods A with orders of 3 and 5
			// (total 8) ranks above goods B with one order of 6.
			try (DataSet groupByDs = ds.copy().groupBy(new String[] {"entryentity.goods.id"}).sum("entryentity.qty").finish()
									.orderBy(new String[] {"entryentity.qty desc"})) {

				Iterator<Row> groupByDsItr;
				// A positive limit keeps only that many top rows; zero or negative keeps all rows.
				if(malGoodsSelectStrategyParam.getLimit() > 0){
					groupByDsItr = groupByDs.limit(0, malGoodsSelectStrategyParam.getLimit()).iterator();
				}else {
					groupByDsItr = groupByDs.iterator();
				}
				// LinkedHashMap keeps insertion order, which is the descending sales order, so the
				// returned keys stay ranked after filtering.
				Map<Long, BigDecimal> goodsSalesMap = new LinkedHashMap<>(Math.max(malGoodsSelectStrategyParam.getLimit(), 16));
				List<Long> goodIds = new ArrayList<>(1024);
				while (groupByDsItr.hasNext()) {
					Row row = groupByDsItr.next();
					goodIds.add(row.getLong("entryentity.goods.id"));
					goodsSalesMap.put(row.getLong("entryentity.goods.id"), row.getBigDecimal("entryentity.qty"));
				}
				log.info("loadMalGoods.goodsSalesMap:" + goodIds);
				List<Long> goodsIdList = this.filterGoods(goodIds);
				log.info("goodsSalesMap.loadMalGoods:" + goodsIdList);
				// Ids not returned by filterGoods are dropped from the map; the remaining ones
				// keep their rank.
				for (Long id : goodIds) {
					if (!goodsIdList.contains(id)) {
						goodsSalesMap.remove(id);
					}
				}
				return new ArrayList<>(goodsSalesMap.keySet());
			}
		}
	}

	private QFilter getCategoryFilter(String categoryLongNumber){
		if(StringUtils.isEmpty(categoryLongNumber)){
			return null;
		}
		String[] classLevels = categoryLongNumber.split("\\.");
		// The long number is split on dots: three parts match the goods category by its last part
		// (A.B.C matches C), two parts match the parent category by the second part (A.B matches
		// B), and any other count matches the grandparent category against the whole string.
		if (classLevels.length == 3) {
			return new QFilter("entryentity.goods.category.number", "=", classLevels[2]);
		} else if (classLevels.length == 2) {
			return new QFilter("entryentity.goods.category.parent.number", "=", classLevels[1]);
		}else{
			return new QFilter("entryentity.goods.category.parent.parent.number", "=", categoryLongNumber);
		}
	}

	private Date getTime(MalGoodsSelectStrategyParam malGoodsSelectStrategyParam){
		// Start of the look-back window, e.g. a time range of 30 keeps orders created within the
		// last 30 days from now.
		return KDDateUtils.addDays(TimeServiceHelper.now(), -malGoodsSelectStrategyParam.getTimeRange());
	}
}

/*
 * Backs the new shop center: it resolves which record ids a tab shows, builds the two-level left
 * menu, and builds login business cards, each with a count and a link. Both id paths pick an
 * INewShopCenterService by form id and let it compute ids from a mal_tab row plus a filter. Form
 * ids outside the four handled ones fall back to MalDefaultService. Menus and cards read
 * mal_menuclass, mal_menu and mal_tab through QueryServiceHelper, and every generated link embeds
 * the domain context url and the current request's account id.
 */
package kd.scm.mal.business.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.business.model.menu.MenuItem;
import kd.scm.mal.business.shopcenter.INewShopCenterService;
import kd.scm.mal.business.shopcenter.MalDefaultService;
import kd.scm.mal.business.shopcenter.MalMyInvoiceService;
import kd.scm.mal.business.shopcenter.MalMyOrderCommentService;
import kd.scm.mal.business.shopcenter.MalMyOrderService;
import kd.scm.mal.business.shopcenter.MalReturnReqService;

/**
 * Description: 商城能力中心-新
 */
public class MalNewShopCenterService {

    /**
     * 查询符合筛选结果数据的id集合
     * @param qFilters
     * @param tab
     * @param formId
     * @return
     */
    public Set<Long> queryTarEntityID(QFilter[] qFilters, String tab, String formId) {
        // 设置目标实体的默认查询算法
        INewShopCenterService service = new MalDefaultService(formId);

        // 设置对应实体的查询算法
        switch(formId) {
            // Only these four form ids get a dedicated service; any other keeps the default built
            // above. formId must be non-null, because switching on a null String throws.
            case "mal_order":
                service = new MalMyOrderService();
                break;
            case "mal_returnreq":
                service = new MalReturnReqService();
                break;
            case "pur_invoice":
                service = new MalMyInvoiceService();
                break;
            case "mal_order_comment":
                service = new MalMyOrderCommentService();
                break;
        }

        // 整合筛选条件中的所有自定义的过滤条件
        QFilter qFilter = null;
        // qFilters[0] is the base the others are and-ed onto. An empty array leaves qFilter null,
        // and that null is handed to getInfoIds as is.
        if (qFilters.length > 0) {
            qFilter = qFilters[0];
            for (int i = 1; i < qFilters.length; i++) {
                qFilter.and(qFilters[i]);
            }
        }

        // 获取并处理自定义业务条件
        QFilter tabQfilter = new QFilter("status", QCP.equals, "C");
        tabQfilter.and(new QFilter("tabnumber", QCP.equals, tab));
        tabQfilter.and(new QFilter("enable", QCP.equals, "1"));
        DynamicObject tabInfo = QueryServiceHelper.queryOne("mal_tab", "number,name,filter,filter_tag,id,entity.number",
                tabQfilter.toArray());

        // 获取符合条件的数据id
        return service.getInfoIds(tabInfo, qFilter, tab);
    }

    /**
     * 获取左侧目录菜单数据
     * @return
     */
    public List<MenuItem> getMenus() {
        // One enable filter serves both menu levels, so disabled classes and disabled menus are
        // both left out.
        QFilter filter = new QFilter("enable", QCP.equals, '1');

        // 获取一级菜单
        Map<Long,MenuItem> menuItemMap = new LinkedHashMap<>();
        // A LinkedHashMap keyed by class id keeps classes in mseq order and lets second-level rows
        // find their parent by class.id.
        try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),"mal_menuclass", "id,name,mseq",
            new QFilter[] {filter}, "mseq")) {
            ds.forEach(row -> {
                MenuItem parentMenuItem = new MenuItem();
                parentMenuItem.setKey(row.getLong("id"));
                parentMenuItem.setName(row.getString("name"));
                menuItemMap.put(row.getLong("id"),parentMenuItem);
            });
        }

        // 获取二级菜单，并将二级菜单与一级菜单关联起来
        try (DataSet menuDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),"mal_menu", "id,name,menuseq,class.name,entity.number,class.id",
            new QFilter[] {filter}, "menuseq")) {
            // Second-level menus are read in menuseq order, so within a class they keep that order.
            menuDs.forEach(row -> {
                MenuItem menuItem = new MenuItem();
                menuItem.setKey(row.getLong("id"));
                menuItem.setName(row.getString("name"));
                menuItem.setUrl(this.getUrl(row.getString("entity.number"),row.getString("name")));
                // 查询二级对应的一级菜单
                MenuItem parentMenuItem = menuItemMap.get(row.getLong("class.id"));
                // A menu whose class id is not in the map, for example because that class is
                // disabled, is dropped without notice.
                if (parentMenuItem != null) {
                    List<MenuItem> menuItems = parentMenuItem.getSubMenuItems();
                    // The sub-menu list is created on the first child, so a class with no enabled
                    // menus keeps whatever MenuItem holds by default.
                    if (menuItems == null) {
                        menuItems = new ArrayList<>();
                    }
                    menuItem.setDropdown(true);
                    menuItems.add(menuItem);
                    parentMenuItem.setSubMenuItems(menuItems);
                }
            });
        }

        // Returns a new list of first-level items in mseq order, each carrying its attached
        // children.
        return new ArrayList<>(menuItemMap.values());
    }

    /**
     * 组装指定的url
     * @param formId
     * @param caption
     * @return
     */
    private String getUrl(String formId, String caption) {
        // Opens mal_newshopcenter showing the given form, with the menu name as caption and the
        // current account id appended.
        return UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcenter&showFormId=" + formId +
                "&formCaption=" + caption + "&accountId=" + RequestContext.get().getAccountId();
    }

    /**
     * 获取业务卡片
     * @return
     */
    public List<BussinessCard> getBussinessCards() {
        List<BussinessCard> cards = new ArrayList<>(1024);

        // 获取所有需要在业务卡片中出现的页签
        QFilter qFilter = new QFilter("show_in_login", QCP.equals, true);
        qFilter.and(new QFilter("status", QCP.equals, "C"));
        qFilter.and(new QFilter("enable", QCP.equals, "1"));
        qFilter.and(new QFilter("group.status", QCP.equals, "C"));
        qFilter.and(new QFilter("group.enable", QCP.equals, "1"));
        qFilter.and(new QFilter("group.class.status", QCP.equals, "C"));
        qFilter.and(new QFilter("group.class.enable", QCP.equals, "1"));
        String selectors = "number,name,id,tabnumber,tabseq,filter,filter_tag,group.entity.number,show_in_login,entity.number";
        // Sorting by group entity number, then tabseq, fixes the card order.
        DynamicObjectCollection malTabs = QueryServiceHelper.query("mal_tab", selectors,qFilter.toArray(), "group.entity.number,tabseq");

        // 生成所有数据（带过滤条件）
        for (DynamicObject tabInfo : malTabs) {
            String formId = tabInfo.getString("group.entity.number");

            // 设置目标实体的默认查询算法
            INewShopCenterService service = new MalDefaultService(formId);

            // 设置对应实体的查询算法
            switch(formId) {
                // The same services as queryTarEntityID, so a card counts what its list shows.
                case "mal_order":
                    service = new MalMyOrderService();
                    break;
                case "mal_returnreq":
                    service = new MalReturnReqService();
                    break;
                case "pur_invoice":
                    service = new MalMyInvoiceService();
                    break;
                case "mal_order_comment":
                    service = new MalMyOrderCommentService();
                    break;
            }

            // The count is the size of the id set built with the service's default filters, not
            // any user-supplied filter.
            Set<Long> ids = service.getInfoIds(tabInfo, service.getDefaultFilters(), tabInfo.getString("tabnumber"));
            BussinessCard bussinessCard = new BussinessCard();
            bussinessCard.setId(tabInfo.getLong("id"));
            bussinessCard.setName(tabInfo.getString("name"));
            bussinessCard.setCount(ids.size());
            // Unlike the menu links, the card url carries showTab, so the matching tab opens
            // directly.
            String urlStr = UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcenter&showFormId=" + formId +
                    "&showTab=" + tabInfo.getString("tabnumber") + "&accountId=" + RequestContext.get().getAccountId();
            bussinessCard.setUrl(urlStr);
            cards.add(bussinessCard);
        }
        return cards;
    }

}

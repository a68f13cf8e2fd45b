/*
 * Builds shop-center menus, tabs, grants and bills, then checks MalNewShopCenterService and the
 * per-form services. They list record ids per tab, check view permission, report form types, and
 * assemble menus and business cards. Each built-in service supplies default filters that keep a
 * date window, an org limit from the grants, and per-form rules such as the creator. A tab saved
 * against a form adds its filter_tag, and the caller's filters are joined to the query. Setup runs
 * before each test, so every menu made with menuClass has an enabled class.
 */
package kd.scm.mal.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.business.model.menu.MenuItem;
import kd.scm.mal.business.shopcenter.INewShopCenterService;
import kd.scm.mal.business.shopcenter.MalDefaultService;
import kd.scm.mal.business.shopcenter.MalMyInvoiceService;
import kd.scm.mal.business.shopcenter.MalMyOrderCommentService;
import kd.scm.mal.business.shopcenter.MalMyOrderService;
import kd.scm.mal.business.shopcenter.MalReturnReqService;

public class MalNewShopCenterServiceTest extends MalTestCase {

    /**
     * Permission item written into every perm_userperm row made by grant.
     */
    private static final String VIEW = "47150e89000000ac";
    private final MalNewShopCenterService center = new MalNewShopCenterService();
    private DynamicObject menuClass;
    /**
     * Raised once per tab, so each tab gets the next tabseq. Each test runs on a new instance,
     * which starts it at zero again.
     */
    private int seq;

    /**
     * Before each test, saves the mal-app app row that entity objects made by menu point to, and
     * an enabled menu class 我的 with mseq 5.
     */
    @Before
    public void menuClass() {
        save("bos_devportal_bizapp", "id", "mal-app");
        menuClass = save("mal_menuclass", "name", "我的", "mseq", 5, "status", "C");
    }

    /** A one-row FilterCondition JSON. */
    private static String cond(String field, String cp, Object value) {
        // Only the value goes through JSON.toJSONString, so a string comes out quoted and
        // List.of("A") comes out as ["A"]. The field and compare type are pasted in as given.
        return "{\"filterRow\":[{\"fieldName\":\"" + field + "\",\"compareType\":\"" + cp + "\",\"value\":" + JSON.toJSONString(value) + "}]}";
    }

    private void grant(String app, String form, long orgId) {
        save("perm_userperm", "user", user.getPkValue(), "app", app, "form", form, "permitem", VIEW, "org", orgId);
    }

    private static DynamicObject menu(DynamicObject cls, String form, String name, Object... more) {
        // The entity object row is saved once per form, so later menus on the same form reuse it.
        // Its BillFormModel type and mal-app bizappid are what getFormType and checkPermission
        // see.
        if (BusinessDataServiceHelper.loadSingleFromCache(form, "bos_entityobject") == null) {
            save("bos_entityobject", "id", form, "number", form, "modeltype", "BillFormModel", "bizappid", "mal-app");
        }
        DynamicObject menu = save("mal_menu", "class", cls.getPkValue(), "entity", form, "name", name, "status", "C");
        // Extra field, value pairs are set after the first save and the menu is saved again, as
        // with "enable", "0" or a menu-level filter_tag.
        for (int i = 0; i < more.length; i += 2) {
            menu.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {menu});
        return menu;
    }

    private DynamicObject tab(DynamicObject menu, String tabnumber, String filterTag, boolean card) {
        // The tab copies its menu's entity and takes the next tabseq. Passing card as true sets
        // show_in_login, which makes the tab a business card in countsBusinessCards.
        return save("mal_tab", "group", menu.getPkValue(), "entity", menu.get("entity_id"), "tabnumber", tabnumber, "name",
                tabnumber + "页签", "tabseq", ++seq, "filter_tag", filterTag, "show_in_login", card, "status", "C");
    }

    private static long bill(String entity, Object... fieldValues) {
        return save(entity, fieldValues).getLong("id");
    }

    private long ret(String cfmstatus, String platform, int daysAgo) {
        return bill("mal_returnreq", "cfmstatus", cfmstatus, "platform", platform, "billdate", daysAgo(daysAgo), "purorg", org.getPkValue());
    }

    private static long invoice(String cfmstatus, String billstatus, int daysAgo) {
        return bill("pur_invoice", "cfmstatus", cfmstatus, "billstatus", billstatus, "origin", "1", "billdate", daysAgo(daysAgo));
    }

    /**
     * Adds one entryentity row per logStatus value, and the status tabs read these erplogstatus
     * values.
     */
    private static long order(String status, int daysAgo, DynamicObject deporg, String... logStatus) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject("mal_order");
        order.set("billstatus", status);
        order.set("billdate", daysAgo(daysAgo));
        order.set("deporg", deporg.getPkValue());
        for (String s : logStatus) {
            order.getDynamicObjectCollection("entryentity").addNew().set("erplogstatus", s);
        }
        SaveServiceHelper.save(new DynamicObject[] {order});
        return order.getLong("id");
    }

    /** Each tab's ids, listed with the service's default filters (made anew for each list). */
    private void assertTabs(String formId, Supplier<INewShopCenterService> service, Object... tabIds) {
        // Arguments come in tab id, Long[] pairs. Default filters are built afresh for each tab,
        // and ids are compared as sets, so their order does not matter.
        for (int i = 0; i < tabIds.length; i += 2) {
            QFilter[] filters = {service.get().getDefaultFilters()};
            assertEquals(formId + " " + tabIds[i], Set.of((Long[]) tabIds[i + 1]), center.queryTarEntityID(filters, (String) tabIds[i], formId));
        }
    }

    private static Long[] ids(long... ids) {
        return Arrays.stream(ids).boxed().toArray(Long[]::new);
    }

    @Test
    public void listsOrdersByTab() {
        DynamicObject org2 = save("bos_org", "name", "分部");
        grant("mal", "mal_order", org.getLong("id"));
        // Entry statuses decide the status tabs. A row with A puts an order in saloutcount, B or E
        // puts it in receivecount, and G puts it in finishcount, so both, with A and E, sits in
        // two tabs. Cancel, at 80 days, is still inside the default window. Old, at 100 days, is
        // not, and other belongs to an org without a grant.
        long a = order("A", 0, org), b = order("B", 0, org), salout = order("C", 0, org, "", "A"), receive = order("C", 1, org, "B");
        long both = order("C", 0, org, "A", "E"), finish = order("C", 0, org, "G"), cancel = order("Z", 80, org);
        long old = order("C", 100, org, "G"), other = order("C", 0, org2, "G");
        // On the order form, the saved audited tab lists by its billstatus C filter alone. So old
        // and other show up, although the default filters leave them out of the built-in tabs.
        tab(menu(menuClass, "mal_order", "我的订单"), "audited", cond("billstatus", "=", "C"), false);
        assertTabs("mal_order", MalMyOrderService::new, "allorder", ids(a, b, salout, receive, both, finish, cancel),
                "savesubmit", ids(a, b), "saloutcount", ids(salout, both), "receivecount", ids(receive, both),
                "finishcount", ids(finish), "cancelcount", ids(cancel),
                // a configured tab lists by its own filter only
                "audited", ids(salout, receive, both, finish, old, other));
        // the caller's filters are joined; with none, every order counts
        QFilter[] filters = {new MalMyOrderService().getDefaultFilters(), new QFilter("billstatus", "=", "A")};
        // Of the seven orders in allorder, only a has billstatus A.
        assertEquals(Set.of(a), center.queryTarEntityID(filters, "allorder", "mal_order"));
        // With no caller filters, the date window and org limit fall away and only the tab's own
        // rule is left, so old and other join finish.
        assertEquals(Set.of(finish, old, other), center.queryTarEntityID(new QFilter[0], "finishcount", "mal_order"));

        // Only allorder (type 1) and the saved audited tab (type 0) come back; the other built-in
        // tabs are not listed.
        assertEquals(Arrays.asList("allorder:1", "audited:0"), new MalMyOrderService().getTabData().stream()
                .map(t -> t.get("id") + ":" + t.get("type")).collect(Collectors.toList()));
        // The savesubmit tab maps to a status bill parameter of the same name.
        assertEquals(Map.of("status", "savesubmit"), new MalMyOrderService().getBillParams("savesubmit"));
    }

    @Test
    public void listsReturnsInvoicesCommentsAndOtherForms() {
        grant("mal", "mal_returnreq", 0L);
        // Makes one return per status letter. r[0] is A (allsubmit), r[1] and r[2] are B and G
        // (allaudit), r[3] and r[4] are C and E (allcancel), and r[5] is F (allfinish). r[6], with
        // D, shows only in allreturnreq.
        long[] r = "ABGCEFD".chars().mapToLong(c -> ret(String.valueOf((char) c), "2", 1)).toArray();
        // The default filters keep this platform 0 bill and the 100-day-old bill below out of
        // every tab.
        ret("A", "0", 1);
        ret("A", "2", 100);
        // Unlike the order form's audited tab, this saved tab still gets the default filters, so
        // the two bills above stay out.
        tab(menu(menuClass, "mal_returnreq", "售后"), "submitted", cond("cfmstatus", "in", List.of("A")), false);
        assertTabs("mal_returnreq", MalReturnReqService::new, "allreturnreq", ids(r), "allsubmit", ids(r[0]),
                "allaudit", ids(r[1], r[2]), "allcancel", ids(r[3], r[4]), "allfinish", ids(r[5]), "submitted", ids(r[0]));

        // For origin 1, audited invoices (billstatus C) split by cfmstatus A, B and C into the
        // three status tabs. i4 is not audited and shows only in myallinvoicedata.
        long i1 = invoice("A", "C", 1), i2 = invoice("B", "C", 1), i3 = invoice("C", "C", 1), i4 = invoice("A", "A", 1);
        invoice("A", "C", 100);
        assertTabs("pur_invoice", MalMyInvoiceService::new, "myallinvoicedata", ids(i1, i2, i3, i4), "myinvoicedata", ids(i1),
                "myinvoiceeddata", ids(i2), "myrejectinvoicedata", ids(i3));

        DynamicObject user2 = save("bos_user", "name", "李四");
        // Only the user's own comment from a day ago counts. The other user's comment and the
        // 100-day-old one are left out.
        long mine = bill("mal_order_comment", "creator", user.getPkValue(), "createtime", daysAgo(1));
        bill("mal_order_comment", "creator", user2.getPkValue(), "createtime", daysAgo(1));
        bill("mal_order_comment", "creator", user.getPkValue(), "createtime", daysAgo(100));
        assertTabs("mal_order_comment", MalMyOrderCommentService::new, "allordercomment", ids(mine));

        // any other form: the tab's filter joined with the caller's; no filter at all lists every record
        long shared = bill("pmm_address", "creator", user.getPkValue(), "type", "B");
        long others = bill("pmm_address", "creator", user2.getPkValue(), "type", "B");
        long own = bill("pmm_address", "creator", user.getPkValue(), "type", "A");
        DynamicObject addressMenu = menu(menuClass, "pmm_address", "地址");
        tab(addressMenu, "shared", cond("type", "=", "B"), false);
        tab(addressMenu, "other", null, false);
        QFilter mineOnly = new QFilter("creator", "=", user.getPkValue());
        // The shared tab's type B filter is joined with mineOnly, so others (another creator) and
        // own (type A) drop out.
        assertEquals(Set.of(shared), center.queryTarEntityID(new QFilter[] {mineOnly}, "shared", "pmm_address"));
        // The other tab has no filter and no caller filters are given, so every address is listed.
        assertEquals(Set.of(shared, others, own), center.queryTarEntityID(new QFilter[0], "other", "pmm_address"));
        // MalDefaultService, given the menu id, lists that menu's tabs in tabseq order.
        assertEquals(Arrays.asList("shared", "other"), new MalDefaultService("pmm_address", addressMenu.getPkValue().toString()).getTabData()
                .stream().map(t -> t.get("id")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("allordercomment"), new MalMyOrderCommentService().getTabData().stream().map(t -> t.get("id"))
                .collect(Collectors.toList()));
    }

    @Test
    public void listsInvoicesOfOrigin2ByStatusOnlyWhenAudited() {
        // For origin 2, only audited invoices reach the status tabs, so the three with billstatus
        // A are in none of them.
        long[] audited = "ABC".chars().mapToLong(c -> bill("pur_invoice", "cfmstatus", String.valueOf((char) c), "billstatus", "C",
                "origin", "2", "billdate", daysAgo(1))).toArray();
        "ABC".chars().forEach(c -> bill("pur_invoice", "cfmstatus", String.valueOf((char) c), "billstatus", "A", "origin", "2",
                "billdate", daysAgo(1)));
        assertTabs("pur_invoice", MalMyInvoiceService::new, "myinvoicedata", ids(audited[0]), "myinvoiceeddata", ids(audited[1]),
                "myrejectinvoicedata", ids(audited[2]));
    }

    @Test
    public void checksViewPermissionAndFormType() {
        menu(menuClass, "mal_order", "我的订单");
        menu(menuClass, "pur_invoice", "我的发票");
        save("bos_entityobject", "id", "mal_pricereport", "number", "mal_pricereport", "modeltype", "ReportFormModel");
        save("bos_entityobject", "id", "mal_newshopcenter", "number", "mal_newshopcenter", "modeltype", "DynamicFormModel");
        MalMyOrderService orders = new MalMyOrderService();
        // No grant exists yet, so the check fails.
        assertFalse(orders.checkPermission());
        grant("mal-app", "mal_order", 0L);
        assertTrue(orders.checkPermission());
        // a form published to the mall app: view permission in the mall app, not in its own app
        grant("mal-app", "pur_invoice", 0L);
        // The pur_invoice grant in mal-app is not enough; only the grant under the app id given
        // next makes the check pass.
        assertFalse(new MalMyInvoiceService().checkPermission());
        grant("UUPIH+47DAK", "pur_invoice", 0L);
        assertTrue(new MalMyInvoiceService().checkPermission());
        // no such form
        grant("mal-app", "mal_returnreq", 0L);
        // mal_returnreq has no entity object row in this test, so the grant alone still gives
        // false.
        assertFalse(new MalReturnReqService().checkPermission());

        // Form types follow the model type: BillFormModel gives 1, DynamicFormModel gives 2 and
        // ReportFormModel gives 3. MalReturnReqService gives 1 even without an entity object row.
        assertEquals("1", orders.getFormType());
        assertEquals("3", new MalDefaultService("mal_pricereport").getFormType());
        assertEquals("2", new MalDefaultService("mal_newshopcenter").getFormType());
        assertEquals("1", new MalReturnReqService().getFormType());
        assertEquals("1", new MalMyInvoiceService().getFormType());
    }

    @Test
    public void buildsMenus() {
        DynamicObject finance = save("mal_menuclass", "name", "财务", "mseq", 1);
        DynamicObject off = save("mal_menuclass", "name", "停用", "mseq", 0, "enable", "0");
        DynamicObject orders = menu(menuClass, "mal_order", "我的订单");
        menu(menuClass, "mal_returnreq", "售后");
        DynamicObject invoices = menu(finance, "pur_invoice", "我的发票");
        menu(off, "mal_order", "停用类的菜单");
        menu(menuClass, "mal_order", "停用的菜单", "enable", "0");
        List<MenuItem> menus = center.getMenus();
        // Classes sort by mseq, so 财务 (1) comes before 我的 (5). The class with enable 0 is left out
        // together with its menu.
        assertEquals(Arrays.asList("财务", "我的"), menus.stream().map(MenuItem::getName).collect(Collectors.toList()));
        // The menu switched off with enable 0 is also left out.
        assertEquals(Arrays.asList("我的订单", "售后"), menus.get(1).getSubMenuItems().stream().map(MenuItem::getName)
                .collect(Collectors.toList()));
        MenuItem item = menus.get(0).getSubMenuItems().get(0);
        assertEquals(invoices.getPkValue(), item.getKey());
        assertTrue(item.isDropdown());
        // The menu URL opens mal_newshopcenter, passing the menu's form as showFormId and its name
        // as formCaption.
        assertEquals(UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcenter&showFormId=pur_invoice&formCaption=我的发票"
                + "&accountId=account", item.getUrl());
        assertEquals(menuClass.getPkValue(), menus.get(1).getKey());
        assertEquals(orders.getPkValue(), menus.get(1).getSubMenuItems().get(0).getKey());
    }

    @Test
    public void countsBusinessCards() {
        grant("mal", "mal_order", 0L);
        // Orders A and Z are dated today and fall inside the window; B, at 100 days, counts toward
        // no card.
        order("A", 0, org);
        order("B", 100, org);
        order("Z", 0, org);
        DynamicObject user2 = save("bos_user", "name", "李四");
        bill("mal_order_comment", "creator", user.getPkValue(), "createtime", daysAgo(1));
        bill("mal_order_comment", "creator", user2.getPkValue(), "createtime", daysAgo(1));
        bill("mal_order_comment", "creator", user.getPkValue(), "createtime", daysAgo(100));
        bill("pmm_address", "type", "B");
        bill("pmm_address", "type", "A");
        DynamicObject orders = menu(menuClass, "mal_order", "我的订单");
        // Only tabs with card true become cards, in tabseq order, so finishcount is not one.
        tab(orders, "cancelcount", null, true);
        tab(orders, "savesubmit", null, true);
        tab(orders, "finishcount", null, false);
        tab(menu(menuClass, "mal_order_comment", "我的评价"), "mycomments", null, true);
        // a form's default filter is its menu's
        tab(menu(menuClass, "pmm_address", "地址", "filter_tag", cond("type", "=", "B")), "addresses", null, true);
        // A card is not counted under a switched-off menu or under a switched-off class.
        tab(menu(menuClass, "mal_returnreq", "停用", "enable", "0"), "allsubmit", null, true);
        DynamicObject offClass = save("mal_menuclass", "name", "停用", "status", "C", "enable", "0");
        tab(menu(offClass, "mal_order", "停用类"), "savesubmit", null, true);
        // Each card takes its tab's name and counts with the form's default filters. That gives
        // one cancelled order, one submitted order, one recent own comment, and one of the two
        // addresses, the type B one chosen by the menu's filter.
        List<BussinessCard> cards = center.getBussinessCards();
        assertEquals(Arrays.asList("cancelcount页签:1", "savesubmit页签:1", "mycomments页签:1", "addresses页签:1"), cards.stream()
                .map(c -> c.getName() + ":" + c.getCount()).collect(Collectors.toList()));
        // A card URL names its tab with showTab instead of a caption.
        assertEquals(UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcenter&showFormId=mal_order&showTab=cancelcount"
                + "&accountId=account", cards.get(0).getUrl());
    }
}

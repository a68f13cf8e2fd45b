/*
 * Saves schemes and addresses for the test user and for user2, runs the filters from
 * MalFilterService as queries, and compares the names found, joined in name order. Type A
 * addresses count only when the test user created them. Type B addresses count only when the
 * user's own saved order uses them as receipt, they are enabled, and their create org is covered
 * by the user's pmm_address grants.
 */
package kd.scm.mal.business.shopcart.service;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;

/**
 * The filters of the purchase-scheme list and of the delivery-address list, applied to records.
 */
public class MalFilterServiceTest extends MalTestCase {

    private static String names(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "name", new QFilter[] {filter}, "name").stream().map(r -> r.getString("name"))
                .collect(Collectors.joining(" "));
    }

    @Test
    public void filtersPurSchemesAndDeliveryAddresses() {
        long me = user.getLong("id");
        long other = save("bos_user", "number", "user2").getLong("id");
        long branch = save("bos_org", "name", "分部").getLong("id");
        save("pmm_prodmanage", "number", "P1", "source", "1");
        // Adding goods to the often-buy list also creates a scheme of the test user's own, yet the
        // scheme filter below returns only 办公.
        MalBusinessFactory.serviceOf(MalShopCartService.class).addToOftenBuy(Collections.singletonList(
                QueryServiceHelper.queryOne("pmm_prodmanage", "id", new QFilter[0]).getLong("id")));
        save("mal_purscheme", "name", "办公", "number", "S1", "creator", me);
        save("mal_purscheme", "name", "他人", "number", "S2", "creator", other);

        assertEquals("办公", names("mal_purscheme", MalFilterService.buildPurSchemeFilter()));

        save("pmm_address", "name", "A自己", "type", "A", "creator", me);
        save("pmm_address", "name", "A他人", "type", "A", "creator", other);
        // Never used as a receipt, so it never shows.
        save("pmm_address", "name", "B未用", "type", "B", "creator", other, "createorg", org.getLong("id"));
        for (Object[] used : new Object[][] {{"B用过", org.getLong("id"), "1"}, {"B分部", branch, "1"}, {"B停用", org.getLong("id"), "0"}}) {
            save("mal_order", "creator", me, "receipt", save("pmm_address", "name", used[0], "type", "B", "creator", other,
                    "createorg", used[1], "enable", used[2]).getLong("id"));
        }
        Object[] grant = {"user", me, "app", "pmm", "form", "pmm_address", "permitem", "47150e89000000ac", "org", org.getLong("id")};
        // The first grant covers only the test org, so B分部 is left out.
        save("perm_userperm", grant);

        assertEquals("A自己 B用过", names("pmm_address", MalFilterService.buildRecAddressFilter("test")));
        // The same grant is saved again with org 0, after which B分部 shows as well.
        grant[9] = 0L;
        save("perm_userperm", grant);
        assertEquals("A自己 B分部 B用过", names("pmm_address", MalFilterService.buildRecAddressFilter("test")));
    }
}

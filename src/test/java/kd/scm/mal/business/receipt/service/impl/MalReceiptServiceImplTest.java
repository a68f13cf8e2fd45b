/*
 * Exercises the mall receipt-address service against saved pmm_address rows. It covers lookup by
 * id, the choice of the default receipt, and how the user's current administrative division is
 * resolved. Each test builds its own countries, divisions and addresses through the MalTestCase
 * save helper. It then switches the request context to a second user to check per-user behaviour.
 * The address helper sets createtime relative to now, so its days argument controls which address
 * the service sees as newest.
 */
package kd.scm.mal.business.receipt.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestCase;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.malcore.domain.MalAdminDivisionInfo;

public class MalReceiptServiceImplTest extends MalTestCase {

    /**
     * Resolved through MalBusinessFactory once per test instance; every test reaches the service
     * through this field.
     */
    private final MalReceiptService service = MalBusinessFactory.serviceOf(MalReceiptService.class);

    /**
     * Saves a new country and a division under it, then returns the division id; each call adds
     * another country row, so divisions never share one.
     */
    private static long division(String longNumber, String fullName) {
        long country = save("bd_country", "name", "中国").getLong("id");
        return save("bd_admindivision", "longnumber", longNumber, "fullname", fullName, "country", country).getLong("id");
    }

    /** 收货地址：type A 个人（creator 为当前用户），B 共享（本组织）；createtime 为 days 天前 */
    private DynamicObject address(String type, String name, Object division, int days, Object... more) {
        // Phone is "139" plus days, so an address made with days 1 gets phone 1391, as
        // getsAnAddressById checks; createtime goes back by whole days, and the long literal keeps
        // days times the day length out of int overflow.
        DynamicObject address = save("pmm_address", "type", type, "name", name, "address", division, "phone", "139" + days,
                "wholeaddress", "北京_朝阳区_" + name, "createorg", org.getLong("id"), "creator", user.getLong("id"),
                "createtime", new Date(System.currentTimeMillis() - days * 86400000L));
        // Extra pairs are read as name then value and applied after the first save, then saved
        // again, so they can override defaults such as creator or createorg; an odd count would
        // index past the array.
        for (int i = 0; i < more.length; i += 2) {
            address.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {address});
        return address;
    }

    @Test
    public void getsAnAddressById() {
        long division = division("1.72.2819", "北京朝阳区");
        long id = address("A", "张三", division, 1).getLong("id");

        MalReceipt receipt = service.getReceiptById(id);

        assertEquals(Long.valueOf(id), receipt.getReceiptId());
        assertEquals("张三", receipt.getReceiptName());
        // The division id comes back as a string, while the receipt id stays a Long.
        assertEquals(String.valueOf(division), receipt.getAdmindivisionId());
        assertEquals("1.72.2819", receipt.getLongNumber());
        assertEquals("1391", receipt.getPhone());
        // toString joins the division full name and the receiver name with nothing between them.
        assertEquals("北京朝阳区张三", receipt.toString());
        // An id with no saved row and a null id both give null instead of throwing.
        assertNull(service.getReceiptById(id + 1));
        assertNull(service.getReceiptById(null));
    }

    @Test
    public void defaultReceiptIsTheUsersDefaultElseTheNewestSharedAddress() {
        // With no addresses at all, a default receipt is still returned, carrying id 0.
        assertEquals(Long.valueOf(0), service.getDetaultReceipt().getReceiptId());

        long division = division("1.72", "北京");
        // Of the five addresses below, only the two enabled B addresses of the test org count as
        // shared: the disabled one, the personal A one and the one under another org are left out,
        // so the count is 2 and the newer one, 2 days old, wins.
        address("B", "旧共享", division, 3);
        address("B", "新共享", division, 2);
        address("B", "停用", division, 1, "enable", "0");
        address("A", "个人", division, 1);
        address("B", "他组织", division, 1, "createorg", save("bos_org", "name", "分部").getLong("id"));
        assertEquals(2, service.getAllSharingReceiptByOrg(org.getLong("id")).size());
        MalReceipt shared = service.getDetaultReceipt();
        assertEquals("新共享", shared.getReceiptName());
        assertEquals("1.72", shared.getLongNumber());

        // A personal address marked isdefault outranks every shared one, even though it is the
        // oldest at 5 days.
        address("A", "默认", division, 5, "isdefault", true);
        assertEquals("默认", service.getDefaultReceiptByOrg(org.getLong("id")).getReceiptName());
        // 另一用户没有默认地址：组织的共享地址
        RequestContext.create(save("bos_user", "number", "user2").getLong("id"), org.getLong("id"));
        // The second user has no default of their own, so the org's newest shared address comes
        // back.
        assertEquals("新共享", service.getDetaultReceipt().getReceiptName());
        // 没有行政区划的默认地址
        address("A", "无区划", null, 0, "isdefault", true, "creator", RequestContext.get().getCurrUserId());
        // The creator override gives this default to the second user; its division is null, so the
        // long number comes back empty instead of null.
        MalReceipt noDivision = service.getDetaultReceipt();
        assertEquals("无区划", noDivision.getReceiptName());
        assertEquals("", noDivision.getLongNumber());
    }

    @Test
    public void currentRegionIsTheChosenOneElseTheDefaultReceiptsElse123() {
        long division = division("1.72.2819", "北京朝阳区");
        long chosen = division("2.78", "上海黄浦区");
        // Division 123 is the fallback when the user has neither a chosen region nor a default
        // receipt; it is saved with that explicit id so the lookup can find it.
        save("bd_admindivision", "id", 123L, "longnumber", "123", "fullname", "默认区划");
        assertEquals("默认区划", service.getUserCurrentAdminDivision().getFullName());

        address("A", "默认", division, 1, "isdefault", true);
        // Once a default receipt exists, its division becomes the current region, and the country
        // name is taken from that division's country.
        MalAdminDivisionInfo current = service.getUserCurrentAdminDivision();
        assertEquals(Long.valueOf(division), current.getAdminDivisionId());
        assertEquals("1.72.2819", current.getLongNumber());
        assertEquals("北京朝阳区", current.getFullName());
        assertEquals("中国", current.getCountry());

        // The chosen division overrides the default receipt's division for this user only; the
        // second user below still gets the 123 fallback because they have neither a choice nor a
        // default.
        service.setUserMalCurrentReceipt(chosen);
        assertEquals("上海黄浦区", service.getUserCurrentAdminDivision().getFullName());
        RequestContext.create(save("bos_user", "number", "user2").getLong("id"), org.getLong("id"));
        assertEquals("默认区划", service.getUserCurrentAdminDivision().getFullName());
        // An unknown division id yields an info object whose id is null, not a null object.
        assertNull(service.getAdminDivisionInfoByAdminDivisionId(-1L).getAdminDivisionId());
    }
}

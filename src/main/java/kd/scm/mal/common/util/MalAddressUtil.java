/*
 * Supplies the current user's delivery-address data. One method queries the user's own default
 * personal address directly; the other asks the receipt service for the default receiver and
 * reduces it to an administrative-division id.
 */
package kd.scm.mal.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.receipt.service.MalReceiptService;

/**
 * 收货地址工具
 */
public class MalAddressUtil {

    /**
     * 当前用户的默认收货地址（个人地址 pmm_address，类型A、可用、设为默认）；没有时返回null
     */
    public static DynamicObject getDefaultAddress() {
        // All four conditions must hold, so an address that is disabled, not default or of another
        // type yields no row and the method returns null.
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId()).and("type", "=", "A")
                .and("enable", "=", "1").and("isdefault", "=", Boolean.TRUE);
        return QueryServiceHelper.queryOne("pmm_address", "id,name,phone,address,wholeaddress,mapaddress,email,postalcode,type",
                filter.toArray());
    }

    /**
     * 当前用户默认收货人（默认地址，没有时为组织的共享地址）的行政区划id；没有收货地址时为0
     */
    public static Long getDefaultAdmindivisionId() {
        String adminDivisionId = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt().getAdmindivisionId();
        // A blank division id maps to 0 rather than null; a non-numeric id makes Long.valueOf
        // throw NumberFormatException.
        return StringUtils.isBlank(adminDivisionId) ? 0L : Long.valueOf(adminDivisionId);
    }
}

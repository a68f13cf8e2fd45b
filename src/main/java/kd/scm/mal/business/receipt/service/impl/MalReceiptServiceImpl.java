/*
 * Reads receipt addresses from the mal_address and pmm_address entities, turns each row into a
 * MalReceipt through structureMalReceiptByReceiptDyn, and adds the division long number from
 * bd_admindivision. The default receipt is the one MalAddressUtil reports, falling back to the
 * newest shared address visible to the org. A per-user current division lives in the scm
 * application cache: setUserMalCurrentReceipt writes it, and getUserCurrentAdminDivision reads it,
 * falling back to the default receipt's division when the cache has nothing.
 */
package kd.scm.mal.business.receipt.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.common.util.MalAddressUtil;
import kd.scm.malcore.domain.MalAdminDivisionInfo;

/**
 * 收货人
 */
public class MalReceiptServiceImpl implements MalReceiptService {

    private static final Log log = LogFactory.getLog(MalReceiptServiceImpl.class);

    @Override
    public MalReceipt getReceiptById(Long receiptId) {
        // A null id returns null without touching the cache.
        if (receiptId == null) {
            return null;
        }
        DynamicObject receiptDyn = BusinessDataServiceHelper.loadSingleFromCache(receiptId, "mal_address");
        // Gives null when no row was found, so an unknown id returns null; the guard below keeps
        // the division lookup from dereferencing it.
        MalReceipt malReceipt = structureMalReceiptByReceiptDyn(receiptDyn);
        if (receiptDyn != null) {
            // The row's address field holds the division id; longnumber is copied in only when
            // that division exists.
            DynamicObject admindivisionDyn = BusinessDataServiceHelper.loadSingleFromCache(receiptDyn.getLong("address"), "bd_admindivision");
            if (admindivisionDyn != null) {
                malReceipt.setLongNumber(admindivisionDyn.getString("longnumber"));
            }
        }
        return malReceipt;
    }

    @Override
    public MalReceipt getDetaultReceipt() {
        return this.getDefaultReceiptByOrg(RequestContext.get().getOrgId());
    }

    @Override
    public MalReceipt getDefaultReceiptByOrg(Long orgId) {
        log.info("@@@kd.scm.mal.business.receipt.service.impl.MalReceiptServiceImpl.getDefaultReceiptByOrg");
        // A default address found here wins over shared addresses; orgId only matters in the
        // fallback branch.
        DynamicObject defaultAddress = MalAddressUtil.getDefaultAddress();
        MalReceipt malReceipt = new MalReceipt();
        if (defaultAddress == null) {
            log.info("查询共享地址");
            List<MalReceipt> allSharingReceiptByOrg = this.getAllSharingReceiptByOrg(orgId);
            if (CollectionUtils.isEmpty(allSharingReceiptByOrg)) {
                log.info("未维护地址。");
                // With no shared addresses the blank receipt returns before the division lookup,
                // so its longNumber stays empty.
                return malReceipt;
            }
            // The list is ordered by createtime descending, so index 0 is the most recently
            // created shared address.
            malReceipt = allSharingReceiptByOrg.get(0);
        } else {
            malReceipt = structureMalReceiptByReceiptDyn(defaultAddress);
        }
        // Reached only with a receipt built from a row; its division id string is parsed back to a
        // long for the cached load.
        DynamicObject admindivisionDyn = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(malReceipt.getAdmindivisionId()), "bd_admindivision");
        if (admindivisionDyn != null) {
            malReceipt.setLongNumber(admindivisionDyn.getString("longnumber"));
        }
        return malReceipt;
    }

    /**
     * 获取所有共享地址
     */
    @Override
    public List<MalReceipt> getAllSharingReceiptByOrg(Long orgId) {
        log.info("@@@kd.scm.mal.business.receipt.service.impl.MalReceiptServiceImpl.getUserAllReceipt");
        // Shared addresses are enabled rows of type B, further limited to what the base-data rules
        // let orgId see for pmm_address.
        QFilter sharingQFilter = new QFilter("type", "=", "B");
        sharingQFilter.and("enable", "=", "1");
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("pmm_address", orgId);
        sharingQFilter.and(baseDataFilter);
        String selectFields = "id,name,phone,address,wholeaddress,mapaddress,jdaddressnum,email,postalcode,type";
        String orderBy = "createtime desc";
        DynamicObjectCollection allAddress = QueryServiceHelper.query("pmm_address", selectFields, sharingQFilter.toArray(), orderBy);
        // An empty query result returns this empty list rather than null.
        List<MalReceipt> malReceipts = new ArrayList<>(allAddress.size());
        if (CollectionUtils.isEmpty(allAddress)) {
            log.info("无共享地址。");
            return malReceipts;
        }
        for (DynamicObject address : allAddress) {
            MalReceipt malReceipt = this.structureMalReceiptByReceiptDyn(address);
            malReceipts.add(malReceipt);
        }
        return malReceipts;
    }

    /**
     * A null row gives null; the row's address field becomes the division id.
     */
    private MalReceipt structureMalReceiptByReceiptDyn(DynamicObject receiptDyn) {
        MalReceipt malReceipt = null;
        if (receiptDyn != null) {
            malReceipt = new MalReceipt();
            malReceipt.setReceiptId(receiptDyn.getLong("id"));
            malReceipt.setAdmindivisionId(receiptDyn.getString("address"));
            malReceipt.setReceiptName(receiptDyn.getString("name"));
            malReceipt.setPhone(receiptDyn.getString("phone"));
            malReceipt.setEmail(receiptDyn.getString("email"));
            malReceipt.setWholeAddress(receiptDyn.getString("wholeaddress"));
            malReceipt.setPostalCode(receiptDyn.getString("postalcode"));
            malReceipt.setMapAddress(receiptDyn.getString("mapaddress"));
            malReceipt.setType(receiptDyn.getString("type"));
        }
        return malReceipt;
    }

    @Override
    public MalAdminDivisionInfo getAdminDivisionInfoByAdminDivisionId(Long adminDivisionId) {
        MalAdminDivisionInfo malAdmindivisionInfo = new MalAdminDivisionInfo();
        // When no division matches, the returned info keeps its default values.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bd_admindivision", "id,country.name,longnumber,fullname",
                new QFilter[]{new QFilter("id", "=", adminDivisionId)});
        if (dynamicObject != null) {
            malAdmindivisionInfo.setAdminDivisionId(dynamicObject.getLong("id"));
            malAdmindivisionInfo.setCountry(dynamicObject.getString("country.name"));
            malAdmindivisionInfo.setFullName(dynamicObject.getString("fullname"));
            malAdmindivisionInfo.setLongNumber(dynamicObject.getString("longnumber"));

        }
        return malAdmindivisionInfo;
    }

    //用户当前地址
    @Override
    public MalAdminDivisionInfo getUserCurrentAdminDivision() {
        // Fallback id used when neither the cache nor the default receipt yields a division.
        long adminDivisionId = 123;
        // The cached value for this user, written by setUserMalCurrentReceipt, takes precedence
        // over the default receipt.
        String adminDivisionIdStr = AppCache.get("scm").get(getUserAddressRedisKey(), String.class);
        if (StringUtils.isNotBlank(adminDivisionIdStr)) {
            adminDivisionId = Long.parseLong(adminDivisionIdStr);
        } else {
            MalReceipt defaultReceipt = this.getDetaultReceipt();
            // A default receipt with a blank division id, like the blank one returned when no
            // address exists, leaves the fallback in place.
            if (StringUtils.isNotBlank(defaultReceipt.getAdmindivisionId())) {
                adminDivisionId = Long.parseLong(defaultReceipt.getAdmindivisionId());
            }
        }
        return this.getAdminDivisionInfoByAdminDivisionId(adminDivisionId);
    }

    //修改收货地址
    @Override
    public void setUserMalCurrentReceipt(Long adminDivisionId) {
        // Stored as a string so getUserCurrentAdminDivision can parse it back; adminDivisionId
        // must be non-null since toString is called on it.
        AppCache.get("scm").put(getUserAddressRedisKey(), adminDivisionId.toString());
    }

    private String getUserAddressRedisKey() {
        // The current user id plus a suffix, e.g. user 1001 gives 1001_currentAddress, so each
        // user keeps a separate current division.
        return RequestContext.get().getCurrUserId() + "_currentAddress";
    }
}

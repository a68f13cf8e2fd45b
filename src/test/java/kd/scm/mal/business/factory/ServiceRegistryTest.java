/*
 * Checks the service registries. Every service looked up without a key must resolve in
 * MalBusinessFactory or DomainServiceFactory. Each keyed lookup must yield exactly the listed
 * implementation class, and the same instance from both lookup methods. An unknown key must give
 * null from serviceOf but a KDBizException from getServiceThrowable. A table drives the
 * per-platform checks for product, invoice, statement fetch and address mapping services.
 */
package kd.scm.mal.business.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.customerservice.service.MalEcCustomerServiceService;
import kd.scm.mal.business.customerservice.service.Impl.MalJdProCustomerServiceServiceImpl;
import kd.scm.mal.business.invoice.service.MalEcInvoiceInteractionService;
import kd.scm.mal.business.invoice.service.MalInvoiceService;
import kd.scm.mal.business.invoice.service.impl.*;
import kd.scm.mal.business.order.service.MalEcOrderCancelInteractionService;
import kd.scm.mal.business.order.service.MalEcOrderCancelService;
import kd.scm.mal.business.order.service.MalEcOrderConfirmService;
import kd.scm.mal.business.order.service.impl.MalJdEcOrderCancelServiceImpl;
import kd.scm.mal.business.order.service.impl.MalJdProEcOrderCancelServiceImpl;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.org.service.MalOrgSwitchService;
import kd.scm.mal.business.placeorder.service.*;
import kd.scm.mal.business.placeorder.service.impl.MalCgSubmitOrderServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalPlaceOrderServiceImpl;
import kd.scm.mal.business.placeorder.service.impl.MalSnSubmitOrderServiceImpl;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.product.service.impl.*;
import kd.scm.mal.business.receipt.service.MalEcAddressMappingService;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.receipt.service.impl.MalReceiptServiceImpl;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.business.search.service.impl.*;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.statement.service.MalEcStatementDataFetchService;
import kd.scm.mal.business.statement.service.MalLocalStatementDataFetchService;
import kd.scm.mal.business.statement.service.MalStatementDataService;
import kd.scm.mal.business.statement.service.impl.*;
import kd.scm.mal.business.history.MalProBrowsingHistoryService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.service.*;
import kd.scm.mal.domain.service.impl.GetMalDealTrendPriceService;
import kd.scm.mal.domain.service.impl.GetMalQuoteTrendPriceService;
import kd.scm.mal.domain.service.impl.MalGoodsSelectBySalesService;
import kd.scm.mal.domain.service.impl.MalGoodsSelectBySelfSelectService;
import kd.scm.mal.domain.service.impl.MalGoodsSelectByUploadTimeService;

public class ServiceRegistryTest {

    /**
     * Classes are compared with equals on getClass, so a subclass of the expected implementation
     * fails; the message names the service and key to show which registration broke.
     */
    private static void assertKeyed(Class<?> service, String key, Class<?> implementation) {
        Object found = MalBusinessFactory.getServiceThrowable(service, key);
        assertEquals(service.getSimpleName() + " " + key, implementation, found.getClass());
        // getServiceThrowable and serviceOf must return the very same object, which requires the
        // factory to keep one instance per registration rather than create one per call.
        assertSame("one instance per registration", found, MalBusinessFactory.serviceOf(service, key));
    }

    @Test
    public void everyServiceTheCodeLooksUpIsThere() {
        // The services in this first list are business services reached through MalBusinessFactory
        // with no key; each must exist, and the message names any missing one.
        for (Class<?> service : new Class<?>[] {MalOrgRelationService.class, MalReceiptService.class,
                MalPlaceOrderService.class, MalSurchargeService.class, MalFreightService.class, MalOrgSwitchService.class,
                MalShopCartService.class, MalEcOrderConfirmService.class, MalStockService.class, MalSearchService.class,
                MalEcInvoiceInteractionService.class, MalInvoiceService.class, MalEcOrderCancelService.class}) {
            assertNotNull(service.getSimpleName(), MalBusinessFactory.serviceOf(service));
        }
        // For these two services, the unkeyed lookup must give the stated implementation, not just
        // any instance.
        assertEquals(MalReceiptServiceImpl.class, MalBusinessFactory.serviceOf(MalReceiptService.class).getClass());
        assertEquals(MalPlaceOrderServiceImpl.class, MalBusinessFactory.serviceOf(MalPlaceOrderService.class).getClass());
        // These go through DomainServiceFactory; kd.scm.mal.domain.service.MalSearchService is
        // spelled out because the imported MalSearchService is the business search service.
        for (Class<?> service : new Class<?>[] {IMalCompareService.class, IGetQtyAndJoinQtyService.class,
                kd.scm.mal.domain.service.MalSearchService.class, MalConverRuleService.class, MalEsSearchService.class,
                MalVersionSwitchService.class, MalProBrowsingHistoryService.class}) {
            assertNotNull(service.getSimpleName(), DomainServiceFactory.serviceOf(service));
        }
        // IGetMalTrendPriceService has one implementation per key, so each trend key must map to
        // its own class.
        assertEquals(GetMalQuoteTrendPriceService.class,
                DomainServiceFactory.serviceOf(IGetMalTrendPriceService.class, "malQuotePriceTrend").getClass());
        assertEquals(GetMalDealTrendPriceService.class,
                DomainServiceFactory.serviceOf(IGetMalTrendPriceService.class, "malDealPriceTrend").getClass());
        // The goods picking keys A, B and C must map to the self-selected, sales-based and
        // upload-time MalGoodsSelectService implementations respectively.
        assertEquals(MalGoodsSelectBySelfSelectService.class, DomainServiceFactory.serviceOf(MalGoodsSelectService.class, "A").getClass());
        assertEquals(MalGoodsSelectBySalesService.class, DomainServiceFactory.serviceOf(MalGoodsSelectService.class, "B").getClass());
        assertEquals(MalGoodsSelectByUploadTimeService.class, DomainServiceFactory.serviceOf(MalGoodsSelectService.class, "C").getClass());
    }

    @Test
    public void everyKeyTheCodeAsksForResolvesToItsImplementation() {
        // Search has a database and an ES implementation keyed 'db' and 'es', while extension
        // services are keyed by the extension name.
        assertKeyed(MalSearchService.class, "db", MalDbSearchServiceImpl.class);
        assertKeyed(MalSearchService.class, "es", MalEsSearchServiceImpl.class);
        assertKeyed(MalSearchExtensionService.class, "CATEGORY_UNION", MalCategoryUnionSearchExtensionService.class);
        assertKeyed(MalSearchExtensionService.class, "TEXT_SEPARATORS", MalSearchTextSeparatorsService.class);
        assertKeyed(MalSearchExtensionService.class, "TEXT_SPLIT", MalSearchTextSplitService.class);
        assertKeyed(MalSearchExtensionService.class, "REGION", MalSearchRegionExtensionService.class);
        assertKeyed(MalSearchExtensionService.class, "OTHER", OtherSearchExtensionService.class);
        // Statement data and local statement fetch both register under 'STANDARD', and statement
        // data also has a 'ZJ' implementation.
        assertKeyed(MalStatementDataService.class, "STANDARD", MalStatementDataServiceImpl.class);
        assertKeyed(MalStatementDataService.class, "ZJ", MalZjStatementDataServiceImpl.class);
        assertKeyed(MalLocalStatementDataFetchService.class, "STANDARD", MalLocalStatementDataFetchServiceImpl.class);
        // Platform services are keyed by the platform's EcPlatformEnum value from getVal(), not by
        // the constant's name.
        assertKeyed(MalEcCustomerServiceService.class, EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), MalJdProCustomerServiceServiceImpl.class);
        assertKeyed(MalEcOrderCancelInteractionService.class, EcPlatformEnum.ECPLATFORM_JD.getVal(), MalJdEcOrderCancelServiceImpl.class);
        assertKeyed(MalEcOrderCancelInteractionService.class, EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), MalJdProEcOrderCancelServiceImpl.class);
        assertKeyed(MalEcSubmitOrderService.class, EcPlatformEnum.ECPLATFORM_SUNING.getVal(), MalSnSubmitOrderServiceImpl.class);
        assertKeyed(MalEcSubmitOrderService.class, EcPlatformEnum.ECPLATFORM_CG.getVal(), MalCgSubmitOrderServiceImpl.class);

        // Each row lists a platform, its product service, its invoice interaction service and its
        // statement fetch service. A null means the check is skipped for that platform. Several
        // platforms share MalEcGroupProductServiceImpl.
        Object[][] perPlatform = {
            {EcPlatformEnum.ECPLATFORM_SELF, MalSelfProductServiceImpl.class, null, null},
            {EcPlatformEnum.ECPLATFORM_JD, MalJdProductServiceImpl.class, MalJdEcInvoiceInteractionService.class, MalJdStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_JDPRO, MalJdProProductServiceImpl.class, MalJdProEcInvoiceInteractionService.class, MalJdProStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_SUNING, MalEcGroupProductServiceImpl.class, null, MalSnStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_XFS, MalEcGroupProductServiceImpl.class, MalXfsEcInvoiceInteractionService.class, MalXfsStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_ZKH, MalEcGroupProductServiceImpl.class, MalZkhEcInvoiceInteractionService.class, MalZkhStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_XY, MalXyProductServiceImpl.class, MalXyEcInvoiceInteractionService.class, MalXyStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_CG, MalEcGroupProductServiceImpl.class, MalCgEcInvoiceInteractionService.class, MalCgStatementDataFetchService.class},
            {EcPlatformEnum.ECPLATFORM_DL, MalEcGroupProductServiceImpl.class, MalDlEcInvoiceInteractionService.class, MalDlStatementDataFetchService.class},
        };
        // row[0] is cast back to EcPlatformEnum and the class cells to Class, so the table must
        // keep that column order.
        for (Object[] row : perPlatform) {
            String platform = ((EcPlatformEnum) row[0]).getVal();
            assertKeyed(MalProductService.class, platform, (Class<?>) row[1]);
            // A null invoice cell only skips the check rather than asserting absence; the Suning
            // case is covered by the last test.
            if (row[2] != null) {
                assertKeyed(MalEcInvoiceInteractionService.class, platform, (Class<?>) row[2]);
            }
            if (row[3] != null) {
                assertKeyed(MalEcStatementDataFetchService.class, platform, (Class<?>) row[3]);
                // A statement fetch service must report the same platform it is registered under,
                // and a platform with statement fetch must also have an address mapping service.
                assertEquals(platform, MalBusinessFactory.serviceOf(MalEcStatementDataFetchService.class, platform).getPlatform());
                assertTrue(MalBusinessFactory.serviceOf(MalEcAddressMappingService.class, platform) != null);
            }
        }
    }

    @Test
    public void anUnknownKeyFailsAsEachLookupPromises() {
        // serviceOf signals an unknown key with null, while getServiceThrowable throws a
        // KDBizException whose message contains the key asked for.
        assertNull(MalBusinessFactory.serviceOf(MalProductService.class, "unknown"));
        try {
            MalBusinessFactory.getServiceThrowable(MalEcInvoiceInteractionService.class, EcPlatformEnum.ECPLATFORM_SUNING.getVal());
            // fail throws an AssertionError, which the KDBizException catch does not take, so a
            // found adapter fails the test.
            fail("no invoice adapter for Suning");
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(EcPlatformEnum.ECPLATFORM_SUNING.getVal()));
        }
    }
}

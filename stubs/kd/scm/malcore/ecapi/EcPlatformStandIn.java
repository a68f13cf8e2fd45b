// Stand-in for the eight e-commerce platforms (JD, JD Pro, Suning, XFS, ZKH, XY, CG, DL): one in-memory state per platform that every EC API client here answers from.
package kd.scm.malcore.ecapi;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.SkuGoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.ApiResult;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.malcore.ecapi.jd.product.bo.CategoryInfo;

/**
 * 电商平台替身：每个电商平台（EcPlatformEnum 编码，自营除外）一份内存状态：商品目录、类目、运费规则、订单（父单，每个商品行拆一个子单）、
 * 售后、开票申请及其发票。各接口客户端只按这些状态和之前的调用作答。
 * <p>
 * 测试与示例放入平台数据：{@code of(平台)} 后用 goods（再设 stock、images、similar、ecPrice 及商品属性）、category、
 * freight/freeFrom、standard、placeOrder（商城不经接口下单的平台）、deliver、afterSale、issueInvoice；order 查看订单，application 查看收到的开票申请；reset 清空全部平台。
 */
public class EcPlatformStandIn {

    /** 订单状态：已下单、已妥投、已取消 */
    public static final int PLACED = 0, DELIVERED = 1, CANCELLED = 2;
    /** 售后状态：处理中、已完成（已退款）、已驳回 */
    public static final int APPLIED = 0, DONE = 1, REFUSED = 2;

    private static final Map<String, EcPlatformStandIn> PLATFORMS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000000000L);

    public final String platform;
    /** 运费规则：订单商品含税金额低于 freeFrom（为空时总是）收 freight */
    public BigDecimal freight = BigDecimal.ZERO;
    public BigDecimal freeFrom;
    /** 本平台类目在商城的分类标准id */
    public String standard = "0";
    private final Map<String, Goods> catalogue = new LinkedHashMap<>();
    private final Map<Long, CategoryInfo> categories = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, AfterSale> afterSales = new LinkedHashMap<>();
    private final Map<String, Invoicing> invoicings = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private EcPlatformStandIn(String platform) {
        this.platform = platform;
    }

    /** 平台的状态；不是电商平台编码时抛异常 */
    public static EcPlatformStandIn of(String platform) {
        EcPlatformStandIn p = find(platform);
        if (p == null) {
            throw new IllegalArgumentException("not an EC platform: " + platform);
        }
        return p;
    }

    /** 平台的状态；不是电商平台编码时为null */
    public static EcPlatformStandIn find(String platform) {
        EcPlatformEnum e = EcPlatformEnum.fromVal(platform);
        return e == null || e == EcPlatformEnum.ECPLATFORM_SELF ? null : PLATFORMS.computeIfAbsent(platform, EcPlatformStandIn::new);
    }

    /** 清空全部平台 */
    public static void reset() {
        PLATFORMS.clear();
    }

    // ---- 放入数据 ----

    /** 上架一个商品（含税价，税率为百分数），返回目录中的商品以便再设其它属性 */
    public synchronized Goods goods(String sku, String name, BigDecimal taxPrice, BigDecimal taxRate) {
        Goods g = new Goods();
        g.setProductNumber(sku);
        g.setProductName(name);
        g.setProductSource(platform);
        g.setTaxPrice(taxPrice);
        g.setTaxRate(taxRate);
        g.setMallStatus("1");
        catalogue.put(sku, g);
        return g;
    }

    /** 类目：catClass 为级别（2 为末级） */
    public synchronized void category(long catId, long parentId, int catClass, String name) {
        categories.put(catId, new CategoryInfo(catId, parentId, catClass, name, 1));
    }

    /** 下单：商品须在售，每个商品行拆为一个子单，运费按规则计在父单；返回父单 */
    public synchronized Order placeOrder(String thirdOrder, Map<String, Integer> skuNums) {
        if (skuNums.isEmpty()) {
            throw new KDBizException("订单商品不能为空。");
        }
        for (Order o : orders.values()) {
            if (o.parentId == null && Objects.equals(o.thirdOrder, thirdOrder) && o.state() != CANCELLED) {
                throw new KDBizException("第三方订单号重复：" + thirdOrder);
            }
        }
        Order parent = new Order(null, thirdOrder);
        for (Map.Entry<String, Integer> e : skuNums.entrySet()) {
            Goods g = catalogue.get(e.getKey());
            if (g == null || !"1".equals(g.getMallStatus())) {
                throw new KDBizException("商品不存在或已下架：" + e.getKey());
            }
            if (e.getValue() == null || e.getValue() <= 0) {
                throw new KDBizException("购买数量不正确：" + e.getKey());
            }
            Order child = new Order(parent.id, thirdOrder);
            child.lines.add(new Line(g, e.getValue()));
            parent.lines.addAll(child.lines);
            parent.children.add(child);
        }
        parent.freight = freightFor(parent.amount());
        orders.put(parent.id, parent);
        parent.children.forEach(c -> orders.put(c.id, c));
        return parent;
    }

    /** 订单妥投（父单为其未取消的子单） */
    public synchronized void deliver(String orderId) {
        Order o = existing(orderId);
        if (o.state() == CANCELLED) {
            throw new KDBizException("订单已取消：" + orderId);
        }
        for (Order u : units(o)) {
            if (u.state == PLACED) {
                u.state = DELIVERED;
            }
        }
    }

    /** 对已妥投订单（或其子单）的商品申请售后，默认已完成并退款 refund；返回售后单以便改状态 */
    public synchronized AfterSale afterSale(String orderId, String sku, int num, BigDecimal refund) {
        Order unit = null;
        for (Order u : units(existing(orderId))) {
            if (u.lines.get(0).sku.equals(sku)) {
                unit = u;
            }
        }
        if (unit == null || unit.state != DELIVERED) {
            throw new KDBizException("订单商品未妥投，不能申请售后：" + orderId + "/" + sku);
        }
        int left = unit.lines.get(0).num;
        for (AfterSale a : afterSales.values()) {
            left -= a.orderId.equals(unit.id) && a.state != REFUSED ? a.num : 0;
        }
        if (num <= 0 || num > left) {
            throw new KDBizException("售后数量不正确：" + num);
        }
        AfterSale a = new AfterSale(unit, num, refund);
        afterSales.put(a.id, a);
        return a;
    }

    /** 为开票申请开出发票：金额为申请中订单未取消商品行的金额减已完成售后的退款，税率取首行 */
    public synchronized Invoice issueInvoice(String markId) {
        Invoicing i = invoicings.get(markId);
        if (i == null || !i.invoices.isEmpty()) {
            throw new KDBizException("开票申请不存在或已开票：" + markId);
        }
        BigDecimal amount = BigDecimal.ZERO, naked = BigDecimal.ZERO, rate = null;
        for (String id : i.orderIds) {
            for (Order u : units(orders.get(id))) {
                Line l = u.lines.get(0);
                if (u.state != CANCELLED) {
                    BigDecimal a = l.amount().subtract(refunded(u));
                    amount = amount.add(a);
                    naked = naked.add(naked(a, l.taxRate));
                    rate = rate == null ? l.taxRate : rate;
                }
            }
        }
        Invoice invoice = new Invoice(platform, amount, naked, rate);
        i.invoices.add(invoice);
        return invoice;
    }

    // ---- 平台侧：接口客户端按状态作答 ----

    public synchronized Goods sku(String sku) {
        return catalogue.get(sku);
    }

    public synchronized CategoryInfo category(long catId) {
        return categories.get(catId);
    }

    /** 平台为 key（开票抬头、租户）发放的访问令牌，同一 key 不变 */
    public synchronized String token(String key) {
        return tokens.computeIfAbsent(key, k -> platform + "-" + IDS.incrementAndGet());
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    /** 订单，不存在时抛 KDBizException */
    public synchronized Order existing(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new KDBizException("订单不存在：" + orderId);
        }
        return o;
    }

    /** 订单的子单；子单为其自身 */
    public static List<Order> units(Order o) {
        return o.children.isEmpty() ? Collections.singletonList(o) : o.children;
    }

    /** 取消订单，返回拒绝原因，成功为null：已取消、已妥投（父单有子单已妥投）的订单不能取消 */
    public synchronized String cancel(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.state() == CANCELLED) {
            return (o == null ? "订单不存在：" : "订单已取消：") + orderId;
        }
        for (Order u : units(o)) {
            if (u.state == DELIVERED) {
                return "订单已妥投，不能取消：" + orderId;
            }
        }
        units(o).forEach(u -> u.state = CANCELLED);
        return null;
    }

    /** 对账：startDate 至 endDate（yyyy-MM-dd，含当天）间下单的未取消父单 */
    public synchronized List<Order> ordersBetween(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date start, end;
        try {
            start = format.parse(startDate);
            end = new Date(format.parse(endDate).getTime() + 24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new KDBizException("对账日期不正确：" + startDate + "," + endDate);
        }
        List<Order> res = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.parentId == null && o.state() != CANCELLED && !o.createTime.before(start) && o.createTime.before(end)) {
                res.add(o);
            }
        }
        return res;
    }

    public synchronized AfterSale afs(String afsId) {
        return afterSales.get(afsId);
    }

    /** 订单及其子单的售后单 */
    public synchronized List<AfterSale> afsOf(String orderId) {
        List<AfterSale> res = new ArrayList<>();
        for (AfterSale a : afterSales.values()) {
            if (a.orderId.equals(orderId) || orderId.equals(a.parentId)) {
                res.add(a);
            }
        }
        return res;
    }

    /** 子单已完成售后的退货数量 */
    public synchronized int returned(Order unit) {
        int num = 0;
        for (AfterSale a : afterSales.values()) {
            num += a.orderId.equals(unit.id) && a.state == DONE ? a.num : 0;
        }
        return num;
    }

    /** 子单已完成售后的退款金额 */
    public synchronized BigDecimal refunded(Order unit) {
        BigDecimal amount = BigDecimal.ZERO;
        for (AfterSale a : afterSales.values()) {
            amount = a.orderId.equals(unit.id) && a.state == DONE ? amount.add(a.refund) : amount;
        }
        return amount;
    }

    public BigDecimal freightFor(BigDecimal amount) {
        return freeFrom != null && amount.compareTo(freeFrom) >= 0 ? BigDecimal.ZERO : freight;
    }

    /** 记录开票申请（request 为收到的申请），返回拒绝原因，受理为null：须有申请编号（未用过）、抬头、发票类型和本平台未取消、未申请过开票的订单 */
    public synchronized String apply(String markId, List<String> orderIds, String title, int invoiceType, Object request) {
        if (StringUtils.isBlank(markId) || invoicings.containsKey(markId)) {
            return "开票申请编号为空或已提交：" + markId;
        }
        if (StringUtils.isBlank(title) || invoiceType <= 0 || orderIds.isEmpty()) {
            return "开票申请缺少发票抬头、发票类型或订单。";
        }
        Set<String> applied = new HashSet<>();
        invoicings.values().forEach(i -> i.orderIds.forEach(id -> units(orders.get(id)).forEach(u -> applied.add(u.id))));
        for (String id : orderIds) {
            Order o = orders.get(id);
            if (o == null || o.state() == CANCELLED) {
                return "订单不存在或已取消：" + id;
            }
            for (Order u : units(o)) {
                if (!applied.add(u.id)) {
                    return "订单已申请开票：" + id;
                }
            }
        }
        invoicings.put(markId, new Invoicing(orderIds, request));
        return null;
    }

    /** 受理的开票申请（收到的申请对象），没有时为null */
    public synchronized Object application(String markId) {
        Invoicing i = invoicings.get(markId);
        return i == null ? null : i.request;
    }

    /** 开票申请的发票：申请不存在时失败，不带发票列表；结果码 1 为开票中，2 为已开票 */
    public synchronized <T> ApiResult<List<T>> invoices(String markId, Function<Invoice, T> bo) {
        Invoicing i = invoicings.get(markId);
        List<T> res = new ArrayList<>();
        if (i == null) {
            return ApiResult.fail("开票申请不存在：" + markId, null);
        }
        i.invoices.forEach(inv -> res.add(bo.apply(inv)));
        return ApiResult.ok(res.isEmpty() ? "1" : "2", res);
    }

    /** 逗号分隔的编号 */
    public static List<String> ids(String csv) {
        List<String> res = new ArrayList<>();
        for (String id : String.valueOf(csv).split(",")) {
            if (StringUtils.isNotBlank(id) && !"null".equals(id.trim())) {
                res.add(id.trim());
            }
        }
        return res;
    }

    /** 第 pageNo 页（从1起） */
    public static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * pageSize));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    public static int pages(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }

    /** 不含税金额：含税金额 /(1 + 税率%)，两位小数 */
    public static BigDecimal naked(BigDecimal taxAmount, BigDecimal taxRate) {
        return CalculateUtils.calPrice(taxAmount, taxRate, 2);
    }

    /** 目录中的商品：商品详情属性（在售时 mallStatus 为 "1"，noReasonToReturnText 为无理由退货代码）外，另有各地址库存、图片、相似sku与电商价 */
    public static class Goods extends GoodsInfo {
        private static final long serialVersionUID = 1L;
        /** 收货地址（商城行政区划id，"" 为其它任意地址）的可用库存 */
        public final Map<String, BigDecimal> stock = new HashMap<>();
        /** 图片地址，第一张为主图 */
        public final List<String> images = new ArrayList<>();
        public final List<SkuGoodsInfo> similar = new ArrayList<>();
        /** 电商价（市场价） */
        public BigDecimal ecPrice;

        public BigDecimal stockAt(String address) {
            BigDecimal qty = stock.get(address);
            return qty != null ? qty : stock.getOrDefault("", BigDecimal.ZERO);
        }

        public BigDecimal nakedPrice() {
            return naked(getTaxPrice(), getTaxRate());
        }
    }

    /** 订单商品行：下单时的商品名称、含税单价与税率（百分数） */
    public static class Line {
        public final String sku, name;
        public final int num;
        public final BigDecimal taxPrice, taxRate;

        Line(Goods g, int num) {
            this.sku = g.getProductNumber();
            this.name = g.getProductName();
            this.num = num;
            this.taxPrice = g.getTaxPrice();
            this.taxRate = g.getTaxRate() == null ? BigDecimal.ZERO : g.getTaxRate();
        }

        public BigDecimal nakedPrice() {
            return naked(taxPrice, taxRate);
        }

        /** 单位税额 */
        public BigDecimal tax() {
            return taxPrice.subtract(nakedPrice());
        }

        public BigDecimal amount() {
            return taxPrice.multiply(BigDecimal.valueOf(num));
        }
    }

    /** 订单：父单（parentId 为null）含全部商品行与子单，子单一个商品行 */
    public static class Order {
        public final String id, parentId, thirdOrder;
        public Date createTime = new Date();
        public BigDecimal freight = BigDecimal.ZERO;
        public final List<Line> lines = new ArrayList<>();
        public final List<Order> children = new ArrayList<>();
        private int state = PLACED;

        Order(String parentId, String thirdOrder) {
            this.id = String.valueOf(IDS.incrementAndGet());
            this.parentId = parentId;
            this.thirdOrder = thirdOrder;
        }

        /** 子单为自身状态；父单：子单全取消为已取消，未取消的子单全妥投为已妥投，否则已下单 */
        public int state() {
            if (children.isEmpty()) {
                return state;
            }
            boolean cancelled = true, delivered = true;
            for (Order c : children) {
                cancelled &= c.state == CANCELLED;
                delivered &= c.state != PLACED;
            }
            return cancelled ? CANCELLED : delivered ? DELIVERED : PLACED;
        }

        public BigDecimal amount() {
            BigDecimal amount = BigDecimal.ZERO;
            for (Line l : lines) {
                amount = amount.add(l.amount());
            }
            return amount;
        }
    }

    /** 售后单：子单一个商品的退货及退款 */
    public static class AfterSale {
        public final String id, orderId, parentId, sku, name;
        public final int num;
        /** 退款金额与商品含税单价 */
        public final BigDecimal refund, price;
        public int state = DONE;

        AfterSale(Order unit, int num, BigDecimal refund) {
            Line l = unit.lines.get(0);
            this.id = String.valueOf(IDS.incrementAndGet());
            this.orderId = unit.id;
            this.parentId = unit.parentId;
            this.sku = l.sku;
            this.name = l.name;
            this.num = num;
            this.refund = refund;
            this.price = l.taxPrice;
        }
    }

    private static class Invoicing {
        final List<String> orderIds;
        final List<Invoice> invoices = new ArrayList<>();
        final Object request;

        Invoicing(List<String> orderIds, Object request) {
            this.orderIds = new ArrayList<>(orderIds);
            this.request = request;
        }
    }

    /** 开出的发票 */
    public static class Invoice {
        public final String invoiceId, invoiceCode, fileUrl;
        public final Date date = new Date();
        public final BigDecimal amount, nakedAmount, taxAmount, taxRate;

        Invoice(String platform, BigDecimal amount, BigDecimal nakedAmount, BigDecimal taxRate) {
            this.invoiceId = String.valueOf(IDS.incrementAndGet());
            this.invoiceCode = "0" + IDS.incrementAndGet();
            this.fileUrl = "ecinvoice/" + platform + "/" + invoiceId + ".pdf";
            this.amount = amount;
            this.nakedAmount = nakedAmount;
            this.taxAmount = amount.subtract(nakedAmount);
            this.taxRate = taxRate;
        }
    }
}

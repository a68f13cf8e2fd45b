/*
 * Checks MalGoodsCommentService.queryGoodsComment over comment documents written straight into a
 * search index. It covers paging, statistics, label counts, comment-type filters, and how
 * commenter names, avatars and pictures are shown. The comment helper gives each document a rising
 * id and a createtime of id seconds, so later comments are newer and list first. Only comments of
 * the queried goods with billstatus C are counted; a draft and a comment on another goods show
 * this.
 */
package kd.scm.mal.business.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.url.UrlService;
import kd.scm.mal.MalTestCase;
import kd.scm.pbd.mservice.PbdEsSearchService;

public class MalGoodsCommentServiceTest extends MalTestCase {

    /**
     * Goods every comment belongs to unless a test passes another id.
     */
    private static final long GOODS = 100L;
    private final MalGoodsCommentService service = new MalGoodsCommentService();
    /**
     * Document id counter, incremented before use, so ids start at 1 and also fix the creation
     * order.
     */
    private long id;

    /** A comment document of the goods: level A/B/C, then label ids; picture "" for none. */
    private void comment(long goods, String billstatus, DynamicObject creator, String privacy, String commenttype, String picture,
            String level, Object... labels) {
        // The level entry comes first, then one entry per label, with each label key turned into
        // text.
        List<Map<String, Object>> entries = new ArrayList<>(List.of(Map.of("entrymoduletypenumber", "level", "entrycontent", level)));
        for (Object label : labels) {
            entries.add(Map.of("entrymoduletypenumber", "label", "entrycontent", String.valueOf(label)));
        }
        Map<String, Object> doc = new HashMap<>();
        doc.put("id", ++id);
        doc.put("goodsid", goods);
        doc.put("billstatus", billstatus);
        doc.put("createtime", new Date(id * 1000));
        doc.put("entryentity", entries);
        doc.put("pictureurl", picture);
        doc.put("commenttype", commenttype);
        doc.put("creatorid", creator.getPkValue());
        doc.put("privacyprotectway", privacy);
        // Comments are written to the index with this fixed config id, which is where the service
        // finds them.
        PbdEsSearchService.index(1690649889362442240L, doc);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Map<String, Object> map, String key) {
        return (T) map.get(key);
    }

    @Test
    public void pagesCommentsWithStatisticsAndLabels() {
        DynamicObject wang = save("bos_user", "name", "王小明", "avatar", "avatar/w.png");
        DynamicObject li = save("bos_user", "name", "李四", "avatar", "http://cdn/li.png");
        Object good = save("pmm_commentlabel", "name", "质量好", "labeltype", "1").getPkValue();
        Object fast = save("pmm_commentlabel", "name", "物流快", "labeltype", "2").getPkValue();
        // The three finished comments have levels A, A and C, so 2 are positive, 0 moderate and 1
        // negative, giving a rate of 2 out of 3 rounded to 67; picture counts the one with a
        // pictureurl and follow counts the one with comment type 1.
        comment(GOODS, "C", wang, "B", "0", "c/1.jpg", "A", good, fast);
        comment(GOODS, "C", li, "C", "1", "", "A", good);
        comment(GOODS, "C", user, "A", "0", "", "C");
        comment(GOODS, "A", user, "A", "0", "", "A", good);
        comment(200L, "C", user, "A", "0", "", "A", good);

        // Page 1 of size 2 lists the two newest finished comments; privacy A shows the name as is,
        // C replaces it with ***, and B keeps the first character followed by **.
        Map<String, Object> page = service.queryGoodsComment(GOODS, 1, 2, null);
        assertEquals(Map.of("commentQty", 3, "positiveQty", 2, "moderateQty", 0, "negativeQty", 1, "pictureQty", 1, "followQty", 1,
                "positiveRate", 67), page.get("statistics"));
        // Labels are counted only over counted comments: the first label appears in two of them
        // and the second in one.
        assertEquals(Arrays.asList(Map.of("id", good, "name", "质量好", "labelType", "1", "qty", 2),
                Map.of("id", fast, "name", "物流快", "labelType", "2", "qty", 1)), page.get("labels"));
        List<Map<String, Object>> list = get(page, "commentList");
        // newest first; names masked as each commenter chose
        assertEquals(Arrays.asList("张三", "***"), list.stream().map(c -> c.get("creatorname")).collect(Collectors.toList()));
        // An empty avatar stays empty and an http address is kept as is, while a relative path,
        // like a picture path, gets the domain context url plus /attachment/ in front.
        assertEquals(Arrays.asList("", "http://cdn/li.png"), list.stream().map(c -> c.get("creatoravatar")).collect(Collectors.toList()));
        assertEquals(3L, page.get("totals"));
        // Three comments at two per page give two pages.
        assertEquals(2, page.get("totalPage"));
        Map<String, Object> first = this.<List<Map<String, Object>>>get(service.queryGoodsComment(GOODS, 2, 2, null), "commentList").get(0);
        assertEquals("王**", first.get("creatorname"));
        assertEquals(UrlService.getDomainContextUrl() + "/attachment/avatar/w.png", first.get("creatoravatar"));
        assertEquals(UrlService.getDomainContextUrl() + "/attachment/c/1.jpg", first.get("pictureurl"));

        // each comment type lists its comments; statistics stay those of all comments
        Map<String, Long> totals = new HashMap<>();
        // Each type filter sets the totals of its own list, and those Long totals must equal the
        // matching statistics counts.
        for (String type : new String[] {"positive", "moderate", "negative", "picture", "follow"}) {
            Map<String, Object> res = service.queryGoodsComment(GOODS, 1, 10, type);
            totals.put(type, get(res, "totals"));
            assertEquals(page.get("statistics"), res.get("statistics"));
        }
        assertEquals(Map.of("positive", 2L, "moderate", 0L, "negative", 1L, "picture", 1L, "follow", 1L), totals);
    }

    @Test
    public void ratesPositiveCommentsAndPagesWithoutSize() {
        // 2 of 7 positive: 28.57% shows as 29
        for (int i = 0; i < 7; i++) {
            // Two A comments and five B comments; moderate with no page number or size lists all
            // five on one page.
            comment(GOODS, "C", user, "A", "0", "", i < 2 ? "A" : "B");
        }
        Map<String, Object> all = service.queryGoodsComment(GOODS, null, null, "moderate");
        assertEquals(29, this.<Map<String, Object>>get(all, "statistics").get("positiveRate"));
        assertEquals(5, this.<List<?>>get(all, "commentList").size());
        assertEquals(1, all.get("totalPage"));
        // no comments: 100% positive
        Map<String, Object> none = service.queryGoodsComment(300L, 1, 10, null);
        assertEquals(100, this.<Map<String, Object>>get(none, "statistics").get("positiveRate"));
        // With zero comments there are zero pages, not one.
        assertEquals(0, none.get("totalPage"));
    }
}

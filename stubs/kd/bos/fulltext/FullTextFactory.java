// Stand-in for the host platform's full-text factory: one query over the in-memory store for any region.
package kd.bos.fulltext;

public class FullTextFactory {

    public static FullTextQuery getFullTextQuery(String region) {
        // The region is ignored here, so every region searches the same in-memory records; on the
        // platform each region has its own index.
        return new FullTextQuery();
    }
}

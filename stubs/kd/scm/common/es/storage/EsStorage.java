// Stand-in for the platform's Elasticsearch storage of one region: its indexes as in-memory lists of documents.
package kd.scm.common.es.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EsStorage {
    private final Map<String, List<Map<String, Object>>> indexes = new ConcurrentHashMap<>();

    /** True when a document of the index has that field. */
    public boolean isEsFieldExists(String index, String field) {
        return docs(index).stream().anyMatch(doc -> doc.containsKey(field));
    }

    /** The index's documents (a live list; a new index starts empty). */
    public List<Map<String, Object>> docs(String index) {
        return indexes.computeIfAbsent(index, k -> new CopyOnWriteArrayList<>());
    }
}

// Stand-in for the host platform's database helper: hands out unique long ids ahead of saving.
package kd.bos.servicehelper;

import kd.bos.orm.MemoryStore;

public class DBServiceHelper {

    /**
     * The entity argument is ignored; every entity draws ids from one shared counter.
     */
    public static long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemoryStore.newId();
        }
        return ids;
    }
}

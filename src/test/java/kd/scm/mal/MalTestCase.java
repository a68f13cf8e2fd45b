/*
 * Gives each job test a fresh platform. Before every test the memory store, EC platform data and
 * ES index are cleared, then an org and a user are saved and a request context is opened for them.
 * The helpers save records from field/value pairs, compute past dates and check refusals.
 */
package kd.scm.mal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.malcore.ecapi.EcPlatformStandIn;
import kd.scm.pbd.mservice.PbdEsSearchService;

/**
 * Base of the job tests: empty platform, EC platforms and ES index, and a signed-in user of an org.
 */
public abstract class MalTestCase {

    protected DynamicObject user;
    protected DynamicObject org;

    @Before
    public void resetPlatform() {
        MemoryStore.reset();
        EcPlatformStandIn.reset();
        PbdEsSearchService.clear();
        org = save("bos_org", "number", "org1", "name", "总部");
        user = save("bos_user", "number", "user1", "name", "张三");
        RequestContext.create(user.getLong("id"), org.getLong("id"));
    }

    /** Saves a new record of the entity with the given field/value pairs (references by id) and returns it. */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    protected static DynamicObject set(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            // Pairs are read two at a time, so the array must have even length with a String name
            // at each even index; otherwise the index lookup or the cast fails.
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    protected static Date daysAgo(int days) {
        // The long literal keeps the product in long arithmetic: 30 days is 2,592,000,000 ms,
        // which is beyond int's range.
        return new Date(System.currentTimeMillis() - days * 86400000L);
    }

    /** The job is refused with exactly this message. */
    protected static void assertRefused(Runnable job, String message) {
        try {
            job.run();
            // fail throws an AssertionError, which the catch below does not take, so a job that
            // completes without a refusal fails the test.
            fail(message);
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }
}

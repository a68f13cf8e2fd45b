// Stand-in for the host platform's scheduled task base: the scheduler (or the example) calls execute with the
// context and the job parameters.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext context, Map<String, Object> params) throws KDException;
}

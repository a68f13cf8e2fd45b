// Stand-in for the JD Pro API client's order-cancel request.
package kd.scm.malcore.ecapi.jdpro.order.query;

import kd.scm.malcore.ecapi.jd.order.query.CancelJdOrderParam;

public class CancelJdProOrderParam extends CancelJdOrderParam {
}

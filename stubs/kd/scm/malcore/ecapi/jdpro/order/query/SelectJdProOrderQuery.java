// Stand-in for the JD Pro API client's order-query request.
package kd.scm.malcore.ecapi.jdpro.order.query;

import kd.scm.malcore.ecapi.jd.order.query.SelectJdOrderQuery;

public class SelectJdProOrderQuery extends SelectJdOrderQuery {
}

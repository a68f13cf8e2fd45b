// Stand-in for a goods line of a JD Pro order (as JD's).
package kd.scm.malcore.ecapi.jdpro.order.bo;

import kd.scm.malcore.ecapi.EcPlatformStandIn.Line;

public class Sku extends kd.scm.malcore.ecapi.jd.order.bo.Sku {

    public Sku(Line line) {
        super(line);
    }
}

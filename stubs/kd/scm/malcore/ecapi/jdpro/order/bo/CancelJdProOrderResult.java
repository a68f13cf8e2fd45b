// Stand-in for the JD Pro order API's cancel answer.
package kd.scm.malcore.ecapi.jdpro.order.bo;

import kd.scm.malcore.ecapi.jd.order.bo.CancelJdOrderResult;

public class CancelJdProOrderResult extends CancelJdOrderResult {

    public CancelJdProOrderResult(String error) {
        super(error);
    }
}

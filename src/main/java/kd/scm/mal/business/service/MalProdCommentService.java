/*
 * Declares a single lookup that returns a ProdComment for a given eid.
 */
package kd.scm.mal.business.service;

import kd.scm.malcore.domain.ProdComment;

public interface MalProdCommentService {

    ProdComment getProdComment(final Long eid);
}

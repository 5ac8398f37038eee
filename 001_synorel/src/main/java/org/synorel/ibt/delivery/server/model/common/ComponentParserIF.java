package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;

/**
 * Component Parser Interface
 */
public interface ComponentParserIF extends Serializable {

  /**
   * @param compKey
   *          ComponentKey instance
   * @param compData
   *          ComponentData instance
   * @param parentComp
   *          NodeCompDataBase instance
   * @return boolean
   */
  public boolean parseCompData(ComponentKey compKey,
                               ComponentData compData,
                               NodeCompDataBase parentComp);

}

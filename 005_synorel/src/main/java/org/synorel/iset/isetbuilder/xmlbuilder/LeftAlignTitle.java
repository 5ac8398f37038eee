package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Description: This interface define a task that is left align in a given area
 */

public interface LeftAlignTitle {

}

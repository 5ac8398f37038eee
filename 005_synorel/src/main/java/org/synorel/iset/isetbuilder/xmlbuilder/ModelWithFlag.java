package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A display model with a flag that moves its instruction to the display-only pane.
 */
public interface ModelWithFlag {

    boolean isFlagged();
}

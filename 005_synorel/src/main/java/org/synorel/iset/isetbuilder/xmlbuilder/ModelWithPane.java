package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A display model that names the pane its instruction is shown in.
 */
public interface ModelWithPane {

    /** A pane, known by its pane code. */
    interface Pane {
        int getCode();
    }

    Pane getPane();
}

package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Base of the models of shapes drawn for an item, such as choice indicators.
 */
public class ShapeBase extends InstructModel {

    public ShapeBase() {
    }

    public ShapeBase(ShapeBase src) throws Exception {
        super(src);
    }
}

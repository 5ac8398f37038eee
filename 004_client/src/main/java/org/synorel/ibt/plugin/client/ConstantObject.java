/*
 * Base for named serializable constants: each instance carries a fixed name, and its printed form,
 * hash and equality all derive from the class name plus that name.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;

/**
 * Constant object class, used to define constant serializable objects.
 */
abstract class ConstantObject implements Serializable {

    private final String _name;

    ConstantObject( String name ) {
        _name = name;
    }

    public final String getName() {
        return _name;
    }

    @Override
    public String toString() {
        // Drops the package prefix and its dot, so DataFormat.PCM prints as DataFormat->PCM; a
        // class in the default package keeps its full name.
        return ( getClass().getPackage() != null ) ? getClass().getName().substring( getClass().getPackage().getName().length() + 1 ) + "->" + getName() : getClass().getName() + "->" + getName();
    }

    @Override
    public boolean equals( Object obj ) {
        return obj instanceof ConstantObject && obj.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}

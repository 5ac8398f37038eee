package org.synorel.util.classutil;

import java.io.Serializable;

/**
 * Base of named, serializable constants. Equality and hash rest on the class and name text, so a
 * constant stays equal to itself after deserialization creates a new instance.
 */
public abstract class ConstantObject implements Serializable {

    private final String name;

    protected ConstantObject(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Drops the package prefix, e.g. "CFDataUploadStatus->READY".
        String cls = getClass().getName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "->" + getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConstantObject && obj.getClass() == getClass()
                && name.equals(((ConstantObject) obj).name);
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + "->" + name).hashCode();
    }
}

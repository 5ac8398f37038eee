/*
 * Base data for components, identified by package id and component id, with a class name, parent
 * id, description, weight (default 100), block type, attribute list, loadable flag (default true),
 * index fields and two build flags. Equality and hashing use only the two ids, so objects that
 * differ elsewhere still compare equal. clone hands the copying to a reflection utility. The class
 * name can take a program-code suffix. Attributes can be joined into a pipe-separated string or
 * searched ignoring case.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.util.Objects;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of all the component data classes
 */
public class CompDataBase implements Serializable, Cloneable {
    private static final Logger logger = LoggerFactory.getLogger(CompDataBase.class);
    private static final long serialVersionUID = -5922219777537090536L;

    private String pkgId;
    private String compId;
    private String compClassName;
    private String parentCompId;
    private String compDesc;
    private int weight = 100;
    private int blockType = 0;

    private String[] attribute;

    private boolean loadable = true;

    private int itemIndex;
    private int instructionIndex;
    private int compIndex;
    private boolean isTestStateBuilt;
    private boolean isTestStateSubcompBuilt;

    @Override
    public Object clone() {
        try {
            return ReflectionUtil.clone(this);
        } catch (Exception e) {
            logger.error("{} - could not clone", compId);
            throw new CandidateProcessException("CompDataBase.clone()", e);
        }
    }

    /**
     * Compares package id and component id
     *
     * @param compDataBase the component data to be compared
     */
    public boolean equals(CompDataBase compDataBase) {
        return (Objects.equals(this.pkgId, compDataBase.getPkgId()) &&
                Objects.equals(this.compId, compDataBase.getCompId()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null fails instanceof, so equals(null) returns false here and never reaches the overload
        // above.
        if (!(obj instanceof CompDataBase)) {
            return false;
        }
        return equals((CompDataBase) obj);
    }

    @Override
    public int hashCode() {
        // Stays 0 unless both ids are non-null. Equal objects share both ids, so they always get
        // the same hash. The string hashes are joined by bitwise OR, for example 0b0101 | 0b0011 =
        // 0b0111, so swapping the two ids gives the same hash.
        int result = 0;
        if (this.pkgId != null && this.compId != null) {
            result = this.pkgId.hashCode() | this.compId.hashCode();
        }
        return result;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompClassName() {
        return compClassName;
    }

    public void setCompClassName(String compClassName) {
        this.compClassName = compClassName;
    }

    /**
     * Appends the code only when the name does not already end with it, so calling twice with "X"
     * turns "Foo" into "FooX", not "FooXX". Nothing happens if either value is null.
     */
    public void appendProgramCodeClassName(String xsltProgramCode) {
        if (xsltProgramCode != null && this.compClassName != null &&
                !this.compClassName.endsWith(xsltProgramCode)) {
            this.compClassName = this.compClassName + xsltProgramCode;
        }
    }

    public String getParentCompId() {
        return parentCompId;
    }

    public void setParentCompId(String parentCompId) {
        this.parentCompId = parentCompId;
    }

    public String[] getAttribute() {
        return attribute;
    }

    public String getAttributeString() {
        // Gives an empty string for a null or empty array. Otherwise it joins the elements with
        // "|" and no trailing separator, so {"a","b","c"} becomes "a|b|c"; a null element appears
        // as the text null.
        String attributeStr = "";
        if (this.attribute != null && this.attribute.length > 0) {
            for (int i = 0; i < attribute.length - 1; i++) {
                attributeStr += attribute[i] + "|";
            }
            attributeStr += attribute[attribute.length - 1];
        }
        return attributeStr;
    }

    public void setAttribute(String[] attribute) {
        this.attribute = attribute;
    }

    /**
     * Matching ignores case and skips null entries. A null attributeName matches nothing, since
     * equalsIgnoreCase(null) returns false.
     */
    public boolean isContainAttribute(String attributeName) {
        if (attribute == null || attribute.length == 0) {
            return false;
        }
        for (String attrName : attribute) {
            if (attrName != null && attrName.equalsIgnoreCase(attributeName)) {
                return true;
            }
        }
        return false;
    }

    public String getCompDesc() {
        return compDesc;
    }

    public void setCompDesc(String compDesc) {
        this.compDesc = compDesc;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean isLoadable() {
        return loadable;
    }

    public void setLoadable(boolean loadable) {
        this.loadable = loadable;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getInstructionIndex() {
        return instructionIndex;
    }

    public void setInstructionIndex(int instructionIndex) {
        this.instructionIndex = instructionIndex;
    }

    public int getCompIndex() {
        return compIndex;
    }

    public void setCompIndex(int compIndex) {
        this.compIndex = compIndex;
    }

    public boolean isTestStateBuilt() {
        return isTestStateBuilt;
    }

    public void setTestStateBuilt(boolean isTestStateBuilt) {
        this.isTestStateBuilt = isTestStateBuilt;
    }

    public boolean isTestStateSubcompBuilt() {
        return isTestStateSubcompBuilt;
    }

    public void setTestStateSubcompBuilt(boolean isTestStateSubcompBuilt) {
        this.isTestStateSubcompBuilt = isTestStateSubcompBuilt;
    }
}

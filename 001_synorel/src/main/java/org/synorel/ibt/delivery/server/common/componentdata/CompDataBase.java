/*
 * Base data shared by the component data classes: package and component ids, controller class
 * name, parent id, description, attribute list, indexes and two build flags. All of these sit in
 * plain fields behind getters and setters. equals and hashCode both rest on the pkgId and compId
 * pair alone, so instances of different subclasses with the same pair compare equal. Cloning goes
 * through a reflection helper and turns any failure into a CandidateProcessException. Subclass
 * constructors set the controller class with setCompClassName, and appendProgramCodeClassName can
 * later add a suffix to it.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.io.Serializable;
import java.util.Objects;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompDataBase implements Serializable, Cloneable { 

    private static final Logger Log = LoggerFactory.getLogger(CompDataBase.class);
    
    private static final long serialVersionUID = -5922219777537090536L;
    
    private String pkgId;
    private String compId;
    private String compClassName;
    private String parentCompId;
    private String compDesc;
    /**
     * Defaults are weight 100, blockType 0 and loadable true; DirectionData and GisData turn
     * loadable off in their constructors.
     */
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
    	// Delegates the copy to ReflectionUtil.clone. Any exception is logged with the compId and
    	// rethrown wrapped in CandidateProcessException, which must be unchecked because the
    	// method declares no throws clause.
    	Object t = null;
        try {
            t = ReflectionUtil.clone(this);
        } catch (Exception e) {
        	Log.error("{} - could not clone", compId);
            throw new CandidateProcessException("CompDataBase.clone()", e);
        }
        return t;
    }
    
    @Override
    public boolean equals(Object object){
        // instanceof also rejects null, so equals(null) is false, and the concrete subclass is
        // never compared.
        if(!(object instanceof CompDataBase)){
            return false;
        }
        
        CompDataBase compData = (CompDataBase)object;
        
        // Objects.equals treats two null ids as equal, so two instances whose ids are both null
        // are equal.
        return Objects.equals(this.pkgId, compData.getPkgId()) && Objects.equals(this.compId, compData.getCompId());
    }
    
    @Override
    public int hashCode(){
        // Combines the two id hashes with bitwise OR and returns 0 when either id is null. Equal
        // objects share both ids, so they always get the same hash.
        if(pkgId!=null && compId!=null)
            return pkgId.hashCode()|compId.hashCode();
        
        return 0;
    }
    
    /**
     * @return Returns the pkgId.
     */
    public String getPkgId() {
        return pkgId;
    }
    /**
     * @param pkgId The pkgId to set.
     */
    public void setPkgId(String pkgId){
        this.pkgId = pkgId;
    }
    /**
     * @return Returns the compId.
     */
    public String getCompId() {
        return compId;
    }
    /**
     * @param compId The compId to set.
     */
    public void setCompId(String compId){
        this.compId = compId;
    }
    /**
     * @return Returns the component class name.
     */
    public String getCompClassName() {
        return compClassName;
    }
    /**
     * @param className The component class name to set.
     */
    public void setCompClassName(String className){
        this.compClassName = className;
    }
    
    public void appendProgramCodeClassName(String programCode){
        // A null program code or a null class name leaves the name unchanged.
        if(null==programCode || null==compClassName)
            return;
        
        // The endsWith check keeps repeated calls with the same code from stacking. For
        // "...BreakUnit" and code "X", the first call gives "...BreakUnitX" and a second call
        // leaves it unchanged.
        if(!compClassName.endsWith(programCode))
            compClassName = compClassName+programCode;
    }
    /**
     * @return Returns the parentCompId.
     */
    public String getParentCompId() {
        return parentCompId;
    }
    /**
     * @param parentCompId The parentCompId to set.
     */
    public void setParentCompId(String parentCompId){
        this.parentCompId = parentCompId;
    }
    /**
     * @return Returns the attribute.
     */
    public String[] getAttribute() {
        return attribute;
    }
    
    public String getAttributeString(){
        // Joins the elements with "|" and adds no trailing separator: {"a","b","c"} gives "a|b|c"
        // and {"a"} gives "a". A null or empty array gives "", and string concatenation renders a
        // null element as "null".
        String s = "";
        if(attribute!=null && attribute.length>0){
            for(int i=0; i<attribute.length-1; i++){
                s = s + attribute[i] + "|";
            }
            s = s + attribute[attribute.length-1];
        }
        
        return s;
    }
    /**
     * @param attribute The attribute to set.
     */
    public void setAttribute(String[] attribute){
        this.attribute = attribute;
    }
    
    public boolean isContainAttribute(String key) {
        // Matches whole elements, ignoring case, and skips null elements. A null key matches
        // nothing, because equalsIgnoreCase(null) returns false.
        if(null==attribute || attribute.length==0)
            return false;
        
        for(String att:attribute){
            if(null!=att && att.equalsIgnoreCase(key))
                return true;
        }
        
        return false;
    }
    
    public boolean isContainString(String s) {
        // Matches substrings, case-sensitive, and skips null elements. s must not be null once a
        // non-null element is reached, because String.contains throws NullPointerException on
        // null.
        if(null==attribute || attribute.length==0)
            return false;
        
        for(String att:attribute){
            if(null!=att && att.contains(s))
                return true;
        }
        
        return false;
    }

    /**
     * @return Returns the compDesc.
     */
    public String getCompDesc() {
        return compDesc;
    }
    /**
     * @param compDesc The compDesc to set.
     */
    public void setCompDesc(String compDesc){
        this.compDesc = compDesc;
    }
    /**
     * @return Returns the blockType.
     */
    public int getBlockType() {
        return blockType;
    }
    
    public int getWeight() {
        return weight;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }
    
    /**
     * @param block
     *                  The blockType to set.
     */
    public void setBlockType(int block) {
        this.blockType = block;
    }
    public boolean isLoadable() {
        return loadable;
    }
    /**
     * @param loadable
     *                  The loadable to set.
     */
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
    /**
     * @return the compIndex
     */
    public int getCompIndex() {
        return compIndex;
    }
    /**
     * @param compIndex the compIndex to set
     */
    public void setCompIndex(int compIndex) {
        this.compIndex = compIndex;
    }
    
    
    /**
     * @return the isTestStateBuilt
     */
    public boolean isTestStateBuilt() {
        return isTestStateBuilt;
    }

    /**
     * @param isTestStateBuilt the isTestStateBuilt to set
     */
    public void setTestStateBuilt(boolean isTestStateBuilt) {
        this.isTestStateBuilt = isTestStateBuilt;
    }
    
    /**
     * @return the isTestStateSubcompBuilt
     */
    public boolean isTestStateSubcompBuilt() {
        return isTestStateSubcompBuilt;
    }

    /**
     * @param isTestStateSubcompBuilt the isTestStateSubcompBuilt to set
     */
    public void setTestStateSubcompBuilt(boolean isTestStateSubcompBuilt) {
        this.isTestStateSubcompBuilt = isTestStateSubcompBuilt;
    }
    
    public void resetTestStateBuilt() {
        // Clears both build flags in one call; each setter above changes only one.
        this.isTestStateBuilt = false;
        this.isTestStateSubcompBuilt = false;
    }
    
    public void resetItemResultForXMLGen() {
    	// Intentionally does nothing. Anything specific to item components should be implemented in 
    	// the child classes.
    }

}

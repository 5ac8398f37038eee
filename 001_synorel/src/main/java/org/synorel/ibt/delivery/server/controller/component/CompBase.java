/*
 * Abstract base for components arranged as a tree, where each one holds its data, its parent, one
 * current child and the candidate manager. compInitialization must run before anything that uses
 * the manager, and it fills in a missing package id from the start parameters. loadComponent
 * resolves the child's class name for the family this component belongs to (delivery, builder or
 * XML), instantiates it, initialises it with this component as parent, and registers delivery
 * components with the manager as current. createAlgorithmInstruction selects the next-step
 * instruction from the node's selection algorithm.
 */
package org.synorel.ibt.delivery.server.controller.component;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.GetNextComp;
import org.synorel.ibt.delivery.server.common.instruction.GotoComp;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryBase;
import org.synorel.ibt.delivery.server.controller.component.testdelivery.CompDeliveryIF;
import org.synorel.ibt.delivery.server.controller.component.tsobuilder.CompBuilderIF;
import org.synorel.ibt.delivery.server.controller.component.xmlgenerator.CompXMLIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompBase implements CompIF, Serializable {

    private static final Logger Log = LoggerFactory.getLogger(CompBase.class);

    private static final long serialVersionUID = -7855365914020792566L;

    private CompDataBase compData;
    private CompIF parentComp, childComp;
    private CandidateManagerProcessIF candidateManager;
    /**
     * Starts as the full class name, and the constructor cuts it to the simple name, e.g. a.b.Foo
     * becomes Foo; a name without a dot stays whole because lastIndexOf returns -1.
     */
    private String compName = getClass().getName();

    public CompBase() {
        compName = compName.substring(compName.lastIndexOf(".") + 1);
    }
    
    public void compInitialization(CompIF parent,
                                   CandidateManagerProcessIF candidateManager,
                                   CompDataBase compData) {
        Log.debug("compInitialization()");

        this.parentComp = parent;
        this.compData = compData;

        // Mutates the passed data object, so the default package id stays on it afterwards.
        if(this.compData.getPkgId() == null)
            this.compData.setPkgId(candidateManager.getIbtStartParameter().getPackageId());

        
        this.candidateManager = candidateManager;        
        // Each initialization clears the child, which loadChildComponent or loadComponent sets
        // later.
        this.childComp = null;
    }
 
    public CompDataBase getCompData() {
        return compData;
    }

    public void setCompData(CompDataBase compData) {
        this.compData = compData;
    }

    public CompIF getParentComp() {
        return parentComp;
    }

    public CompIF getChildComp() {
        return childComp;
    }
    
    public void setChildComp(CompIF childComp) {
        this.childComp = childComp;
    }

    protected String getCompName() {
        return compName;
    }

    @Override
    public CandidateManagerProcessIF getCandidateManager() {
        return candidateManager;
    }

    public ProcessData getProcessData() {
        return candidateManager.getProcessData();
    }

    protected void loadChildComponent(CompDataBase childCompData) {
        
         childComp = loadComponent(childCompData);
    }

    public CompIF loadComponent(CompDataBase compData) {
        
        String compClassName = compData.getCompClassName();
        // The raw class name is checked before any family-specific lookup, and a blank name fails
        // at once.
        if(compClassName == null || compClassName.equals("")) {
            throw new CandidateProcessException(this.compName + ".loadComponent(): component class name is blank ["
                                                                + compData.getCompId() + "]");
        }

        // Delivery is tested first, then builder, then XML; if none matches, the raw class name
        // from the data is used.
        if(this instanceof CompDeliveryIF)
            compClassName = ServerUtility.getCompClassName(compData, "DELIVERY");
        else if(this instanceof CompBuilderIF)
            compClassName = ServerUtility.getCompClassName(compData, "BUILDER");
        else if(this instanceof CompXMLIF)
            compClassName = ServerUtility.getCompClassName(compData, "XML");

        // loadComponent also sets the childComp field, replacing the current child. An object that
        // is not a CompBase fails the cast, and a null result is turned into
        // CandidateProcessException.
        childComp = (CompBase) ServerUtility.loadClass(compClassName);
        if(childComp != null) {
        
                childComp.compInitialization(this, this.candidateManager, compData); 
            if( childComp instanceof CompDeliveryBase )
                this.candidateManager.setCurrentDeliveryComponent(childComp);
            
                // The logged name comes from the child data's class name, not from the resolved
                // name that was loaded.
                String childClassName = childComp.getCompData().getCompClassName();
                childClassName = childClassName.substring(childClassName.lastIndexOf(".") + 1);
            Log.debug("{} is created successfully", childClassName);

            return childComp;
        } else {
            throw new CandidateProcessException(this.compName + ".loadChildComponent(): can't create component - "
    +  compClassName);
        }
    }

    protected ServerInstructionBase createAlgorithmInstruction(NodeCompDataBase compData) {
        
        // selection algorithm 4 jumps to the index supplied by the cache
        if(compData.getSelAlg() == 4)
        {
        int index = 
                candidateManager.getCacheAccess().getNextComponentIndex(
            compData.getPkgId(), compData.getCompId(), compData.getCompList().length);
                return new GotoComp(index);
        }
        
        return new GetNextComp();
    }
}

/*
 * Provides the shared base for server components that are linked into a parent and child chain
 * under one candidate manager. compInitialization binds a component to its parent, its data and
 * the manager. loadComponent builds the next component by reflection, picks its class name by the
 * delivery, builder or XML role of the loading component, and initializes it with this component
 * as parent. The manager is passed down the whole chain, so getProcessData and
 * createAlgorithmInstruction work only after compInitialization has run.
 * createAlgorithmInstruction turns a node's selection algorithm into a jump or a step instruction.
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

/**
 * This class abstracts the common method implementation for the components.
 */
public abstract class CompBase implements Serializable, CompIF {
	private static final Logger logger = LoggerFactory.getLogger(CompBase.class);
	private static final long serialVersionUID = -7855365914020792566L;
	private CompDataBase compData;
	private CompIF parentComp, childComp;
	private CandidateManagerProcessIF candidateManager; // great grand parent
														// for this component
	private String compName;

	public CompBase() {
		// Keeps the simple name of the runtime subclass for exception messages; for a class
		// without a dot lastIndexOf gives -1, so the substring starts at 0 and keeps the whole
		// name.
		compName = this.getClass().getName();
		compName = compName.substring(compName.lastIndexOf(".") + 1);
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.component.CompIF#compInitialization(org.synorel
	 *      .ibt.delivery.server.controller.component.CompIF,
	 *      org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF,
	 *      org.synorel.ibt.delivery.server.common.componentdata.CompDataBase)
	 */
	@Override
	public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData) {
		logger.debug("compInitialization()");
		this.parentComp = parentComp;
		this.compData = compData;
		// The package id falls back to the one in the manager's start parameters. This writes into
		// the passed data object itself, so the caller's instance changes too. The parameter is
		// read here because the manager field is assigned only below.
		if (this.compData.getPkgId() == null) {
			this.compData.setPkgId(candidateManager.getIbtStartParameter().getPackageId());
		}
		this.candidateManager = candidateManager;
		// Clears any child left from earlier use, so a reinitialized component starts without a
		// child.
		this.childComp = null;
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.component.CompIF#getCompData()
	 */
	@Override
	public CompDataBase getCompData() {
		return compData;
	}

	public void setCompData(CompDataBase compData) {
		this.compData = compData;
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.component.CompIF#getParentComp()
	 */
	@Override
	public CompIF getParentComp() {
		return parentComp;
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.component.CompIF#getChildComp()
	 */
	@Override
	public CompIF getChildComp() {
		return childComp;
	}

	public void setChildComp(CompIF childComp) {
		this.childComp = childComp;
	}

	/**
	 * Get the class name without the fully qualified name
	 * 
	 * @return
	 */
	protected String getCompName() {
		return compName;
	}

	/**
	 * Get great grand parent for this component
	 * 
	 * @return
	 */
	@Override
	public CandidateManagerProcessIF getCandidateManager() {
		return this.candidateManager;
	}

	/**
	 * @see org.synorel.ibt.delivery.server.controller.component.CompIF#getProcessData()
	 */
	@Override
	public ProcessData getProcessData() {
		// Delegates to the manager, so this throws NullPointerException if called before
		// compInitialization.
		return this.candidateManager.getProcessData();
	}

	/**
	 * Convenience method to create and initialize the child component
	 * 
	 * @param tmpChildCompData
	 */
	protected void loadChildComponent(CompDataBase tmpChildCompData) {
		childComp = loadComponent(tmpChildCompData);
	}

	/**
	 * Also sets the childComp field, not just the return value, so a direct call replaces this
	 * component's current child.
	 */
	public CompIF loadComponent(CompDataBase tmpChildCompData) {
		String childCompClassName;

		// load the component
		childCompClassName = tmpChildCompData.getCompClassName();
		if (childCompClassName != null && !childCompClassName.equals("")) {
			// The checks run in this order, so a component that implements more than one role
			// interface gets the delivery class name. If it implements none, the class name from
			// the data is used unchanged.
			if (this instanceof CompDeliveryIF) {
				childCompClassName = ServerUtility.getCompClassName(tmpChildCompData, "DELIVERY");
			} else if (this instanceof CompBuilderIF) {
				childCompClassName = ServerUtility.getCompClassName(tmpChildCompData, "BUILDER");
			} else if (this instanceof CompXMLIF) {
				childCompClassName = ServerUtility.getCompClassName(tmpChildCompData, "XML");
			}
			// The loaded object must extend CompBase, otherwise this cast throws
			// ClassCastException.
			childComp = (CompBase) ServerUtility.loadClass(childCompClassName);
			if (childComp != null) {
				// The child gets this component as its parent and the same manager, which is how
				// one manager is shared along the chain.
				childComp.compInitialization(this, candidateManager, tmpChildCompData);
				if (childComp instanceof CompDeliveryBase) {
					// Only delivery components are registered with the manager as its current
					// delivery component.
					candidateManager.setCurrentDeliveryComponent(childComp);
				}
				// The logged name comes from the child's data, not from the role-specific class
				// name resolved above.
				childCompClassName = childComp.getCompData().getCompClassName();
				childCompClassName = childCompClassName.substring(childCompClassName.lastIndexOf(".") + 1);
				logger.debug("{} is created successfully", childCompClassName);
			} else {
				throw new CandidateProcessException(this.compName + ".loadChildComponent(): can't create component - " + childCompClassName);
			}
		} else {
			throw new CandidateProcessException(this.compName + ".loadComponent(): component class name is blank [" + tmpChildCompData.getCompId() + "]");
		}

		return childComp;
	}

	protected ServerInstructionBase createAlgorithmInstruction(NodeCompDataBase compData) {
		// Selection algorithm 4 asks the cache for the index of the next component, passing the
		// package id, component id and length of compList. Every other value gives a plain
		// GetNextComp.
		if (compData.getSelAlg() == 4) {
			int nextIndex;

			// get the index of the next component to go to for this algorithm
			nextIndex = candidateManager.getCacheAccess().getNextComponentIndex(compData.getPkgId(), compData.getCompId(),
					compData.getCompList().length);
			return new GotoComp(nextIndex);
		}

		return new GetNextComp();
	}
}

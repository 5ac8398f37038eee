/*
 * Builds the package-level part of a test state. It marks the package data as built, publishes the
 * package title as the current_test_name token, and adds a UI instruction to the start item that
 * carries a visible, enabled test-title toolbar button. Logo and volume-slider buttons are added
 * to the same UIData only when their image ids are set, and each such image id is recorded in the
 * cache component map.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

/**
 * This class is used for building the package level test state
 */
public class PackageBuilder extends NodeCompBuilderBase implements ComponentTestStateIF {

	private static final long serialVersionUID = -350799206812080527L;

	@Override
	public void compInitialization(CompIF comp, CandidateManagerProcessIF aCandidateManager, CompDataBase aCompData) {
		super.compInitialization(comp, aCandidateManager, aCompData);		
	}
	
	/**
	 * Builds the test state for the package toolbar buttons
	 * @param testState builds a test state
	 * @param cacheComp builds a cache component
	 */
	@Override
	public void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheComp) {
		// The component data must be a PackageData; any other type makes this cast throw
		// ClassCastException.
		PackageData pd = (PackageData)super.getCompData();
		pd.setTestStateBuilt(true);
		testState.addItemToken("current_test_name", pd.getTitle());
		
		ButtonAttributes tb1 = new ButtonAttributes(ToolbarButton.ELEMENT_TEST);
		tb1.setText(pd.getTitle());
		tb1.setVisible(true);
		tb1.setEnabled(true);
		UIData ui = new UIData();

		
		ui.addToolbarButton(tb1);
		
		// The instruction is attached to the start item right after the title button is added. The
		// optional buttons below go into the same UIData object afterwards.
		UIInstruction uii1 = new UIInstruction(ui);
		testState.getTestState().getStartItem().addInstruction(uii1);
		
		
		// Each optional button is built only when its image id is non-null. The logo button is
		// also made visible and enabled, while the two slider buttons only get an icon id and
		// whatever setButtonText applies for this package id.
		if (pd.getEtsLogoImageId() != null) {
			ButtonAttributes tb = new ButtonAttributes(ToolbarButton.ELEMENT_LOGO);
			tb.setVisible(true);
			tb.setEnabled(true);
			tb.setIconID(pd.getEtsLogoImageId());
			this.getCandidateManager().getCacheAccess().setButtonText(pd.getPkgId(), tb);
			ui.addToolbarButton(tb);
			addComponentToCache(cacheComp, pd.getEtsLogoImageId(), 1, 0, 1);
		}
		if (pd.getVolumeSliderImagerId() != null) {
			ButtonAttributes tb = new ButtonAttributes(ToolbarButton.VOLUME_SLIDER);
			tb.setIconID(pd.getVolumeSliderImagerId());
			this.getCandidateManager().getCacheAccess().setButtonText(pd.getPkgId(), tb);
			ui.addToolbarButton(tb);
			addComponentToCache(cacheComp, pd.getVolumeSliderImagerId(), 1, 0, 1);
		}
		if (pd.getVolumeSliderKnobImagerId() != null) {
			ButtonAttributes tb = new ButtonAttributes(ToolbarButton.VOLUME_SLIDER_KNOB);
			tb.setIconID(pd.getVolumeSliderKnobImagerId());
			this.getCandidateManager().getCacheAccess().setButtonText(pd.getPkgId(), tb);
			ui.addToolbarButton(tb);
			addComponentToCache(cacheComp, pd.getVolumeSliderKnobImagerId(), 1, 0, 1);
		}

	}
}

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
 * <p>Title: eTS Java Deliver Project</p>
 * <p>Description: Package Item builder.</p>
 * Builds the TSO test state for a Package item. This builder is used to
 * setup package level UI items like Logo.
 */
public class PackageBuilder  extends NodeCompBuilderBase implements ComponentTestStateIF
{
    /**
     * Changing this value makes previously serialized builders unreadable.
     */
    private static final long serialVersionUID = -350799206812080527L;

    /**
     * Component Initialization.
     *
     * @param parent CompIF parent Component
     * @param candidateManager CandidateManager Candidate Manager
     * @param compData CompDataBase component data
     */
    public void compInitialization(CompIF parent,
            CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        super.compInitialization(parent, candidateManager, compData);
    }

    /**
     * Build TSO test state for Package Item.
     *
     * @param testState TestStateExtension test state.
     * @param cacheList HashMap&lt;String, ArrayList&lt;CacheCompData&gt;&gt; cache component list
     */
    public void buildCompTestState(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList) {
        // The cast assumes this builder was initialized with PackageData; any other data type
        // fails with ClassCastException.
        PackageData packageData = (PackageData) super.getCompData();
        // Marked built before any instruction is added, so an exception later still leaves the
        // flag set.
        packageData.setTestStateBuilt(true);

        // The package title becomes the test-wide token value, and is also reused as the logo text
        // below.
        testState.addItemToken("current_test_name", packageData.getTitle());

        //Add ETS Logo Text
        ButtonAttributes etsLogoText = new ButtonAttributes(ToolbarButton.ELEMENT_TEST);
        // The logo text button is always added, even when the title is null.
        etsLogoText.setText(packageData.getTitle());
        etsLogoText.setVisible(true);
        etsLogoText.setEnabled(true);
        UIData uiData = new UIData();
        uiData.addToolbarButton(etsLogoText);
        UIInstruction uiInst = new UIInstruction(uiData);
        // The UI instruction holds a reference to uiData, so buttons added to uiData further down
        // still reach the start item.
        testState.getTestState().getStartItem().addInstruction(uiInst);

        //Add ETS Logo Image
        if (packageData.getEtsLogoImageId() != null) {
            // Image buttons are added only when their icon id is set; a null id leaves that button
            // out of the toolbar.
            ButtonAttributes etsLogoImage = new ButtonAttributes(ToolbarButton.ELEMENT_LOGO);
            etsLogoImage.setVisible(true);
            etsLogoImage.setEnabled(true);
            etsLogoImage.setIconID(packageData.getEtsLogoImageId());
            // Button text is looked up by package id and filled into the button before it is
            // added.
            getCandidateManager().getCacheAccess().setButtonText(packageData.getPkgId(), etsLogoImage);
            uiData.addToolbarButton(etsLogoImage);
            // The logo image is cached for item 1, instruction 0, section 1, so it is available
            // from the start of the test.
            addComponentToCache(cacheList, packageData.getEtsLogoImageId(), 
                    1, 0, 1);
        }

        //Add Volume Slider Image
        if (packageData.getVolumeSliderImagerId() != null) {
            // The volume slider is neither forced visible nor enabled here, unlike the logo; its
            // defaults come from ButtonAttributes.
            ButtonAttributes volumeSlide = new ButtonAttributes(ToolbarButton.VOLUME_SLIDER);
            volumeSlide.setIconID(packageData.getVolumeSliderImagerId());
            getCandidateManager().getCacheAccess().setButtonText(packageData.getPkgId(), volumeSlide);
            uiData.addToolbarButton(volumeSlide);
            addComponentToCache(cacheList, packageData.getVolumeSliderImagerId(), 
                    1, 0, 1);
        }

        //Add Volume Slider Knob Image
        if (packageData.getVolumeSliderKnobImagerId() != null) {
            ButtonAttributes volumeKnob = new ButtonAttributes(ToolbarButton.VOLUME_SLIDER_KNOB);
            volumeKnob.setIconID(packageData.getVolumeSliderKnobImagerId());
            getCandidateManager().getCacheAccess().setButtonText(packageData.getPkgId(), volumeKnob);
            uiData.addToolbarButton(volumeKnob);
            addComponentToCache(cacheList, packageData.getVolumeSliderKnobImagerId(), 
                    1, 0, 1);
        }
    }
}

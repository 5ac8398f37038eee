/*
 * Box instruction with no fields of its own: the no-argument constructor sets task code 1143, and
 * the copy constructor delegates to the base class.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class StimulusBlockData extends XmlInstructionBoxBase {

    public StimulusBlockData(StimulusBlockData stimulusBlockData) throws Exception {
        super(stimulusBlockData);
    }

    public StimulusBlockData() {
        setInstructionTask(1143);
    }
}

/*
 * Routes a component's raw bytes to the parser class that matches the runtime type of the target
 * data object, passing the package ID from the key and the bytes from the ComponentData. The
 * chosen parser fills the given data object in place; nothing else is returned. The result is true
 * when a parser ran and false when the type is not recognised. An InvalidDataException from any
 * parser is logged and rethrown wrapped in a CandidateProcessException, so callers see either a
 * boolean or that exception.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.CatItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestCompSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class routes the parser to the correct parsing class.
 * 
 */
public class LegacyComponentParser implements ComponentParserIF {
    
    /** Initialize logger instance */
    private static final Logger Log = 
        LoggerFactory.getLogger(LegacyComponentParser.class);  

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = 4863249024661434982L;

    /**
     * Constructor.
     */
    public LegacyComponentParser() {}

    /**
     * compKey supplies only the package ID and componentData only the bytes; compData is both the
     * type selector and the object the parser fills.
     */
    @Override
    public boolean parseCompData(ComponentKey compKey, 
                                 ComponentData componentData,
                                 NodeCompDataBase compData) {
        // One try block covers every branch, so an InvalidDataException from any parser gets the
        // same logging and wrapping.
        try {
           // The checks run in this order and the first match wins, so if one of these types
           // extends another, the subtype's check must stay ahead of its supertype's.
           if (compData instanceof PackageData) {
              // PackageData and SectionData are cast because their parsers take the specific type;
              // the other parsers accept compData as passed.
              new ParsePackage(compKey.getPkgId(), componentData.getData()).parseData((PackageData) compData);
           } else if (compData instanceof SessionData) {
              new ParseSession(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof TestSetData) {
              new ParseTestSet(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof TestData) {
              new ParseTest(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof TestCompSetData) {
              new ParseTestCompSet(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof SectionData) {
              new ParseSection(compKey.getPkgId(), componentData.getData()).parseData((SectionData) compData);
           } else if (compData instanceof MSTData) {
              new ParseMST(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemBlockSetData) { 
              new ParseItemBlockSet(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemBlockData) { 
              new ParseItemBlock(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemTableSetData) { 
              new ParseItemTableSet(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemTableData) {
              new ParseItemTable(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof CatItemTableData) {
              new ParseCatItemTable(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemSetData) {
              new ParseItemSet(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ItemGroupData) {
              new ParseItemGroup(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ReferenceSetData) { 
              // A ReferenceSetData goes to ParseRCC, while its nested Content type is handled by
              // ParseRLC in the next branch.
              new ParseRCC(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else if (compData instanceof ReferenceSetData.Content) {
              new ParseRLC(compKey.getPkgId(), componentData.getData()).parseData(compData);
           } else {
              // An unrecognised type is logged only at debug level and no bytes are parsed.
              Log.debug("parseCompData(): unknown component type - {}", compData.getCompId());
              return false;
           }
        } catch (InvalidDataException ex) {
           // The component ID is logged with the cause before wrapping, so the failing component
           // is identified in both the log and the new exception.
           Log.error("parseCompData(): {}", compData.getCompId(), ex);
           throw new CandidateProcessException("LegacyComponentParser.parseCompData(): " 
                                             + compData.getCompId(), ex);
        }
        // True means only that a parser finished without throwing InvalidDataException.
        return true;
    }
}

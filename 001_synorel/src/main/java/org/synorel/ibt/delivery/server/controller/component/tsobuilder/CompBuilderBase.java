/*
 * Builds a candidate's test state by walking the component tree depth-first, and it also offers
 * the helpers that builders use to record cache dependencies and timer instructions.
 * buildTestState lets a node's algorithm pick each child in turn. For each child it loads a
 * builder class and builds it recursively, then marks the child as built. When a session reaches
 * its first GIS child, program-specific policy and demographic screens are injected once. At the
 * test-set level, a base-form map can narrow the children to a single TST, chosen by template, ADA
 * attribute or random pick.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayClepPolicyScreens;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDemographicScreen;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstructionBase;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDemographicResponse;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.cache.ProgramSpecificScreenCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompBuilderBase extends CompBase implements
        CompBuilderIF {

    private static final Logger log = LoggerFactory
            .getLogger(CompBuilderBase.class);
    private static final long serialVersionUID = -4886296369696218106L;

    /**
     * Builder of the child now being built; compInitialization and the end of a completed
     * buildTestState clear it, and a resumed build reuses it.
     */
    private CompBuilderIF currentChildComp;
    /**
     * Per-builder flag so the policy and demographic screens are added at most once, however many
     * GIS children the session has.
     */
    private boolean isProgramSpecificScreen;

    @Override
    public void compInitialization(CompIF parent,
            CandidateManagerProcessIF candidateManager, CompDataBase compData) {
        // Clears the child builder so a reinitialised builder never resumes a child from an
        // earlier run.
        super.compInitialization(parent, candidateManager, compData);
        currentChildComp = null;
    }

    @Override
    public boolean buildTestState(TestStateExtension testState,
            HashMap<String, ArrayList<CacheCompData>> cacheList,
            HashMap<String, ItemParameters> itemParamList) {
        // A component that builds its own test state does so once; the isTestStateBuilt flag stops
        // a second pass from repeating it.
        if (this instanceof ComponentTestStateIF
                && !getCompData().isTestStateBuilt()) {
            ((ComponentTestStateIF) this).buildCompTestState(testState,
                    cacheList);
        }
        // Only node components have children to walk; leaf components fall straight through to
        // compCompleted.
        if (getCompData() instanceof NodeCompDataBase) {
            NodeCompDataBase thisComp = (NodeCompDataBase) getCompData();
            ServerInstructionBase inst = createAlgorithmInstruction(thisComp);
            CompDataBase currSelectedComp = thisComp.getAlgorithm()
                    .getCurrentComp();
            boolean isCurrSelectedCompExist = true;
            
            Map<String, String> baseFormMap = getCandidateManager().getBaseFormTemplateMap();
            // No current child, or a current SectionData, counts as a fresh start: a first child
            // is chosen and isCurrSelectedCompExist is cleared so a new child builder gets loaded.
            // Otherwise the build resumes with the existing currentChildComp.
            if (currSelectedComp == null || currSelectedComp instanceof SectionData ) {
                // select tst
               PackageAdminData pkgAdminData =  getProcessData().getPackageAdminData();
               // The base-form path applies only to a test set when the base-form map is non-empty
               // and one of these holds: admin mode is "INFO", the package structure is "MST", or
               // the candidate is an ADA candidate. The same test is repeated inside the loop
               // below.
               if (thisComp instanceof TestSetData 
                       && (!baseFormMap.isEmpty() 
                               && ( pkgAdminData.getPreBuiltObjectMode().equals("INFO")
                                       || pkgAdminData.getPkgStructure().equals("MST")
                                       || getCandidateManager().getADAProcess().isADACandidate() )) ) {
                   TestSetData testSetData = (TestSetData)thisComp;
                   String baseFormTemplate = baseFormMap.get(testSetData.getCompId());
                   log.info("Process TSS, CandidateId = {}, TSS = {}, baseFormTemplate = {}", getCandidateManager().getProcessData().getCandidateId(), testSetData.getCompId(), baseFormTemplate);
                   // A test set with no template in the map is marked unregistered, and the method
                   // returns true at once, skipping compCompleted.
                   if (baseFormTemplate == null) {
                       log.info("TSS Build Component: skip non-registered TSS = {}, ", testSetData.getCompId());
                       testSetData.setRegistered(false);
                       return true;
                   }
                   testSetData.setRegistered(true);
                   List<TestData> matchedTSTList = new ArrayList<TestData>();
                   // Collects every TestData child whose base form template equals the mapped one;
                   // children of other types are ignored.
                   for (CompDataBase compData: testSetData.getCompList()) {
                       log.info("Process component = {}, TSS = {}", compData.getCompId(), testSetData.getCompId());
                       if (compData instanceof TestData 
                               && ((TestData)compData).getBaseFormTemplate().equals(baseFormTemplate)) {
                           log.info("TST = {} is matched with baseFormTemplate = {}", compData.getCompId(), baseFormTemplate);
                           matchedTSTList.add((TestData)compData);
                       }
                   }
                   // With no match, the algorithm chooses from its unchanged child list.
                   if (matchedTSTList.isEmpty()) {
                       currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);
                       log.info("TSS Component: unable to find TST with base form template = {}", baseFormTemplate);
                   } else if (matchedTSTList.size() == 1) {
                       TestData testData = matchedTSTList.get(0);
                       CompDataBase[] compList = {testData};
                       // Narrowing the algorithm's list to the one TST makes getNextComp return
                       // exactly that test.
                       thisComp.getAlgorithm().setCompList(compList);
                       currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);  
                       log.info("TSS Component: matched TST size = 1, selected TST with base form template = {}", baseFormTemplate);
                   } else {
                       // With several matches, each ADA code adds the first matching TST that
                       // carries the attribute "ADA"+code. For example, codes [X,Y] that both hit
                       // the same TST add it twice, which doubles its weight in the random pick
                       // below.
                       List<String> adaCodeList = getCandidateManager().getADAProcess().getAllADACode();
                       log.info("ADA code = {}",adaCodeList );
                       List<TestData> tstList = new ArrayList<TestData>();
                       for (String adaCode: adaCodeList) {
                           for (TestData testData: matchedTSTList) {
                               log.info("TST attribute = {} - {}, adaCode = {}", testData.getCompId(), testData.getAttributeString(), adaCode);
                               if (testData.isContainAttribute("ADA"+adaCode)) {
                                   log.info("TSS Component: matched TST {} - {} with ADA code = {}", testData.getCompId(), testData.getAttributeString(), adaCode);
                                   tstList.add(testData);
                                   break;
                               }
                           }                           
                       }
                       TestData testData;
                       if (tstList.isEmpty()) {
                           // no ADA match: fall back to the first TST without attributes
                           log.info("Matched TST list is empty");
                           // Picks the first matched TST whose attribute array is null or empty.
                           for (TestData compData: matchedTSTList) {
                               if (compData.getAttribute() == null || compData.getAttribute().length == 0) {
                                   testData = compData;
                                   CompDataBase[] compList = {testData};
                                   thisComp.getAlgorithm().setCompList(compList);
                                   currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);
                                   log.info("TSS Component: selected TST {} (no attribute) with base form template = {}",testData.getCompId(), baseFormTemplate);
                                   break;
                               }
                           }
                       } else {
                           // Uniform pick over the ADA-matched list.
                           Random rnd = new Random();
                           int index = rnd.nextInt(tstList.size());
                           String tst = "[";
                           for(TestData data: tstList) {
                               tst += data.getCompId()+",";
                           }
                           // Drops the trailing comma and closes the bracket: ids A and B give
                           // "[A,B," and then "[A,B]". The list is non-empty here, so at least one
                           // comma exists.
                           tst = tst.substring(0, tst.length()-1)+"]";
                           log.info("TSS Component: TST = {}, random index = {}", tst, index);
                           testData = tstList.get(index);
                           CompDataBase[] compList = {testData};
                           thisComp.getAlgorithm().setCompList(compList);
                           currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);
                           log.info("TSS Component: selected TST {} - {} with base form template = {}", testData.getCompId(), testData.getAttributeString(), baseFormTemplate);
                       }
                   }
               } else {
                   if (thisComp instanceof TestSetData) {
                       TestSetData testSetData = (TestSetData)thisComp;
                       testSetData.setRegistered(true);
                   }
                   currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);
               }
                isCurrSelectedCompExist = false;
            }
            
            // Loops until the algorithm runs out of children or returns a child already marked
            // built, so a resumed build does not rebuild finished children.
            while (currSelectedComp != null 
                    && !currSelectedComp.isTestStateSubcompBuilt()) {
                // Screens go in just before the session's first GIS child. A GIS child marked as
                // ADA or accessibility triggers them only when the server execution mode isn't 7
                // and the candidate isn't an ADA candidate. Any other GIS child always triggers
                // them.
                if (!isProgramSpecificScreen && thisComp instanceof SessionData) {
                    if (currSelectedComp instanceof GisData) {
                        GisData gisData = (GisData)currSelectedComp;
                        if (gisData.isContainAttribute("ADAGIS") 
                                || gisData.isContainAttribute("ACCGIS")
                                || gisData.isContainString("ADA")) {
                            if (getProcessData().getServerExecutionMode() != 7
                                    && !getCandidateManager().getADAProcess().isADACandidate()) {
                                buildProgramSpecificScreen(testState);
                                buildProgramSpecificDemographicScreen(testState);
                                isProgramSpecificScreen = true;
                            }
                        } else {
                            buildProgramSpecificScreen(testState);
                            buildProgramSpecificDemographicScreen(testState);
                            isProgramSpecificScreen = true;
                        } 
                    }
                }
                if (!isCurrSelectedCompExist) {
                    // Leaf children get a fresh index from the shared process counter and are
                    // registered in this node's instruction map under that index. The parent then
                    // records this node under the same index, so the index resolves down the tree.
                    if (currSelectedComp instanceof LeafCompDataBase) {
                        int compIndex = getProcessData().getNextCompIndex();
                        currSelectedComp.setCompIndex(compIndex);
                        thisComp.getInstCompMap().put(compIndex,
                                                      currSelectedComp);

                        if (getParentComp() != null) {
                            ((NodeCompBuilderIF) getParentComp())
                                    .setInstCompMap(compIndex, thisComp);
                        }
                    }

                    // The builder class name comes from the child's component data with the
                    // "BUILDER" qualifier. The loaded class must extend CompBuilderBase, or the
                    // cast fails.
                    currentChildComp = (CompBuilderBase) ServerUtility
                            .loadClass(ServerUtility.getCompClassName(
                                                                              currSelectedComp,
                                                                              "BUILDER"));
                    currentChildComp.compInitialization(this,
                                                        getCandidateManager(),
                                                        currSelectedComp);
                } else {
                    // The resumed child keeps the builder already held in currentChildComp; only
                    // this first pass of the loop skips loading.
                    isCurrSelectedCompExist = false;
                }

                // A failing child stops the whole build at once: false propagates up, the child is
                // not marked built, compCompleted is not called, and currentChildComp stays set.
                if (!currentChildComp.buildTestState(testState, cacheList,
                        itemParamList)) {
                    return false;
                }
                // Marking the child built is what ends the loop when getNextComp hands it back
                // again.
                currSelectedComp.setTestStateSubcompBuilt(true);
                
                if (thisComp instanceof TestSetData && !baseFormMap.isEmpty()
                        && (getProcessData().getPackageAdminData().getPreBuiltObjectMode().equals("INFO")
                                || getProcessData().getPackageAdminData().getPkgStructure().equals("MST")
                                || getCandidateManager().getADAProcess().isADACandidate()))  {
                        // On the base-form path only the single selected TST is built, so the loop
                        // ends after it.
                        currSelectedComp = null;
                } else {
                    currSelectedComp = thisComp.getAlgorithm().getNextComp(inst);
                }
                log.debug("thisComp = {}, nextComp = {}", 
                        thisComp.getCompId(),
                        currSelectedComp == null? null: currSelectedComp.getCompId()
                        );
            }
        }
        // Runs only after every child is built; the child reference is then cleared for the next
        // run.
        compCompleted();
        currentChildComp = null;
        return true;
    }

    /**
     * Adds the policy screens only when the package supports program screens. The screen data
     * comes from the program-screen cache keyed by the program system code, and one comp index is
     * reserved. The extra registration data must be ClepExtraRegData; the military flag is whether
     * it holds military info. The display instruction is queued before the server callback that
     * accepts the policy.
     */
    private void buildProgramSpecificScreen(TestStateExtension testState) {
        if (getProcessData().getPackageAdminData().isProgramScreenSupported()) {
            String programCode = getProcessData().getPackageAdminData().getProgramSystemCode();
            ProgramSpecificScreenData data = ProgramSpecificScreenCache.getInstance().getScreenData(programCode);
            int index = getProcessData().getNextCompIndex();
            ClepExtraRegData clepExtraRegData = (ClepExtraRegData)getCandidateManager().getRegistrationProcess().getExtraRegistrationData();
            DisplayClepPolicyScreens inst = new DisplayClepPolicyScreens(
                    data.getScreens(), getCandidateManager().getADAProcess().isADACandidate(),
                    clepExtraRegData.getMilitaryInfo() != null,
                    index);
            testState.addInstruction(inst, false);
            testState.addInstruction(new ServerCallback(new AcceptCLEPPolicy()), false);
        }
    }

    /**
     * Reads the Properties object stored in system properties under "ibt.client.properties" and
     * checks the comma-separated program code list. It returns true when the package id starts
     * with any non-blank code: for list "AB,CD", package "CD123" matches. A missing list gives
     * false.
     */
    private boolean isDemographicScreenSupported(String pkgId) {
        Properties clientProperties = (Properties) System.getProperties()
        .get("ibt.client.properties");
        String programList = (String)clientProperties.get("ibt.delivery.server.screen.demographic.programCode");
        if (programList != null) {
            String[] programCodes = StringHelper.getArray(programList, ",");
            for (int i = 0; i < programCodes.length; i++) {
                if (!StringUtils.isBlank(programCodes[i]) && pkgId.startsWith(programCodes[i])) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Each field defaults to shown. A native-language or birth-country entry in the ATS extra
     * parameters, written "key,value" and separated by ';', hides that field only when it carries
     * a value. For example, "NativeLanguageCode,en;CountryOfBirth," hides native language but
     * keeps birth country, because split drops the trailing empty value and leaves length 1.
     */
    private void buildProgramSpecificDemographicScreen(TestStateExtension testState) {
        if (isDemographicScreenSupported(getProcessData().getPackageAdminData().getPkgId())) {
            int index = getProcessData().getNextCompIndex();
            ExtraRegData extraRegData = getCandidateManager().getRegistrationProcess().getExtraRegistrationData();
            boolean displayNativeLanguage = true;
            boolean displayBirthCountry = true;
            
            if (extraRegData != null 
                    && extraRegData instanceof ATSExtraRegData 
                    && ((ATSExtraRegData)extraRegData).getExtraParameters() != null) {
                String extraParams = ((ATSExtraRegData)extraRegData).getExtraParameters();
                String[] extraParamsArr = extraParams.split(";");
                for (int i = 0; i < extraParamsArr.length; i++){
                    if (extraParamsArr[i].startsWith("NativeLanguageCode") ||
                            extraParamsArr[i].startsWith("CountryOfBirth")) {
                        String[] keyValue = extraParamsArr[i].split(",");
                        if (keyValue.length <= 1) {
                            continue;
                        }
                        if (keyValue[0].trim().equals("NativeLanguageCode")) {
                            displayNativeLanguage = false;
                        } else if (keyValue[0].trim().equals("CountryOfBirth")) {
                            displayBirthCountry = false;
                        }
                    }
                }
            }
            
            // Field order comes from the configured list, with a default of four fields when the
            // property is absent.
            Properties clientProperties = (Properties) System.getProperties()
            .get("ibt.client.properties");
            String fields = clientProperties.getProperty("ibt.delivery.server.screen.demographic.fields", "NativeLanguageCode,CountryOfBirth,TestReason25,StudyCountry24");
            String[] fieldsArr = fields.split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fieldsArr.length; i++) {
                if (fieldsArr[i].equals("NativeLanguageCode") 
                        && !displayNativeLanguage) {
                    continue;
                }
                if (fieldsArr[i].equals("CountryOfBirth") 
                        && !displayBirthCountry) {
                    continue;
                }
                sb.append(fieldsArr[i]).append(",");
            }
            // Removes the trailing comma. With the default list and native language hidden, the
            // result is "CountryOfBirth,TestReason25,StudyCountry24".
            sb.deleteCharAt(sb.length()-1);
            String newFields = sb.toString();
            
            DisplayDemographicScreen inst = new DisplayDemographicScreen(
                    index, displayNativeLanguage, displayBirthCountry, newFields);
            testState.addInstruction(inst, false);
            // The screen and the server callback get the same filtered field list, so the stored
            // response matches what was displayed.
            testState.addInstruction(new ServerCallback(new SetDemographicResponse(newFields)), false);
        }
    }
    
    /**
     * Records a dependency for compId in cacheList, tagged with item, instance and section. A null
     * id is silently ignored, while a blank id throws CandidateProcessException naming the
     * container. Dependency lookup failures are logged and rethrown as CandidateProcessException.
     */
    public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList, String compId, String excludeCompId, 
            int itemIndex, int instIndex, int sectionNum) {
        if (compId == null) {
            return;
        }
        if (compId.trim().length() == 0) {
            String containerCompId = "null";
            if (getCompData() != null) {
                containerCompId = getCompData().getCompId();
            }
            log.info("addComponentToCache(): Component Id = null; container Id = {}",
                      containerCompId);
            throw new CandidateProcessException("addComponentToCache(): Component Id = null; container Id = " + containerCompId);
        }

        DependencyData dependencyData;
        try {
            dependencyData = getCandidateManager()
                    .getCacheAccess().getDependencyData(getCompData().getPkgId(),
                                                        compId);
        } catch (Exception e) {
            log.error("addComponentToCache()", e);
            throw new CandidateProcessException("addComponentToCache()", e);
        }
        
        // excludeCompId removes that display entry from the looked-up dependency before it is
        // stored.
        if (excludeCompId != null) {
            dependencyData.removeDisplayData(excludeCompId);
        }
            
        dependencyData.setItemIndex(itemIndex);
        dependencyData.setInstIndex(instIndex);
        dependencyData.setSectionNum(sectionNum);


        // Each compId keeps one CacheCompData per section. An existing entry for the same section
        // gets another item/instance index, and a new section appends a new entry. For example,
        // ids already cached for section 1 and then added for section 2 give two entries. When the
        // loop runs to the end, i equals the size, which means no entry for this section exists.
        if (cacheList.get(compId) != null) {
            int i;
            ArrayList<CacheCompData> dataList = cacheList
                    .get(compId);
            for (i = 0; i < dataList.size(); i++) {
                CacheCompData data = dataList.get(i);
                if (data.getSectionNum() == sectionNum) {
                    data.addCacheIndex(itemIndex, instIndex);
                    break;
                }
            }
            if (i >= dataList.size()) {
                dataList.add(new CacheCompData(dependencyData));
            }
        } else {
            ArrayList<CacheCompData> dataList = new ArrayList<CacheCompData>();
            dataList.add(new CacheCompData(dependencyData));
            cacheList.put(compId, dataList);
        }
    }


    public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList, String compId, 
            int itemIndex, int instIndex, int sectionNum) {
        addComponentToCache(cacheList, compId, null, itemIndex, instIndex, sectionNum);
    }
    
    /**
     * Caches all four icon ids of a button; null ones are skipped by the id overload.
     */
    public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList, 
            ButtonAttributes button, int itemIndex, int instIndex, int sectionNum) {
        addComponentToCache(cacheList, button.getIconID(), itemIndex, instIndex, sectionNum);
        addComponentToCache(cacheList, button.getIconIDGray(), itemIndex, instIndex, sectionNum);
        addComponentToCache(cacheList, button.getIconIDOver(), itemIndex, instIndex, sectionNum);
        addComponentToCache(cacheList, button.getIconIDPressed(), itemIndex, instIndex, sectionNum);
    }
  
    
    /**
     * Each element must be a ButtonAttributes or a String; anything else fails the String cast. A
     * null array does nothing.
     */
    public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList, 
                                Object[] objectList, int itemIndex, int instIndex, int sectionNum) {
        if (objectList != null) {
            for (Object anObject : objectList) {
                if (anObject instanceof ButtonAttributes) {
                    addComponentToCache(cacheList, (ButtonAttributes) anObject,
                            itemIndex, instIndex, sectionNum);
                } else {
                    addComponentToCache(cacheList, (String) anObject,
                            itemIndex, instIndex, sectionNum);
                }
            }
        }
    }
    

    public void addComponentToCache(HashMap<String, ArrayList<CacheCompData>> cacheList, 
                                List<Object> objectList, int itemIndex, int instIndex, int sectionNum) {
        // Converts the list to an array and reuses the array overload; a null or empty list does
        // nothing.
        if (objectList != null && objectList.size() > 0) {
            Object[] dataList = new Object[objectList.size()];
            objectList.toArray(dataList);
            addComponentToCache(cacheList, dataList, itemIndex, instIndex, sectionNum);
        }
    }


    /**
     * Returns every wrapper whose test state matches the given component path, or null rather than
     * an empty array when none match.
     */
    protected TestStateWrapper[] getTestStateWrapper(HashMap<Integer, TestStateWrapper> tsoList, ArrayList<String> compIdPath) {
        ArrayList<TestStateWrapper> list = new ArrayList<TestStateWrapper>();
        TestStateWrapper tsoWrapper;

        for (Iterator<TestStateWrapper> it = tsoList.values().iterator(); it.hasNext();) {
            tsoWrapper = it.next();

            if (tsoWrapper.isTestState(compIdPath)) {
                list.add(tsoWrapper);
            }
        }

        TestStateWrapper[] tsoWrapperList = null;

        if (list.size() > 0) {
            tsoWrapperList = new TestStateWrapper[list.size()];
            list.toArray(tsoWrapperList);
        }

        return (tsoWrapperList);
    }


    /**
     * Lists ids from this component, when asked, up through each ancestor to the root. For
     * example, an item inside a section inside a test gives [item, section, test].
     */
    public ArrayList<String> getCompIdPath(boolean isIncludeCurrComp) {
        ArrayList<String> compIdList = new ArrayList<String>();

        if (isIncludeCurrComp) {
            compIdList.add(getCompData().getCompId());
        }

        for (CompIF parent = getParentComp(); parent != null; 
                parent = parent.getParentComp()) {
            compIdList.add(parent.getCompData().getCompId());
        }

        return compIdList;
    }

    /**
     * The returned instructions run in order: switch to the empty admin-override group, optionally
     * apply the ADA break tool, then start the timer. The timer's timeout instructions undo this
     * on expiry: they restore the package override group and re-apply the ADA tool with true, then
     * cancel the timer and move on to the next item.
     */
    protected ArrayList<ClientInstruction> buildTimerInstruction(int timeLimit, String timerId, int timerType) {
        ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
        instList.add(new SetAOGroupInCurrentItem(getProcessData()
                .getEmptyAdminOverrideIndex()));
        if (getCandidateManager().getADAProcess() != null
                && getCandidateManager().getADAProcess().isAdaBreak()) {
            instList.add(getCandidateManager().getADAProcess().makeADATool(false));
        }

        ArrayList<ClientInstruction> timeoutInstList = new ArrayList<ClientInstruction>();
        timeoutInstList.add(new SetAOGroupInCurrentItem(getProcessData()
                .getPackageAdminOverrideIndex()));
        if (getCandidateManager().getADAProcess() != null
                && getCandidateManager().getADAProcess().isAdaBreak()) {
            timeoutInstList.add(getCandidateManager().getADAProcess().makeADATool(true));
        }
        timeoutInstList.add(new CancelTimer(timerId));
        timeoutInstList.add(new MoveToNextItemWait());
        ClientInstruction[] timeoutInst = new ClientInstruction[timeoutInstList
                .size()];
        timeoutInstList.toArray(timeoutInst);

        ClientTimerData timer = new ClientTimerData(timerId,
                timerType, timeLimit,
                timeoutInst);

        // The timer is neither shown initially nor displayed, and gets a save-recovery interval of
        // -1.
        timer.setTimeInitialyDisplayable(false);
        timer.setTimerDisplayed(false);
        timer.setSaveRecoveryInterval(-1);
        instList.add(new StartTimer(timer));
        return instList;
    }

    /**
     * Same restore sequence as the timeout path in buildTimerInstruction, without the move to the
     * next item, for ending the timer early.
     */
    protected ArrayList<ClientInstruction> buildCancelTimerInstruction(
            String timerId) {
        ArrayList<ClientInstruction> instList = new ArrayList<ClientInstruction>();
        instList.add(new SetAOGroupInCurrentItem(getProcessData()
                .getPackageAdminOverrideIndex()));
        if (getCandidateManager().getADAProcess() != null
                && getCandidateManager().getADAProcess().isAdaBreak()) {
            instList.add(getCandidateManager().getADAProcess().makeADATool(true));
        }
        instList.add(new CancelTimer(timerId));
        return instList;
    }
}

/*
 * Parses XML strings with JAXB into a QuestestinteropType tree and copies the parts it needs into
 * an AdminControlDef supplied by the caller. loadTestData builds assembler unit groups (AUG) and
 * their assembler units (AU). loadDeliveryTemplate builds delivery templates with their blocks,
 * steps and selection rules. loadAdminControlDef builds time-ranged cells with weighted AUG, AU
 * and template lists, plus friend/enemy rules. When suppressing, the admin control load looks up
 * each kept AUG in the acd by id, so the test data that adds those groups is expected to be in the
 * same acd first.
 */
package org.synorel.mst.cache;

import java.io.Serializable;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.synorel.mst.cache.ibisschema.AdminType;
import org.synorel.mst.cache.ibisschema.AdmincontroldefinitionType;
import org.synorel.mst.cache.ibisschema.AndSelectionType;
import org.synorel.mst.cache.ibisschema.AssessConfigType;
import org.synorel.mst.cache.ibisschema.AssessmentExtensionType;
import org.synorel.mst.cache.ibisschema.AssessmentType;
import org.synorel.mst.cache.ibisschema.ClassificationsType;
import org.synorel.mst.cache.ibisschema.DeliveryScriptType;
import org.synorel.mst.cache.ibisschema.DeliverygroupType;
import org.synorel.mst.cache.ibisschema.DeliverytemplateType;
import org.synorel.mst.cache.ibisschema.ExtensionSectionResultType;
import org.synorel.mst.cache.ibisschema.GenericIdentifierType;
import org.synorel.mst.cache.ibisschema.OrSelectionType;
import org.synorel.mst.cache.ibisschema.QtimetadataType;
import org.synorel.mst.cache.ibisschema.QtimetadatafieldType;
import org.synorel.mst.cache.ibisschema.QuestestinteropType;
import org.synorel.mst.cache.ibisschema.RelativedayType;
import org.synorel.mst.cache.ibisschema.SectionConfigType;
import org.synorel.mst.cache.ibisschema.SectionType;
import org.synorel.mst.cache.ibisschema.SelectionMetadataType;
import org.synorel.mst.cache.ibisschema.SelectionOrderingType;
import org.synorel.mst.cache.ibisschema.SelectionType;
import org.synorel.mst.cache.ibisschema.StepConfigType;
import org.synorel.mst.exception.AdminLoadDataException;
import org.synorel.mst.exception.FriendEnemyException;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data loader loads xml and initials Data classes
 * 
 */
public class AdminCacheLoader implements Serializable {

	private static final Logger Log = LoggerFactory.getLogger(AdminCacheLoader.class);

	/**
	 * Private so that instances come only from getInstance.
	 */
	private AdminCacheLoader() {		
	}

	private static AdminCacheLoader cacheLoader = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the loader
	 * keeps no per-call fields, so all callers share it.
	 */
	public static AdminCacheLoader getInstance() {
		if (cacheLoader == null) {
			cacheLoader = new AdminCacheLoader();
		}
		return cacheLoader;
	}

	/**
	 * These labels are matched case-insensitively against classification ids in loadTestData and
	 * against metadata names in parseOrAnd.
	 */
	private static final String MEASURE = "Test Measure";

	private static final String TYPE = "Test Measure Type";

	private static final String ROLE = "Research Usage";

	private static final String STAGE = "Stage";

	/**
	 * CLASS is read for AUs and selection rules only; AUG classifications with this id are
	 * ignored.
	 */
	private static final String CLASS = "Class";

	private static final long serialVersionUID = -1734274771079971245L;

	/**
	 * Sets ACD Admin data
	 * 
	 * @param acd
	 * @param xml
	 * @param isSuppress
	 *             skips entries with weight 0 and clears equally weighted AU lists
	 * @throws AdminLoadDataException
	 *             Sets ADC data into the acd
	 */
	public void loadAdminControlDef(AdminControlDef acd, String xml, boolean isSuppress) throws AdminLoadDataException {

		// These counters are local to one call and feed only the summary log lines at the end.
		int augWeight0 = 0;
		int augWeightNot0 = 0;
		int auWeight0 = 0;
		int auEqualW = 0;
		int dtWeight0 = 0;
		
		QuestestinteropType acdData = initial(xml);

		List<GenericIdentifierType> genIdList = acdData.getContext().getGenericIdentifier();
		// If several identifiers are labelled ACDCode, the last one in the list wins.
		for (GenericIdentifierType genId : genIdList) {
			if (genId.getTypeLabel().getValue().equalsIgnoreCase("ACDCode")) {
				acd.setACDId(genId.getIdentifierString());
			}
		}

		List<AdminType> adminList = acdData.getAdmin();
		for (AdminType admin : adminList) {
			List<QtimetadataType> paramList = admin.getQtimetadata();
			for (QtimetadataType param : paramList) {
				List<QtimetadatafieldType> paramDataList = param.getQtimetadatafield();
				for (QtimetadatafieldType paramData : paramDataList) {
					String value = paramData.getFieldentry();
					if (paramData.getFieldlabel().equalsIgnoreCase("Name")) {
						acd.setACDName(value);
					} else if (paramData.getFieldlabel().equalsIgnoreCase("Description")) {
						acd.setACDDesc(value);
					} else if (paramData.getFieldlabel().equalsIgnoreCase("StartDate")) {
						// The entry is expected as yyyy-mm-dd hh:mm:ss; appending ".0" supplies
						// the fractional second, and Timestamp.valueOf throws
						// IllegalArgumentException on any other layout.
						long start = MSTUtilities.convertToGMTTimestamp(Timestamp.valueOf(value + ".0").getTime());
						acd.setStartDate(start);
					} else if (paramData.getFieldlabel().equalsIgnoreCase("EndDate")) {
						long end = MSTUtilities.convertToGMTTimestamp(Timestamp.valueOf(value + ".0").getTime());
						acd.setEndDate(end);
					}
				}
			}
			// This runs once for each admin that has qtimetadata blocks, after all of them are
			// read.
			if (!paramList.isEmpty() && acd.getEndDate() <= acd.getStartDate()) {
				// The test is <=, so equal start and end dates are rejected too.
				throw new AdminLoadDataException("ACD admin end date must be greater than start date. Start = "
						+ new Timestamp(acd.getStartDate()) + "; End = " + new Timestamp(acd.getEndDate()));
			}
			AdmincontroldefinitionType acdType = admin.getAdmincontroldefinition();

			List<RelativedayType> acdCellList = acdType.getRelativeday();
			for (RelativedayType acdCellType : acdCellList) {
				List<DeliverygroupType> delGroupList = acdCellType.getDeliverygroup();
				for (DeliverygroupType delGroup : delGroupList) {
					// One cell is created for each delivery group of each relative day, and it
					// copies the admin code and package id already set on the acd.
					AdminControlDefCell acdCell = new AdminControlDefCell();
					acdCell.setAdminCode(acd.getAdminCode());
					acdCell.setPkgId(acd.getPkgId());
					// calculate AdminControlDefCell timerange for the cell
					Timestamp startDate = MSTUtilities.convertTimestamp(acdCellType.getDate());
					AdminControlDefCell.TimeRange timeRange = new AdminControlDefCell.TimeRange();
					timeRange.setStartTime(startDate);
					if (acdCellType.getEnddate() == null) {
						// With no end date the cell covers one day, and its end is kept inclusive
						// by taking one millisecond off the next day's start: start +
						// ONE_DAY_MILLISECOND - 1.
						timeRange.setEndTime((startDate.getTime() + MSTUtilities.ONE_DAY_MILLISECOND - 1));
					} else {
						Timestamp endDate = MSTUtilities.convertTimestamp(acdCellType.getEnddate());
						// An explicit end date is treated as exclusive, so one millisecond is
						// subtracted to make the stored end inclusive.
						timeRange.setEndTime(endDate.getTime() - 1l);
					}
					// Because the end was already reduced by 1 ms, an end date equal to the start
					// gives end = start - 1 and fails here; the end date must be at least 2 ms
					// after the start.
					if (timeRange.getEndTime().getTime() <= timeRange.getStartTime().getTime()) {
						throw new AdminLoadDataException(
								"ACD cell end date must be greater than start date. Start = "
										+ timeRange.getStartTime() + "; End = " + timeRange.getEndTime());
					}
					acdCell.setTimeRange(timeRange);
					acdCell.setConstraint(delGroup.getTitle());
					// get data from AUG
					List<AssessmentType> assesTypeList = delGroup.getAssessment();
					for (AssessmentType assesType : assesTypeList) {
						// augw stays null for non-AUG assessments and for suppressed AUGs, so
						// their AU sections are skipped below.
						AssemblerUnitGroupWeighted augw = null;						
						if (assesType.getTitle().equalsIgnoreCase("AUG")) {
							double w = Double.parseDouble(assesType.getWeight());
							// The entry is kept if its weight is positive, or always when not
							// suppressing; with suppression on, zero and negative weights are
							// dropped and counted as weight 0.
							if (w > 0 || isSuppress == false) {
								augw = new AssemblerUnitGroupWeighted();
								augw.setAUGId(assesType.getIdent());
								augw.setWeight(Double.parseDouble(assesType.getWeight()));
								acdCell.addAssemblerUnitGroupWeighted(augw);
								augWeightNot0++;
							} else {
								augWeight0++;								
							}
						}
						if (augw != null) {
							// This raw list mixes section references and sections; only
							// SectionType entries titled AU are read.
							List auTypeList = assesType.getSectionrefOrSection();
							for (Object obj : auTypeList) {
								if (obj instanceof SectionType) {
									SectionType secType = (SectionType) obj;
									if (secType.getTitle().equalsIgnoreCase("AU")) {
										double w = Double.parseDouble(secType.getWeight());
										if (w > 0 || isSuppress == false) {	
											AssemblerUnitWeighted auw = new AssemblerUnitWeighted(secType.getIdent());
											auw.setWeight(w);
											augw.addAU(auw);
										} else {
											auWeight0++;
										}
									}
								}
							}
							// When suppressing, an AUG whose kept AUs all share one weight and
							// match the AUG's full AU list has its weighted AU list emptied and is
							// counted in auEqualW.
							if (isSuppress) {
								List<AssemblerUnitWeighted> auList = augw.getAUList();
								if (auList.size() > 0) {
									boolean isEqualWeighted = false;
									AssemblerUnitWeighted auw1 = auList.get(0);
									// Trace: weights [2,2,2] give true and [2,3] gives false at
									// the first pair; with one AU the loop never runs, so the flag
									// stays false and the size check below covers that case.
									for (int i = 1; i < auList.size(); i++) {
										AssemblerUnitWeighted auw2 = auList.get(i);
										isEqualWeighted = (auw1.getWeight() == auw2.getWeight());
										if (!isEqualWeighted) {
											break;
										}
										auw1 = auw2;
									}
									if (isEqualWeighted || augw.getAUList().size() == 1) {
										// The group is looked up by id in the acd, which
										// loadTestData fills; its AU list is compared by id only.
										AssemblerUnitGroup aug = acd.getAssemblerUnitGroup(augw.getAUGId());
										if (isSameAUList(aug.getAUList(), auList)) {
											augw.getAUList().clear();
											auEqualW++;
										}
									}
								}
							}
						}
					}
					// get data from Delivery templates
					List<DeliverytemplateType> delTempList = delGroup.getDeliverytemplate();
					// Template weights follow the same keep-or-suppress rule as AUG and AU
					// weights.
					for (DeliverytemplateType delTempType : delTempList) {
						double w = Double.parseDouble(delTempType.getWeight());
						if (w > 0 || isSuppress == false) {		
							DeliveryTemplateWeighted delTemp = new DeliveryTemplateWeighted();
							delTemp.setDeliveryTemplateId(delTempType.getIdent());
							delTemp.setWeight(w);
							acdCell.addDeliveryTemplate(delTemp);
						} else {
							dtWeight0++;
						}
					}
					//add AdminControlDefCell into the ACD
					acd.addAdminControlDefCell(acdCell);
				}
			}
			// get data from AUG friend/enemy rules
			List<AssessmentType> assTypeList = acdType.getAssessment();
			// Friend/enemy rules come from the admin control definition's own assessments, not
			// from the delivery groups. AUG pairs are built with 1 and plain ids, and AU pairs
			// with 2 and ids joined as augId.auId.
			for (AssessmentType assType : assTypeList) {
				if (assType.getTitle().equalsIgnoreCase("AUG")) {
					String augId = assType.getIdent();
					if (assType.getFriends() != null) {
						List<AssessmentType> friendList = assType.getFriends().getAssessment();
						for (AssessmentType friend : friendList) {
							if (friend.getTitle().equalsIgnoreCase("AUG")) {
								// A false flag marks a friend rule and true marks an enemy rule;
								// any FriendEnemyException from addRule is rethrown with its
								// message only.
								FriendEnemyData friendData = new FriendEnemyData(1, false);
								friendData.setSourceId(augId);
								friendData.setTargetId(friend.getIdent());
								try {
									acd.getFriendEnemyRule().addRule(friendData);
								} catch (FriendEnemyException e) {
									throw new AdminLoadDataException(e.getMessage());
								}
							}
						}
					}
					if (assType.getEnemies() != null) {
						List<AssessmentType> enemyList = assType.getEnemies().getAssessment();
						for (AssessmentType enemy : enemyList) {
							if (enemy.getTitle().equalsIgnoreCase("AUG")) {
								FriendEnemyData enemyData = new FriendEnemyData(1, true);
								enemyData.setSourceId(augId);
								enemyData.setTargetId(enemy.getIdent());
								try {
									acd.getFriendEnemyRule().addRule(enemyData);
								} catch (FriendEnemyException e) {
									throw new AdminLoadDataException(e.getMessage());
								}
							}
						}						
					}
					
					List<Object> list = assType.getSectionrefOrSection();
					for (Object obj : list) {
						if (obj instanceof SectionType) {
							SectionType secType = (SectionType) obj;
							if (secType.getTitle().equalsIgnoreCase("AU")) {

								String auId = secType.getIdent();

								if (secType.getFriends() != null) {
									List<AssessmentType> auFriendList = secType.getFriends().getAssessment();
									for (AssessmentType friend : auFriendList) {
										// Each AU under the friend AUG pairs with the source AU;
										// for example, AUG G1 with AU A and friend AUG G2 with AU
										// B gives source "G1.A" and target "G2.B".
										String targetAUGId = friend.getIdent();
										List<Object> list1 = friend.getSectionrefOrSection();
										for (Object obj1 : list1) {
											// Only SectionType entries under a friend or enemy AUG
											// are used; section references are skipped.
											if (!(obj1 instanceof SectionType)) {
												continue;
											}
											SectionType secType1 = (SectionType) obj1;
											if (secType1.getTitle().equalsIgnoreCase("AU")) {
												FriendEnemyData friendData = new FriendEnemyData(2, false);
												friendData.setSourceId(augId + "." + auId);
												friendData.setTargetId(targetAUGId + "." + secType1.getIdent());
												try {
													acd.getFriendEnemyRule().addRule(friendData);
												} catch (FriendEnemyException e) {
													throw new AdminLoadDataException(e.getMessage());
												}
											}
										}
									}
								}

								if (secType.getEnemies() != null) {
									List<AssessmentType> auEnemyList = secType.getEnemies().getAssessment();
									for (AssessmentType enemy : auEnemyList) {
										String targetAUGId = enemy.getIdent();
										List<Object> list1 = enemy.getSectionrefOrSection();
										for (Object obj1 : list1) {
											if (!(obj1 instanceof SectionType)) {
												continue;
											}
											SectionType secType1 = (SectionType) obj1;
											if (secType1.getTitle().equalsIgnoreCase("AU")) {
												// This is built with true, as for AUG enemies, so it
												// is added as an enemy rule despite the variable
												// name.
												FriendEnemyData friendData = new FriendEnemyData(2, true);
												friendData.setSourceId(augId + "." + auId);
												friendData.setTargetId(targetAUGId + "." + secType1.getIdent());
												try {
													acd.getFriendEnemyRule().addRule(friendData);
												} catch (FriendEnemyException e) {
													throw new AdminLoadDataException(e.getMessage());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// These totals cover every admin and cell read in this call.
		Log.info("AUG with weight 0 = {}", augWeight0);
		Log.info("AUG with weight not 0 = {}", augWeightNot0);
		Log.info("AU with weight 0 = {}", auWeight0);
		Log.info("AU equally weighted in AUG = {}", auEqualW);
		Log.info("DT with weight 0 = {}",dtWeight0);
		Log.info("Completed loading ACD XML");
	}
	
	/**
	 * Compares two lists by AU id only, ignoring weights. A size mismatch returns false before
	 * sorting; otherwise both lists are sorted in place by id, which reorders the acd's AUG list
	 * and the weighted list. For example, [B,A] against [A,B] gives true, and [A,A] against [A,B]
	 * gives false.
	 */
	private boolean isSameAUList(List<AssemblerUnit> auList, List<AssemblerUnitWeighted> auwList) {
		if (auList.size() != auwList.size()) {
			return false;
		}
		Collections.sort(auList, new Comparator<AssemblerUnit>() {
			@Override
			public int compare(AssemblerUnit au1, AssemblerUnit au2) {
				return au1.getAUId().compareTo(au2.getAUId());
			}});
		Collections.sort(auwList, new Comparator<AssemblerUnitWeighted>() {
			@Override
			public int compare(AssemblerUnitWeighted au1, AssemblerUnitWeighted au2) {
				return au1.getAUId().compareTo(au2.getAUId());
			}});
		for (int i=0; i<auList.size(); i++) {
			if (!auList.get(i).getAUId().equals(auwList.get(i).getAUId())) {
				return false;
			}
		}
		return true;
	}
	
	
	

	/**
	 *  Sets the deliveryTemplate data to the ACD
	 * @param acd
	 * @param xmls
	 */
	public void loadDeliveryTemplate(AdminControlDef acd,String[] xmls) throws AdminLoadDataException {		
		// Templates are parsed and added one at a time in array order; if one fails, the earlier
		// ones stay in the acd.
		for (String xml : xmls) {			
			loadDeliveryTemplate(acd,xml);
		}

		Log.info("Completed loading delivery template XML");
	}

	/*
	 * Sets delivery template data to the ACD object
	 */
	public void loadDeliveryTemplate(AdminControlDef acd,String xml) throws AdminLoadDataException {	
		QuestestinteropType quespType = initial(xml);

		// The template is added to the acd before its content is read, so a later parse failure
		// leaves it partly filled.
		DeliveryTemplate delTemp = new DeliveryTemplate();
		DeliverytemplateType delTempType = quespType.getDeliverytemplate();

		delTemp.setDeliveryTemplateId(delTempType.getIdent());
		acd.addDeliveryTemplate(delTemp);

		List<QtimetadataType> qimeList = delTempType.getQtimetadata();
		for (QtimetadataType qtimeType : qimeList) {
			List<QtimetadatafieldType> qtimeFieldList = qtimeType.getQtimetadatafield();
			for (QtimetadatafieldType qtimeFieldType : qtimeFieldList) {
				// Every field labelled Type adds a usage category, and fields with other labels
				// are ignored.
				if (qtimeFieldType.getFieldlabel().equalsIgnoreCase("Type")) {
					delTemp.addUsageCategory(qtimeFieldType.getFieldentry());
				}
			}
		}

		DeliveryScriptType delStepType = delTempType.getDeliveryscript();

		List<AssessConfigType> assConfList = delStepType.getAssessmentConfiguration();
		for (AssessConfigType assConfType : assConfList) {
			// Each AUGSelection configuration appends its parsed rules to the template.
			if (assConfType.getTitle().equalsIgnoreCase("AUGSelection")) {
				delTemp.addAUGSelRule(parseOrAnd(assConfType.getSelectionOrdering()));
			}
		}

		List<SectionConfigType> secConfList = delStepType.getSectionConfiguration();
		for (SectionConfigType secConf : secConfList) {
			// Only DeliverySection configurations become blocks, in document order, and each step
			// config becomes one step in its block.
			if (secConf.getTitle().equalsIgnoreCase("DeliverySection")) {
				DeliveryBlock delBlock = new DeliveryBlock();
				delTemp.addDeliveryBlock(delBlock);
				List<StepConfigType> stepConfList = secConf.getStepConfiguration();
				for (StepConfigType stepConfType : stepConfList) {
					DeliveryStep delStep = new DeliveryStep();
					delBlock.addDeliveryStep(delStep);
					// The step number comes from the ident, and Integer.parseInt throws
					// NumberFormatException if it is not numeric.
					delStep.setStepNum(Integer.parseInt(stepConfType.getIdent()));
					// The routing score is optional, but the administer rule below is read on
					// every step.
					if (stepConfType.getScore() != null) {
						delStep.setRoutingScoreSpec(stepConfType.getScore().getTitle());
					}
					DeliveryStep.AdministerParam adminParam = new DeliveryStep.AdministerParam();
					delStep.setAdministerParam(adminParam);
					adminParam.setAdministerRule(stepConfType.getAdministerRule().getTitle());
					delStep.setAUSelRule(parseOrAnd(stepConfType.getSelectionOrdering()));
				}
			}
		}
	}

	/**
	 *  Sets the ACD AUSelection or AndRule from the delivery template data
	 * @param selOrderType
	 * @return An arrayList of the selection rules parsed from the selection ordering
	 */
	private ArrayList<SelectionRule> parseOrAnd(SelectionOrderingType selOrderType) {
		// Returns one SelectionRule per Selection element, in document order.
		ArrayList<SelectionRule> selRule = new ArrayList<SelectionRule>();		
		List<SelectionType> selectTypeList = selOrderType.getSelection();
		for (SelectionType selType : selectTypeList) {
			SelectionRule orRule = new SelectionRule();
			selRule.add(orRule);
			String source = selType.getSource();
			// For an AUGPool source the index text comes from the result, otherwise from the
			// source; the text after the first '.' is parsed. For example, "AUG.3" gives 3, and
			// with no '.' indexOf returns -1, so "2" parses whole as 2.
			String seq = source.equalsIgnoreCase("AUGPool") ? selType.getResult() : source;
			seq = seq.substring(seq.indexOf(".") + 1);
			orRule.setAUGIndex(Integer.parseInt(seq));
			OrSelectionType orType = selType.getOrSelection();
			List orList = orType.getSelectionMetadataOrAndSelectionOrOrSelection();
			// Only AndSelection children of the OrSelection become AndRules; metadata or nested
			// or-selections placed directly under it are ignored.
			for (Object orObj : orList) {
				if (orObj instanceof AndSelectionType) {					
					SelectionRule.AndRule andRule = new SelectionRule.AndRule();
					orRule.addSelectionRule(andRule);
					AndSelectionType andType = (AndSelectionType) orObj;
					List andList = andType.getSelectionMetadataOrAndSelectionOrOrSelection();		
					for (Object andObj : andList) {
						// Inside an AndSelection only metadata entries are read; nested and/or
						// selections there are ignored.
						if (andObj instanceof SelectionMetadataType) {	
							SelectionMetadataType selMetaType = (SelectionMetadataType) andObj;
							ComparisonData sc = new ComparisonData(selMetaType.getMdvalue());
							// An NEQ operator sets the not flag; any other operator leaves the
							// comparison as built.
							if (selMetaType.getMdoperator().equalsIgnoreCase("NEQ")) {
								sc.setNot(true);
							} 
							// Unmatched metadata names are dropped, and a repeated name overwrites
							// the earlier comparison on the same AndRule.
							if (selMetaType.getMdname().equalsIgnoreCase(MEASURE)) {
								andRule.setMeasure(sc);
							} else if (selMetaType.getMdname().equalsIgnoreCase(TYPE)) {
								andRule.setType(sc);
							} else if (selMetaType.getMdname().equalsIgnoreCase(ROLE)) {
								andRule.setRole(sc);
							} else if (selMetaType.getMdname().equalsIgnoreCase(STAGE)) {
								andRule.setStage(sc);
							} else if (selMetaType.getMdname().equalsIgnoreCase(CLASS)) {
								andRule.setAUClass(sc);
							}
						}
					}
				}
			}
		}		
		return selRule;
	}

	/**
	 * Sets the test data to the ACD
	 * @param acd
	 * @param xml
	 */
	public void loadTestData(AdminControlDef acd,String xml) throws AdminLoadDataException {	
		QuestestinteropType quespType = initial(xml);

		List<AssessmentType> assesmentList = quespType.getAssessment();
		for (AssessmentType assesData : assesmentList) {
			// Only assessments titled AUG become groups; each is added to the acd after all its
			// AUs are read.
			if (assesData.getTitle().equalsIgnoreCase("AUG")) {
				AssemblerUnitGroup aug = new AssemblerUnitGroup();
				aug.setAUGId(assesData.getIdent());
				List<AssessmentExtensionType> assesExtList = assesData.getAssessmentExtension();
				for (AssessmentExtensionType assesExtData : assesExtList) {
					List<ClassificationsType> attList = assesExtData.getClassifications();
					for (ClassificationsType att : attList) {
						// Only the first classification's value name is used, and an empty
						// classification list throws IndexOutOfBoundsException.
						String value = att.getClassification().get(0).getValueName();
						if (att.getId().equalsIgnoreCase(MEASURE)) {
							aug.setMeasure(value);
						} else if (att.getId().equalsIgnoreCase(TYPE)) {
							aug.setType(value);
						} else if (att.getId().equalsIgnoreCase(ROLE)) {
							aug.setRole(value);
						} else if (att.getId().equalsIgnoreCase(STAGE)) {
							aug.setStage(value);
						}
					}
				}
				List<Object> list = assesData.getSectionrefOrSection();
				// seq is 1-based and advances only for AU sections; for example, entries [AU x,
				// other, AU y] give x 1 and y 2.
				int seq = 1;
				for (Object obj : list) {
					if (obj instanceof SectionType) {
						SectionType data = (SectionType) obj;
						if (data.getTitle().equalsIgnoreCase("AU")) {
							AssemblerUnit au = new AssemblerUnit();
							au.setAUId(data.getIdent());
							au.setSequenceInAUG(seq++);
							au.setAUGId(aug.getAUGId());
							List ref = data.getItemrefOrItemOrSectionref();
							for (Object o : ref) {
								// AU classifications come only from ExtensionSectionResultType
								// entries; other item or section references are skipped.
								if (o instanceof ExtensionSectionResultType) {
									ExtensionSectionResultType d = (ExtensionSectionResultType) o;
									d.getClassifications();
									List<ClassificationsType> attList = d.getClassifications();
									for (ClassificationsType att : attList) {
										String value = att.getClassification().get(0).getValueName();
										if (att.getId().equalsIgnoreCase(MEASURE)) {
											au.setMeasure(value);
										} else if (att.getId().equalsIgnoreCase(TYPE)) {
											au.setType(value);
										} else if (att.getId().equalsIgnoreCase(ROLE)) {
											au.setRole(value);
										} else if (att.getId().equalsIgnoreCase(STAGE)) {
											au.setStage(value);
										} else if (att.getId().equalsIgnoreCase(CLASS)) {
											au.setAUClass(value);
										}
									}
								}
							}
							aug.addAU(au);
						}
					}
				}
				//add AUG to ACD
				acd.addAssemblerUnitGroup(aug);				
			}
		}
		Log.info("Completed loading test data XML");
	}

	/**
	 * Initializes the JAXB with schema and unmarshal to a java class object
	 * @param xml
	 * @return the unmarshalled root object
	 * @throws AdminLoadDataException
	 */
	public QuestestinteropType initial(String xml) throws AdminLoadDataException {	
		try {
			// A new JAXBContext for the schema package is created on every call and unmarshals the
			// whole string from memory.
			JAXBContext jaxbCtx = JAXBContext.newInstance("org.synorel.mst.cache.ibisschema");
			Unmarshaller um = jaxbCtx.createUnmarshaller();
			// The root is expected as a JAXBElement wrapping a QuestestinteropType; any other
			// result fails the casts with ClassCastException, which is not wrapped.
			JAXBElement element = (JAXBElement) um.unmarshal(new StringReader(xml));
			return  (QuestestinteropType) element.getValue();
		} catch (JAXBException e) {
			// JAXB failures are wrapped in AdminLoadDataException with the original exception kept
			// as the cause.
			throw new AdminLoadDataException("XMLLoader constructor exception", e);
		}

	}

}

/*
 * Builds a DeliveryTemplateData from the ACD cached for a package and admin code. It either
 * selects a template by constraint, date and usage category, or looks one up by id. The result
 * carries the ACD id and version, admin code, test score spec, the friend/enemy rule when one
 * exists, the chosen AUG list and the delivery blocks. The AUGs, blocks and rule are passed
 * through MSTUtilities.clone rather than taken straight from the cache. A missing ACD raises
 * ACDNotLoadedException, while other failures while building become AdminDataSelectionException.
 */
package org.synorel.mst.process;

import java.util.ArrayList;

import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefCell;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.cache.DeliveryTemplate;
import org.synorel.mst.cache.FriendEnemyRule;
import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminCacheAccessImpl implements AdminCacheAccessIF {
	private static final Logger Log = LoggerFactory.getLogger(AdminCacheAccessImpl.class);

	/**
	 * With a null or blank constraint and an ACD whose constraint count is not one, the template
	 * is chosen at ACD level by usage category alone, and adminDate is not used for selection.
	 * Otherwise the cell for the constraint and date is found first, and the template and its AUGs
	 * are chosen from that cell.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode,
			String constraint, long adminDate, String usageCat)
			throws ACDNotLoadedException, AdminDataSelectionException {
		Log.info("{}",  "AdminCacheAccessImpl.getDeliveryTemplate(): package = " + pkgId + ", admin code = " + adminCode
				+ ", delivery group = " + constraint + ", admin date = " + MSTUtilities.formatTimestamp(adminDate)
				+ ", dt type = " + usageCat);
		AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);

		if (acd == null) {
			throw new ACDNotLoadedException("The ACD for the admin " + adminCode + " of " + pkgId + " has NOT been loaded");
		}
		DeliveryTemplate delTemp;
		ArrayList<AssemblerUnitGroupData> augList;
		try {
			if (constraint == null ||
					constraint.trim().length() == 0) {
				if (acd.getConstraintSize() != 1) {
					delTemp = acd.selectDeliveryTemplate(usageCat);
					if (delTemp == null) {
						throw new ACDNotLoadedException("The delivery template for the constraint = " + constraint
								+ ", timestamp = " + MSTUtilities.formatTimestamp(adminDate) + ", dt type = " + usageCat + " is null");
					}
					Log.info("AdminCacheAccessImpl.getDeliveryTemplate(): delivery template = {}",
							delTemp.getDeliveryTemplateId());
					augList = (ArrayList<AssemblerUnitGroupData>)MSTUtilities.clone(
							(ArrayList)acd.selectAssemblerUnitGroup(delTemp));

				} else {
				  // The null or blank constraint is passed as given, so the cell lookup receives
				  // it unchanged.
				  AdminControlDefCell acdCell = acd.getAdminControlDefCell(constraint, adminDate);
				  if (acdCell == null) {
					    // The ACD matrix is printed before throwing as a diagnostic of which cells
					    // exist.
					    acd.printACDMatrix();
					    throw new ACDNotLoadedException("The ACD cell for the constraint = " + constraint
								+ ", timestamp = " + MSTUtilities.formatTimestamp(adminDate)
								+ ", dt type = " + usageCat + " does not exist");
				  }

				  delTemp =  acdCell.selectDeliveryTemplate(usageCat);
				  if (delTemp == null) {
					  acdCell.printACDCell();
					  throw new ACDNotLoadedException("The delivery template for the constraint = " + constraint
							+ ", timestamp = " + MSTUtilities.formatTimestamp(adminDate)
							+ ", dt type = " + usageCat + " is null");
				  }
				  Log.info("AdminCacheAccessImpl.getDeliveryTemplate(): delivery template = {}",
						  delTemp.getDeliveryTemplateId());
				  augList = (ArrayList<AssemblerUnitGroupData>)MSTUtilities.clone(
						  (ArrayList)acdCell.selectAssemblerUnitGroup(delTemp));
				}
			} else {
				AdminControlDefCell acdCell = acd.getAdminControlDefCell(constraint, adminDate);
				if (acdCell == null) {
				    acd.printACDMatrix();
				    throw new ACDNotLoadedException("The ACD cell for the constraint = " + constraint
							+ ", timestamp = " + MSTUtilities.formatTimestamp(adminDate)
							+ ", dt type = " + usageCat + " does not exist");
				}

				delTemp =  acdCell.selectDeliveryTemplate(usageCat);
				if (delTemp == null) {
				    acdCell.printACDCell();
				    throw new ACDNotLoadedException("The delivery template for the constraint = " + constraint
							+ ", timestamp = " + MSTUtilities.formatTimestamp(adminDate)
							+ ", dt type = " + usageCat + " is null");
				}
				Log.info("AdminCacheAccessImpl.getDeliveryTemplate(): delivery template = {}",
						delTemp.getDeliveryTemplateId());
				augList = (ArrayList<AssemblerUnitGroupData>)MSTUtilities.clone(
						(ArrayList)acdCell.selectAssemblerUnitGroup(delTemp));
			}

			DeliveryTemplateData dtData = new DeliveryTemplateData(delTemp.getDeliveryTemplateId());
			dtData.setACDId(acd.getACDId());
			dtData.setACdVersion(acd.getACDVersion());
			dtData.setAdminCode(adminCode);
			// Only this overload records constraint and timestamp; the by-id overload leaves them
			// unset on the result.
			dtData.setConstraint(constraint);
			dtData.setTimestamp(adminDate);
			dtData.setTestScoreSpec(delTemp.getTestScoreSpec());

			// The friend/enemy rule is attached only when it has entries; otherwise the result
			// keeps whatever DeliveryTemplateData holds by default.
			if (!acd.getFriendEnemyRule().isRuleEmpty() ) {
				FriendEnemyRule fer = (FriendEnemyRule)MSTUtilities.clone(acd.getFriendEnemyRule().getFriendEnemyAURule());
				dtData.setFriendEnemyRule(fer);
			}

			dtData.setAssemblerUnitGroup(augList);

			// clone delivery block
			ArrayList<DeliveryBlock> db = (ArrayList<DeliveryBlock>)
				MSTUtilities.clone((ArrayList)delTemp.getDeliveryBlock());
			dtData.setDeliveryBlock(db);

			return dtData;
		} catch (ACDNotLoadedException ace) {
			throw ace;
		} catch (AdminDataSelectionException ade) {
			throw ade;
		} catch (Exception e) {
			throw new AdminDataSelectionException("Unable to clone AUG/Delivery Block",
					e);
		}
	}

	/**
	 * Looks the template up by id with no constraint or date, taking the AUGs from ACD level. If
	 * the id yields null, the resulting runtime exception is caught below and reported as
	 * AdminDataSelectionException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public DeliveryTemplateData getDeliveryTemplate(String pkgId, String adminCode,
			String delTempId) throws ACDNotLoadedException,
			AdminDataSelectionException {
		AdminControlDef acd = AdminCacheManager.getInstance().getACD(pkgId, adminCode);

		if (acd == null) {
			throw new ACDNotLoadedException("The ACD for the admin " + adminCode + " of " + pkgId + " has NOT been loaded");
		}

		try {
			DeliveryTemplate delTemp =  acd.getDeliveryTemplate(delTempId);

			ArrayList<AssemblerUnitGroupData> aug = (ArrayList<AssemblerUnitGroupData>)
				MSTUtilities.clone((ArrayList)acd.selectAssemblerUnitGroup(delTemp));

			DeliveryTemplateData dtData = new DeliveryTemplateData(delTemp.getDeliveryTemplateId());
			dtData.setACDId(acd.getACDId());
			dtData.setACdVersion(acd.getACDVersion());
			dtData.setAdminCode(adminCode);
			dtData.setTestScoreSpec(delTemp.getTestScoreSpec());

			if (!acd.getFriendEnemyRule().isRuleEmpty() ) {
				FriendEnemyRule fer = (FriendEnemyRule)MSTUtilities.clone(acd.getFriendEnemyRule().getFriendEnemyAURule());
				dtData.setFriendEnemyRule(fer);
			}

			dtData.setAssemblerUnitGroup(aug);

			// clone delivery block
			ArrayList<DeliveryBlock> db = (ArrayList<DeliveryBlock>)
				MSTUtilities.clone((ArrayList)delTemp.getDeliveryBlock());
			dtData.setDeliveryBlock(db);

			return dtData;
		} catch (Exception e) {
			throw new AdminDataSelectionException("Unable to clone AUG/Delivery Block",
					e);
		}
	}

}

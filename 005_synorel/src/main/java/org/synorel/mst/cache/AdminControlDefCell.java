package org.synorel.mst.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A cell holds a base time range plus extra ranges, and weighted delivery templates and assembler
 * unit groups for one constraint. Lookups resolve ids through the cached ACD with the same
 * adminCode.
 */
public class AdminControlDefCell implements Comparable<AdminControlDefCell>, Serializable
{
	private static final Logger Log = LoggerFactory.getLogger(AdminControlDefCell.class);

	private static final long serialVersionUID = -6732278444318892913L;
	private String adminCode;
	/** package (or test set) of the ACD; null when only the admin code is known */
	private String pkgId;
	private String constraint;
	private List<TimeRange> extendedTimeRange = new ArrayList<TimeRange>();
	private TimeRange baseTimeRange;
	private List<DeliveryTemplateWeighted> delTempList = new ArrayList<DeliveryTemplateWeighted>();
	private List<AssemblerUnitGroupWeighted> auGroupList = new ArrayList<AssemblerUnitGroupWeighted>();
	

	/**
	 * Select DeliveryTemplate for provided usage category
	 * 
	 * @param usageCat
	 *            usage cateogry
	 * @return
	 * @throws ACDNotLoadedException
	 *             ACD with provided adminCode is not loaded
	 * @throws AdminDataSelectionException
	 *             Error in Admin data selection
	 */
	public DeliveryTemplate selectDeliveryTemplate(String usageCat) throws ACDNotLoadedException,
			AdminDataSelectionException
	{
		// The cached ACD is looked up on every call, so a cell follows cache reloads without
		// holding the ACD itself.
		AdminControlDef acd = getCachedACD();
		if (acd == null)
		{
			throw new ACDNotLoadedException("Can't find ACD with adminCode = " + adminCode);
		}

		// Only templates that carry the usage category go on to weighted selection. If none match,
		// an empty list is passed on.
		List<DeliveryTemplateWeighted> dtList = new ArrayList<DeliveryTemplateWeighted>();
		for (DeliveryTemplateWeighted dtw : delTempList)
		{
			// Every listed template must resolve, even ones that do not match the category. One
			// dangling id fails the whole selection.
			DeliveryTemplate dt = acd.getDeliveryTemplate(dtw.getDeliveryTemplateId());
			if (dt == null)
			{
				throw new AdminDataSelectionException("Can't find Delivery Template = " + dtw.getDeliveryTemplateId());
			}
			if (dt.isUsageCategory(usageCat))
			{
				dtList.add(dtw);
			}
		}
		return acd.selectDeliveryTemplate(dtList);

	}

	/**
	 * Select {@link AssemblerUnitGroupData} for the provided DeliveryTemplate
	 * from the weighted assembler unit group list of this cell
	 * 
	 * @param delTemp
	 *            provided DeliveryTemplate
	 * @return
	 * @throws AdminDataSelectionException
	 *             Error in Admin data selection
	 */
	public List<AssemblerUnitGroupData> selectAssemblerUnitGroup(DeliveryTemplate delTemp)
			throws AdminDataSelectionException
	{
		// Unlike selectDeliveryTemplate there is no null check here, so an unloaded ACD surfaces
		// as a NullPointerException.
		AdminControlDef acd = getCachedACD();
		return acd.selectAssemblerUnitGroup(delTemp, auGroupList);
	}
	
	/**
	 * Get admin code
	 * @return
	 */
	public String getAdminCode()
	{
		return adminCode;
	}

	/**
	 * Set admin code
	 * @param adminCode
	 */
	public void setAdminCode(String adminCode) 
	{
		this.adminCode = adminCode;
	}

	public String getPkgId()
	{
		return pkgId;
	}

	public void setPkgId(String pkgId)
	{
		this.pkgId = pkgId;
	}

	/** The cached ACD of this cell: of its package and admin code, or of the admin code loaded last. */
	private AdminControlDef getCachedACD()
	{
		AdminControlDef acd = (pkgId == null) ? null : AdminCacheManager.getInstance().getACD(pkgId, adminCode);
		return (acd != null) ? acd : AdminCacheManager.getInstance().getACD(adminCode);
	}

	/**
	 * Get constraint
	 * @return
	 */
	public String getConstraint()
	{
		return constraint;
	}

	/**
	 * Set constraint
	 * @param constraint
	 */
	public void setConstraint(String constraint)
	{
		this.constraint = constraint;
	}

	/**
	 * Get TimeRange
	 * @return
	 */
	public AdminControlDefCell.TimeRange getTimeRange()
	{
		return baseTimeRange;
	}
	
	/**
	 * Set TimeRange
	 * @param baseTimeRange
	 */
	public void setTimeRange(TimeRange baseTimeRange)
	{
		this.baseTimeRange = baseTimeRange;
	}
	
	/**
	 * Get extended TimeRange
	 * @return
	 */
	public List<AdminControlDefCell.TimeRange> getExtendedTimeRange()
	{
		return extendedTimeRange;
	}
	
	/**
	 * Add extended TimeRange
	 * @param baseTimeRange
	 */
	public void addExtendedTimeRange(TimeRange baseTimeRange)
	{
		this.extendedTimeRange.add(baseTimeRange);
	} 


	/**
	 * Check if provided time is with in the TimeRange.
	 * 
	 * @param time
	 *            the time in milliseconds.
	 * @return
	 */
	public boolean isTimeInRange(long time)
	{
		if (baseTimeRange != null)
		{
			// Both ends are inclusive, so a time equal to the end millisecond still matches.
			if ((baseTimeRange.getStartTime().getTime() <= time) && (time <= baseTimeRange.getEndTime().getTime()))
			{
				return true;
			}

			// Extended ranges are checked only when a base range is set. With no base range the
			// cell never matches.
			for (TimeRange timeRange : extendedTimeRange)
			{
				if ((timeRange.getStartTime().getTime() <= time) && (time <= timeRange.getEndTime().getTime()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get weighted delivery template list. 
	 * @return
	 */
	public List<DeliveryTemplateWeighted> getDeliveryTemplateWeighted()
	{
		return delTempList;
	}
	
	/**
	 * Get delivery template list of templates with a positive weight. 
	 * @return
	 */
	public List<DeliveryTemplate> getDeliveryTemplate()
	{
		ArrayList<DeliveryTemplate> list = new ArrayList<DeliveryTemplate>();
		AdminControlDef acd = getCachedACD();
		for(DeliveryTemplateWeighted dt: delTempList)
		{
			// A weight of zero or below drops the template, so weight 0 switches a template off
			// without removing it.
			if(dt.getWeight() > 0)
			{
				// An unresolved id adds null to the list rather than being skipped.
				list.add(acd.getDeliveryTemplate(dt.getDeliveryTemplateId()));
			}
		}
		return list;
	}

	/**
	 * Set list of delivery template
	 * @param delTempList
	 */
	public void setDeliveryTemplate(ArrayList<DeliveryTemplateWeighted> delTempList)
	{
		this.delTempList = delTempList;
	}

	/**
	 * This method will add a delivery template.
	 * 
	 * @param delTemp
	 *            the delivery template to be added.
	 */
	public void addDeliveryTemplate(DeliveryTemplateWeighted delTemp)
	{
		this.delTempList.add(delTemp);
	}

	/**
	 * Get weight list of assembler unit group
	 * @return
	 */
	public List<AssemblerUnitGroupWeighted> getAssemblerUnitGroupWeighted()
	{
		return auGroupList;
	}
	
	/**
	 * Get assembler unit group list
	 * @return
	 */
	public List<AssemblerUnitGroupData> getAssemblerUnitGroup()
	{
		if(auGroupList != null)
		{
			AdminControlDef acd = getCachedACD();
			List<AssemblerUnitGroupData> augList = new ArrayList<AssemblerUnitGroupData>();
			for(AssemblerUnitGroupWeighted augw: auGroupList)
			{
				// Groups the ACD cannot resolve are skipped silently, so the result can be shorter
				// than auGroupList.
				AssemblerUnitGroupData augd = acd.getAssemblerUnitGroup(augw);
				if(augd != null)
				{
					augList.add(augd);
				}
			}
			return augList;
		}
		return null;
	}

	/**
	 * This method will add a assembler unit group.
	 * 
	 * @param auGroup
	 *            the weighted assembler unit group to be added.
	 */
	public void addAssemblerUnitGroupWeighted(AssemblerUnitGroupWeighted auGroup)
	{
		this.auGroupList.add(auGroup);
	}


	/**
	 * This method compares <code>this</code> {@link AdminControlDefCell} with the
	 * provided {@link AdminControlDefCell} by compare the start time of time
	 * range.
	 * 
	 * @param data
	 *            the provided cell
	 * @return
	 */
	public int compareTo(AdminControlDefCell data) {
		// The ordering puts cells of the same constraint by base start time. Two cells with equal
		// start times compare as 0, so a TreeSet keeps only the first one added. Cells of
		// differing constraints are ordered by constraint.
		int byConstraint = this.constraint.compareTo(data.getConstraint());
		if (byConstraint == 0)
			return baseTimeRange.getStartTime().compareTo(data.getTimeRange().getStartTime());
		return byConstraint;
	}

	public void printACDCell() {
		Log.info("{}", this.toString() + "\n");
	}

	/**
	 * This method returns String representation of
	 * <code>AdminControlDefCell</code>
	 * 
	 * @return
	 */
	public String toString() {
		StringBuffer st = new StringBuffer("ACD Cell: [");
		st.append(constraint);
		st.append(", ");
		// Dates are printed in GMT as MM/dd/yy, so a range reads "01/31/24; 02/29/24" whatever the
		// server zone. A null base range throws here.
		st.append(MSTUtilities.formatTimestamp(baseTimeRange.getStartTime().getTime(), TimeZone.getTimeZone("GMT"), "MM/dd/yy; "));
		st.append(MSTUtilities.formatTimestamp(baseTimeRange.getEndTime().getTime(), TimeZone.getTimeZone("GMT"), "MM/dd/yy"));
		st.append("]. Delivery Templates: ");
		
		AdminControlDef acd = getCachedACD();
		for (DeliveryTemplateWeighted dt : delTempList) 
		{
			st.append("[").append(dt.getDeliveryTemplateId()).append(", ");
			if(dt.getDeliveryTemplateId() != null)
			{
				// This needs the ACD loaded and the template resolvable, otherwise toString
				// throws.
				st.append(acd.getDeliveryTemplate(dt.getDeliveryTemplateId()).getUsageCategoryString());
			}
			st.append("]");
		}
		return st.toString();
	}
	
	/**
	 * Endpoints are Timestamps. The long setters take epoch milliseconds, the same unit
	 * isTimeInRange compares against.
	 */
	public static class TimeRange implements Serializable
	{
		private Timestamp startTime;
		private Timestamp endTime;

		private static final long serialVersionUID = -3198099722214138597L;

		/**
		 * Get the start time of time range.
		 * 
		 * @return the start time.
		 */
		public Timestamp getStartTime() {
			return startTime;
		}

		/**
		 * Set the start time of time range.
		 * 
		 * @param startTime
		 *            the start time of time range.
		 */
		public void setStartTime(Timestamp startTime) {
			this.startTime = startTime;
		}

		/**
		 * Set the start time of time range.
		 * 
		 * @param startTime
		 *            the start time of time range in milliseconds.
		 */
		public void setStartTime(long startTime) {
			this.startTime = new Timestamp(startTime);
		}

		/**
		 * Get the end time of time range.
		 * 
		 * @return the end time.
		 */
		public Timestamp getEndTime() {
			return endTime;
		}

		/**
		 * Set the end time of time range.
		 * 
		 * @param endTime
		 *            the end time of time range.
		 */
		public void setEndTime(Timestamp endTime) {
			this.endTime = endTime;
		}

		/**
		 * Set the end time of time range.
		 * 
		 * @param endTime
		 *            the end time of time range in milliseconds.
		 */
		public void setEndTime(long endTime) {
			this.endTime = new Timestamp(endTime);
		}
	}

}

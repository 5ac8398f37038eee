package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

/**
 * PreBuildObjectData holds the parameters of a prebuilt object together
 * with the objects that are stored in its compressed blob form.
 */
public class PreBuildObjectData implements Serializable
{
	
	/**====================================================================
	 * Parameters describing the prebuilt object.
	 =====================================================================*/
	private Parameter param = new Parameter();
	
	/**====================================================================
	 * These attributes are serialized into the blob (binary large object)
	 * form of the prebuilt object.
	 =====================================================================*/	
	private TestStateExtension testState;
	/**
	 * These four fields form the blob. The order here matches the array indexes used by
	 * getPreBuiltObject and setPreBuiltObject.
	 */
	private ArrayList<CacheCompData> cacheList;
	private PackageData packageData;
	private String testSetId;
	private HashMap<String, ItemParameters> itemParamList;
			
	private static final long serialVersionUID = 8750799402266015236L;
	
	/** Public Static Types **/
	public static final int TEST_STATE = 1;
	public static final int CANDIDATE_PROCESS_PARAM = 2;
	public static final int ALL_TEST_STATE = 3;
	public static final int MST_COMPONENT = 4;
	public static final int SKM_SCORE_CONFIG = 5;
	public static final int ITEM_INFO_MAP = 6;
	public static final int FORM_MAP = 7;
	
	/**====================================================================
	 * Parameters of a prebuilt object.
	 =====================================================================*/
	public static class Parameter implements Serializable 
	{
		private String pkgId;
		private int pkgCode;
		private int objectId;
		private int objectType;
		/** Object Version **/
		private String objectVersion;
		private int systemVersion;
		private String shortForm;
		private String baseFormTemplate;
		/**
		 * Created non-null and refilled in place by setItemTableId, so the list returned by
		 * getItemTableIdList stays the same instance.
		 */
		private List<String> itemTableId = new ArrayList<String>();
		/**
		 * Each value is stored as its own key, so duplicate attributes collapse into one and the
		 * order follows the hash map, not the insertion order.
		 */
		private HashMap<String, String> attributeList = new HashMap<String, String>();	
		private double compositeWeight;
		private double selectionWeight;
		private Timestamp startDate;
		private Timestamp endDate;
		private Timestamp createDate;
		private String desc;		
		private int uncompressedSize;
		private int compressedSize;
		private String appliedBlockAdminCode;
		private int testConfigVersion;
				
		/**
		 * Method getObjectType.
		 * @return int
		 */
		public int getObjectType()
		{
			return objectType;
		}

		/**
		 * Method setObjectType.
		 * @param objectType
		 */
		public void setObjectType(int objectType)
		{
			this.objectType = objectType;
		}

		/**
		 * Method getSystemVersion.
		 * @return int
		 */
		public int getSystemVersion()
		{
			return systemVersion;
		}

		/**
		 * Method setSystemVersion.
		 * @param systemVersion
		 */
		public void setSystemVersion(int systemVersion)
		{
			this.systemVersion = systemVersion;
		}

		/**
		 * Method getAttribute.
		 * @return String[], or null if there are no attributes
		 */
		public String[] getAttribute()
		{
			// Returns null rather than an empty array when there are no attributes; callers must
			// handle this.
			String[] p = null;
			if(attributeList.size() > 0)
			{
				p = new String[attributeList.size()];
				attributeList.values().toArray(p);
			}			
			return p;
		}
		
		/**
		 * Method getAttributeString.
		 * @return String
		 */
		public String getAttributeString()
		{
			String[] attribute = getAttribute();
			if(attribute != null)
			{
				// Joins the values with '|' and drops the trailing separator. The result is cut to
				// 512 characters, which can split a value. For example, "a" and "b" give "a|b".
				String attributeString = "";
				for(String item : attribute)
				{
					attributeString += item + "|";
				}
				attributeString = attributeString.substring(0, attributeString.length() - 1);
				if (attributeString.length() > 512) {
					attributeString = attributeString.substring(0, 512);
				}
				return attributeString;
			}
			return null;
		}

		/**
		 * Method setAttribute.
		 * @param attributeArray
		 */
		public void setAttribute(String[] attributeArray)
		{
			if(attributeArray != null)
			{
				for(String value:attributeArray)
				{
					attributeList.put(value, value);
				}			
			}
		}

		/**
		 * Method setAttribute.
		 * @param attribute
		 */
		public void setAttribute(String attribute)
		{
			if(attribute != null)
			{
				// StringTokenizer skips empty tokens, so "a||b" adds only a and b. Entries are
				// merged into the existing ones, never cleared first.
				StringTokenizer tokenizer = new StringTokenizer(attribute, "|");
				while(tokenizer.hasMoreTokens())
				{
					String st = tokenizer.nextToken();
					attributeList.put(st, st);
				}
			}
		}
		/**
		 * Method getCreateDate.
		 * @return Timestamp
		 */
		public Timestamp getCreateDate()
		{
			return createDate;
		}
		
		/**
		 * Method getCreateDateDisplay.
		 * @return String
		 */
		public String getCreateDateDisplay()
		{
			String timeStampString;
			
			String displayTime;
			
			if (createDate != null)
			{
				timeStampString = createDate.toString();
				
				// Keeps the text up to two characters past the first colon, which gives minute
				// precision. For example, "2001-02-03 04:05:06.0" becomes "2001-02-03 04:05".
				displayTime = timeStampString.substring(0, (timeStampString.indexOf(":") + 3));
				
				return displayTime;
			}
			return "";
		}		

		/**
		 * @param createDate The createDate to set.
		 */
		public void setCreateDate(Timestamp createDate)
		{
			this.createDate = createDate;
		}

		/**
		 * @return Returns the desc.
		 */
		public String getDescription()
		{
			return desc;
		}
		
		/**
		 * @param desc The desc to set.
		 */
		public void setDescription(String desc)
		{
			// Null is stored as an empty string, so getDescription returns null only if it was
			// never set.
			if (desc != null) {
				this.desc = desc;
			} else {
				this.desc = "";
			}
		}
		
		/**
		 * Method getEndDate.
		 * @return Timestamp
		 */
		public Timestamp getEndDate()
		{
			return endDate;
		}

		/**
		 * Method getEndDateDisplay.
		 * @return String
		 */
		public String getEndDateDisplay()
		{
			String timeStampString;
			
			String displayTime;
			
			if (endDate != null)
			{
				timeStampString = endDate.toString();
				
				displayTime = timeStampString.substring(0, (timeStampString.indexOf(":") + 3));
				
				return displayTime;
			}
			
			return "";
			
		}		

		/**
		 * Method setEndDate.
		 * @param endDate
		 */
		public void setEndDate(Timestamp endDate)
		{
			this.endDate = endDate;
		}

		/**
		 * Method getItemTableIdStorageForm.
		 * @return String
		 */
		public String getItemTableIdStorageForm()
		{
			String s = "";
			if(itemTableId != null && !itemTableId.isEmpty())
			{
				// Joins the IDs with '|' and no trailing separator. For example, [A, B, C] gives
				// "A|B|C". Null or empty gives "".
				for(int i=0;i<itemTableId.size()-1;i++)
				{
					s += itemTableId.get(i) + "|";
				}			
				s += itemTableId.get(itemTableId.size()-1);			
			}
			return s;
		}		
		/**
		 * Method getItemTableIdList.
		 * @return List
		 */
		public List<String> getItemTableIdList()
		{
			return itemTableId;
		}

		/**
		 * Method setItemTableId.
		 * @param itemTableId
		 */
		public void setItemTableId(List<String> itemTableId)
		{
			// A null list leaves the current IDs unchanged. Otherwise the contents are replaced,
			// not appended.
			if(itemTableId != null)
			{
				this.itemTableId.clear();
				this.itemTableId.addAll(itemTableId);				
			}
		}
		
		/**
		 * @param storageForm
		 */
		public void setItemTableId(String storageForm)
		{
			// Unlike the list overload, this appends to the existing IDs without clearing.
			// Duplicates are kept and empty tokens are skipped.
			StringTokenizer tokenizer = new StringTokenizer(storageForm, "|");
			while(tokenizer.hasMoreTokens())
			{
				itemTableId.add(tokenizer.nextToken());
			}
		}

		/**
		 * Method getObjectId.
		 * @return int
		 */
		public int getObjectId()
		{
			return objectId;
		}

		/**
		 * Method setObjectId.
		 * @param objectId
		 */
		public void setObjectId(int objectId)
		{
			this.objectId = objectId;
		}

		/**
		 * Method getPkgId.
		 * @return String
		 */
		public String getPkgId()
		{
			return pkgId;
		}

		/**
		 * Method setPkgId.
		 * @param pkgId
		 */
		public void setPkgId(String pkgId)
		{
			this.pkgId = pkgId;
		}
		
		/**
		 * Method getPackageCode.
		 * @return int
		 */
		public int getPackageCode()
		{
			return pkgCode;
		}

		/**
		 * Method setPackageCode.
		 * @param pkgCode
		 */
		public void setPackageCode(int pkgCode)
		{
			this.pkgCode = pkgCode;
		}

		/**
		 * Method getStartDate.
		 * @return Timestamp
		 */
		public Timestamp getStartDate()
		{
			return startDate;
		}

		/**
		 * Method getStartDateDisplay.
		 * @return String
		 */
		public String getStartDateDisplay()
		{
			String timeStampString;
			
			String displayTime;
			
			if (startDate != null)
			{
				timeStampString = startDate.toString();
				
				displayTime = timeStampString.substring(0, (timeStampString.indexOf(":") + 3));
				
				return displayTime;
			}
			
			return "";
		}
		
		/**
		 * Method setStartDate.
		 * @param startDate
		 */
		public void setStartDate(Timestamp startDate)
		{
			this.startDate = startDate;
		}

		/**
		 * Method getCompositeWeight.
		 * @return double
		 */
		public double getCompositeWeight()
		{
			return compositeWeight;
		}

		/**
		 * Method setCompositeWeight.
		 * @param compositeWeight
		 */
		public void setCompositeWeight(double compositeWeight)
		{
			this.compositeWeight = compositeWeight;
			// Setting the composite weight also overwrites the selection weight. Call
			// setSelectionWeight afterwards if the two should differ.
			this.selectionWeight= compositeWeight; // sync
		}

		/**
		 * Method getSelectionWeight.
		 * @return double
		 */
		public double getSelectionWeight()
		{
			return selectionWeight;
		}

		/**
		 * Method setSelectionWeight.
		 * @param selectionWeight
		 */
		public void setSelectionWeight(double selectionWeight)
		{
			this.selectionWeight = selectionWeight;
		}

		/**
		 * Method getObjectVersion.
		 * @return String
		 */
		public String getObjectVersion()
		{
			return objectVersion;
		}

		/**
		 * Method setObjectVersion.
		 * @param objectVersion
		 */
		public void setObjectVersion(String objectVersion)
		{
			this.objectVersion = objectVersion;
		}

		/**
		 * Method getShortForm.
		 * @return String
		 */
		public String getShortForm()
		{
			return shortForm;
		}

		/**
		 * Method setShortForm.
		 * @param shortForm
		 */
		public void setShortForm(String shortForm)
		{
			this.shortForm = shortForm;
		}

		public String getBaseFormTemplate() {
			return baseFormTemplate;
		}

		public void setBaseFormTemplate(String baseFormTemplate) {
			this.baseFormTemplate = baseFormTemplate;
		}

		/**
		 * Method getUncompressedSize.
		 * @return int
		 */
		public int getUncompressedSize()
		{
			return uncompressedSize;
		}

		/**
		 * Method setUncompressedSize.
		 * @param uncompressedSize
		 */
		public void setUncompressedSize(int uncompressedSize)
		{
			this.uncompressedSize = uncompressedSize;
		}

		/**
		 * Method getCompressedSize.
		 * @return int
		 */
		public int getCompressedSize()
		{
			return compressedSize;
		}

		/**
		 * Method setCompressedSize.
		 * @param compressedSize
		 */
		public void setCompressedSize(int compressedSize)
		{
			this.compressedSize = compressedSize;
		}

		public int getTestConfigVersion() {
			return testConfigVersion;
		}
				
		public void setTestConfigVersion(int testConfigVersion) {
			this.testConfigVersion = testConfigVersion;
		}

		public String getAppliedBlockAdminCode() {
			return appliedBlockAdminCode;
		}

		public void setAppliedBlockAdminCode(String appliedBlockAdminCode) {
			this.appliedBlockAdminCode = appliedBlockAdminCode;
		}

		/**
		 * A version of -1 counts as absent. For example, code "X" with version 3 gives "X; 3",
		 * version alone gives "3", and neither gives null.
		 */
		public String getTestConfigInfo() {
			if (appliedBlockAdminCode != null) {
				String adminCode = appliedBlockAdminCode;
				if (testConfigVersion != -1) {
					adminCode += "; " + testConfigVersion;
				}
				return adminCode;
			} else if (testConfigVersion != -1) {
				return String.valueOf(testConfigVersion);
			} else {
				return null;
			}
			
		}
	}	
	
	/** a data object of blob **/
	public static class BlobData implements Serializable
	{
		private static final long serialVersionUID = -6814200794711123803L;
		/** Blob Data Object **/
		private byte[] byteData;	
		/**
		 * Holds the uncompressed length. The reader needs it to size the output buffer when it
		 * decompresses.
		 */
		private int size;
		private int compressedSize;
		
		public BlobData(byte[] byteData, int size,
				int compressedSize)
		{
			this.byteData = byteData;
			this.size = size;
			this.compressedSize = compressedSize;
		}

		/**
		 * Method getByteData.
		 * @return byte[]
		 */
		public byte[] getByteData()
		{
			return byteData;
		}
		
		public int getSize() {
			return size;
		}		
		
		public int getCompressedSize() {
			return compressedSize;
		}
		
	}
	
	/** define a default constructor **/
	public PreBuildObjectData()
	{
	}	
	
	/**
	 * Method getParameter.
	 * @return Parameter
	 */
	public Parameter getParameter()
	{
		return param;
	}

	/**
	 * Method getObjectType.
	 * @return int
	 */
	public int getObjectType()
	{
		return param.getObjectType();
	}

	/**
	 * Method setObjectType.
	 * @param objectType
	 */
	public void setObjectType(int objectType)
	{
		param.setObjectType(objectType);
	}

	/**
	 * Method getSystemVersion.
	 * @return int
	 */
	public int getSystemVersion()
	{
		return param.getSystemVersion();
	}

	/**
	 * Method setSystemVersion.
	 * @param systemVersion
	 */
	public void setSystemVersion(int systemVersion)
	{
		param.setSystemVersion(systemVersion);
	}

	/**
	 * Method getAttribute.
	 * @return String[]
	 */
	public String[] getAttribute()
	{
		return param.getAttribute();
	}

	/**
	 * Method getAttributeString.
	 * @return String
	 */
	public String getAttributeString()
	{
		return param.getAttributeString();
	}
		
	/**
	 * Method setAttribute.
	 * @param attribute
	 */
	public void setAttribute(String[] attribute)
	{
		param.setAttribute(attribute);
	}

	/**
	 * Method setAttribute.
	 * @param attribute
	 */
	public void setAttribute(String attribute)
	{
		param.setAttribute(attribute);
	}
	/**
	 * Method getCreateDate.
	 * @return Timestamp
	 */
	public Timestamp getCreateDate()
	{
		return param.getCreateDate();
	}
	
	/**
	 * Method getCreateDateDisplay
	 * 
	 * @return String of the timestamp to the minute for display purposes
	 */
	public String getCreateDateDisplay() {
		return param.getCreateDateDisplay();
	}

	/**
	 * @param createDate The createDate to set.
	 */
	public void setCreateDate(Timestamp createDate)
	{
		param.setCreateDate(createDate);
	}
	 
	/**
	 * @return Returns the desc.
	 */
	public String getDescription()
	{
		return param.getDescription();
	}
			
	/**
	 * @param desc The desc to set.
	 */
	public void setDescription(String desc)
	{
		param.setDescription(desc);
	}
	/**
	 * Method getEndDate.
	 * @return Timestamp
	 */
	public Timestamp getEndDate()
	{
		return param.getEndDate();
	}

	/**
	 * Method getEndDateDisplay.
	 * @return String
	 */
	public String getEndDateDisplay()
	{
		return param.getEndDateDisplay();
	}		
	
	/**
	 * Method setEndDate.
	 * @param endDate
	 */
	public void setEndDate(Timestamp endDate)
	{
		param.setEndDate(endDate);
	}

	/**
	 * Method getItemTableIdStorageForm.
	 * @return String
	 */
	public String getItemTableIdStorageForm()
	{
		return param.getItemTableIdStorageForm();
	}	
	/**
	 * Method getItemTableIdList.
	 * @return List
	 */
	public List<String> getItemTableIdList()
	{
		return param.getItemTableIdList();
	}

	/**
	 * Method setItemTableId.
	 * @param itemTableId
	 */
	public void setItemTableId(List<String> itemTableId)
	{
		param.setItemTableId(itemTableId);
	}

	/**
	 * Method setItemTableId.
	 * @param storageForm
	 */
	public void setItemTableId(String storageForm)
	{
		param.setItemTableId(storageForm);
	}
	
	/**
	 * Method getObjectId.
	 * @return int
	 */
	public int getObjectId()
	{
		return param.getObjectId();
	}

	/**
	 * Method setObjectId.
	 * @param objectId
	 */
	public void setObjectId(int objectId)
	{
		param.setObjectId(objectId);
	}

	/**
	 * Method getPkgId.
	 * @return String
	 */
	public String getPkgId()
	{
		return param.getPkgId();
	}
	
	/**
	 * Method setPkgId.
	 * @param pkgId
	 */
	public void setPkgId(String pkgId)
	{
		param.setPkgId(pkgId);
	}
	
	/**
	 * Method getPackageCode.
	 * @return int
	 */
	public int getPackageCode()
	{
		return param.getPackageCode();
	}
	
	/**
	 * Method setPackageCode.
	 * @param pkgCode
	 */
	public void setPackageCode(int pkgCode)
	{
		param.setPackageCode(pkgCode);
	}
	
	/**
	 * Method getStartDate.
	 * @return Timestamp
	 */
	public Timestamp getStartDate()
	{
		return param.getStartDate();
	}
	
	/**
	 * Method getStartDateDisplay.
	 * @return String
	 */
	public String getStartDateDisplay()
	{
		return param.getStartDateDisplay();
	}

	/**
	 * Method setStartDate.
	 * @param startDate
	 */
	public void setStartDate(Timestamp startDate)
	{
		param.setStartDate(startDate);
	}

	/**
	 * Method getCompositeWeight.
	 * @return double
	 */
	public double getCompositeWeight()
	{
		return param.getCompositeWeight();
	}

	/**
	 * Method setCompositeWeight.
	 * @param compositeWeight
	 */
	public void setCompositeWeight(double compositeWeight)
	{
		param.setCompositeWeight(compositeWeight);
	}

	/**
	 * Method getSelectionWeight.
	 * @return double
	 */
	public double getSelectionWeight()
	{
		return param.getSelectionWeight();
	}

	/**
	 * Method setSelectionWeight.
	 * @param selectionWeight
	 */
	public void setSelectionWeight(double selectionWeight)
	{
		param.setSelectionWeight(selectionWeight);
	}

	/**
	 * Method getObjectVersion.
	 * @return String
	 */
	public String getObjectVersion()
	{
		return param.getObjectVersion();
	}

	/**
	 * Method setObjectVersion.
	 * @param objectVersion
	 */
	public void setObjectVersion(String objectVersion)
	{
		param.setObjectVersion(objectVersion);
	}

	/**
	 * Method getShortForm.
	 * @return String
	 */
	public String getShortForm()
	{
		return param.getShortForm();
	}

	/**
	 * Method setShortForm.
	 * @param shortForm
	 */
	public void setShortForm(String shortForm)
	{
		param.setShortForm(shortForm);
	}
		
	public String getBaseFormTemplate() {
		return param.getBaseFormTemplate();
	}

	public void setBaseFormTemplate(String baseFormTemplate) {
		param.setBaseFormTemplate(baseFormTemplate);
	}

	/**
	 * Method getCacheList.
	 * @return ArrayList
	 */
	public ArrayList<CacheCompData> getCacheList() 
	{
		return cacheList;
	}	
	/**
	 * Method setCacheList.
	 * @param cacheList
	 */
	public void setCacheList(ArrayList<CacheCompData> cacheList) 
	{
		this.cacheList = cacheList;
	}
	
	/**
	 * Method getClientCacheList.
	 * @return ArrayList of the dependency data of the cache list, or null
	 */
	public ArrayList<DependencyData> getClientCacheList() 
	{
		ArrayList<DependencyData> clientCacheList = null;
		if (cacheList != null) {
			clientCacheList = new ArrayList<DependencyData>();
			for (CacheCompData cacheData : cacheList) {
				DependencyData clientDependencyData = cacheData.getDependencyData();
				clientCacheList.add(clientDependencyData);
			}
		}
		return clientCacheList;
	}
	
	/**
	 * @return Returns the packageData.
	 */
	public PackageData getPackageData()
	{
		return packageData;
	}
	/**
	 * @param packageData The packageData to set.
	 */
	public void setPackageData(PackageData packageData)
	{
		this.packageData = packageData;
	}
	/**
	 * Method getTestSetId.
	 * @return String
	 */
	public String getTestSetId() 
	{
		return testSetId;
	}

	/**
	 * Method setTestSetId.
	 * @param testSetId
	 */
	public void setTestSetId(String testSetId) 
	{
		this.testSetId = testSetId;
	}

	/**
	 * @return Returns the itemParamList.
	 */
	public HashMap<String, ItemParameters> getItemParamList() 
	{
		return itemParamList;
	}
	
	/**
	 * @param itemParamList The itemParamList to set.
	 */
	public void setItemParamList(HashMap<String, ItemParameters> itemParamList) 
	{
		this.itemParamList = itemParamList;
	}
	/**
	 * @return Returns the testState.
	 */
	public TestStateExtension getTestState() 
	{
		return testState;
	}
	
	/**
	 * @param testState The testState to set.
	 */
	public void setTestState(TestStateExtension testState) 
	{
		this.testState = testState;
	}

	/**
	 * Method getUncompressedSize.
	 * @return int
	 */
	public int getUncompressedSize()
	{
		return param.getUncompressedSize();
	}
	
	/**
	 * Method setUncompressedSize.
	 * @param uncompressedSize
	 */
	public void setUncompressedSize(int uncompressedSize)
	{
		param.setUncompressedSize(uncompressedSize);
	}
	
	/**
	 * Method getCompressedSize.
	 * @return int
	 */
	public int getCompressedSize()
	{
		return param.getCompressedSize();
	}
	
	/**
	 * Method setCompressedSize.
	 * @param compressedSize
	 */
	public void setCompressedSize(int compressedSize)
	{
		param.setCompressedSize(compressedSize);
	}
	
	/**
	 * @return Returns the prebuiltObject.
	 */
	public BlobData getPreBuiltObject()
	{
		// The slot order is the blob format. setPreBuiltObject reads back the same indexes, so
		// both methods must change together. testSetId and the parameters are not included.
		Object[] dts = new Object[4];
		dts[0] = this.testState;
		dts[1] = this.cacheList;
		dts[2] = this.packageData;
		dts[3] = this.itemParamList;					
		
		byte[] byteData = ServerUtility.convertObjectToByte(dts);		
		
		byte[] compressedData = ServerUtility.compressData(byteData);
		
		// Calling this has a side effect: it records both sizes on the parameters, so they match
		// the blob just built.
		setUncompressedSize(byteData.length);		
		setCompressedSize(compressedData.length);
				
		return new BlobData(compressedData, byteData.length, compressedData.length);
	}
	
	/**
	 * @param prebuiltObject The prebuiltObject to set.
	 */
	@SuppressWarnings("unchecked")
	public void setPreBuiltObject(BlobData prebuiltObject)
	{
		// A null blob or a compressed size of 0 or less is ignored, and the current fields are
		// kept.
		if(prebuiltObject != null && prebuiltObject.getCompressedSize() > 0)
		{
			setUncompressedSize(prebuiltObject.getSize());		
			setCompressedSize(prebuiltObject.getCompressedSize());
			
			byte[] compressedData = prebuiltObject.getByteData();
			byte[] uncompressData = ServerUtility.uncompressData(compressedData, prebuiltObject.getSize());
			
			// The casts assume the four-slot array written by getPreBuiltObject. A blob in another
			// shape fails with ClassCastException or ArrayIndexOutOfBoundsException.
			Object[] dts = (Object[])ServerUtility.convertByteToObject(uncompressData);

			this.testState = (TestStateExtension) dts[0];
			this.cacheList = (ArrayList<CacheCompData>) dts[1];
			this.packageData = (PackageData) dts[2];
			this.itemParamList = (HashMap<String, ItemParameters>) dts[3];						
		}
	}

	public int getTestConfigVersion() {
		return param.getTestConfigVersion();
	}
	
	public void setTestConfigVersion(int testConfigVersion) {
		param.setTestConfigVersion(testConfigVersion);
	}

	public String getAppliedBlockAdminCode() {
		return param.getAppliedBlockAdminCode();
	}

	public void setAppliedBlockAdminCode(String appliedBlockAdminCode) {
		param.setAppliedBlockAdminCode(appliedBlockAdminCode);
	}
	
	public String getTestConfigInfo() {
		return param.getTestConfigInfo();
	}
}

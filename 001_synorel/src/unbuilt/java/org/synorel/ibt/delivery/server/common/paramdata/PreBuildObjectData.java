/*
 * Serializable carrier for one pre-built object. Its descriptive metadata lives in the nested
 * Parameter, and its payload is the test state, cache list, package data and item parameter map.
 * Most accessors on the outer class delegate straight to that Parameter, so the outer object and
 * its getParameter result share one state. getPreBuiltObject serializes and compresses the payload
 * into a BlobData and records both sizes on the Parameter. setPreBuiltObject reverses this,
 * reading the four payload parts back by position.
 */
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

public class PreBuildObjectData implements Serializable {
    /**
     * Integer codes for the kind of object. The object type is stored on the Parameter as a plain
     * int, and nothing in this class checks it against these values.
     */
    public static final int TEST_STATE = 1;
    public static final int CANDIDATE_PROCESS_PARAM = 2;
    public static final int ALL_TEST_STATE = 3;
    public static final int MST_COMPONENT = 4;
    public static final int SKM_SCORE_CONFIG = 5;
    public static final int ITEM_INFO_MAP = 6;
    public static final int FORM_MAP = 7;

    private static final long serialVersionUID = 8750799402266015236L;

    /**
     * Created in the constructor and never reassigned here, so the delegating accessors call it
     * without a null check.
     */
    private Parameter param;
    private TestStateExtension testState;
    /**
     * These four fields form the payload packed by getPreBuiltObject; testSetId is not included in
     * the blob.
     */
    private ArrayList<CacheCompData> cacheList;
    private PackageData packageData;
    private String testSetId;
    private HashMap<String, ItemParameters> itemParamList;

    public PreBuildObjectData() {
        param = new Parameter();
    }

    /**
     * Returns the live Parameter, so changes made through it show up in every delegating getter of
     * this object.
     */
    public Parameter getParameter() {
        return param;
    }

    public int getObjectType() {
        return param.getObjectType();
    }

    public void setObjectType(int objectType) {
        param.setObjectType(objectType);
    }

    public int getSystemVersion() {
        return param.getSystemVersion();
    }

    public void setSystemVersion(int systemVersion) {
        param.setSystemVersion(systemVersion);
    }

    /**
     * Attribute values come back in hash-map order rather than insertion order, and as null when
     * none were set.
     */
    public String[] getAttribute() {
        return param.getAttribute();
    }

    public String getAttributeString() {
        return param.getAttributeString();
    }

    public void setAttribute(String[] attribute) {
        param.setAttribute(attribute);
    }

    /**
     * Both setAttribute forms add to the attributes already held rather than replacing them.
     */
    public void setAttribute(String attribute) {
        param.setAttribute(attribute);
    }

    public Timestamp getCreateDate() {
        return param.getCreateDate();
    }

    public String getCreateDateDisplay() {
        return param.getCreateDateDisplay();
    }

    public void setCreateDate(Timestamp createDate) {
        param.setCreateDate(createDate);
    }

    public String getDescription() {
        return param.getDescription();
    }

    public void setDescription(String desc) {
        param.setDescription(desc);
    }

    public Timestamp getEndDate() {
        return param.getEndDate();
    }

    public String getEndDateDisplay() {
        return param.getEndDateDisplay();
    }

    public void setEndDate(Timestamp endDate) {
        param.setEndDate(endDate);
    }

    public String getItemTableIdStorageForm() {
        return param.getItemTableIdStorageForm();
    }

    public List<String> getItemTableIdList() {
        return param.getItemTableIdList();
    }

    /**
     * The list form replaces the current ids, while the pipe-delimited string form appends to
     * them.
     */
    public void setItemTableId(List<String> idList) {
        param.setItemTableId(idList);
    }

    public void setItemTableId(String idList) {
        param.setItemTableId(idList);
    }

    public int getObjectId() {
        return param.getObjectId();
    }

    public void setObjectId(int objectId) {
        param.setObjectId(objectId);
    }

    public String getPkgId() {
        return param.getPkgId();
    }

    public void setPkgId(String pkgId) {
        param.setPkgId(pkgId);
    }

    public int getPackageCode() {
        return param.getPackageCode();
    }

    public void setPackageCode(int pkgCode) {
        param.setPackageCode(pkgCode);
    }

    public Timestamp getStartDate() {
        return param.getStartDate();
    }

    public String getStartDateDisplay() {
        return param.getStartDateDisplay();
    }

    public void setStartDate(Timestamp startDate) {
        param.setStartDate(startDate);
    }

    public double getCompositeWeight() {
        return param.getCompositeWeight();
    }

    public void setCompositeWeight(double compositeWeight) {
        param.setCompositeWeight(compositeWeight);
    }

    public double getSelectionWeight() {
        return param.getSelectionWeight();
    }

    public void setSelectionWeight(double selectionWeight) {
        param.setSelectionWeight(selectionWeight);
    }

    public String getObjectVersion() {
        return param.getObjectVersion();
    }

    public void setObjectVersion(String objectVersion) {
        param.setObjectVersion(objectVersion);
    }

    public String getShortForm() {
        return param.getShortForm();
    }

    public void setShortForm(String shortForm) {
        param.setShortForm(shortForm);
    }

    public String getBaseFormTemplate() {
        return param.getBaseFormTemplate();
    }

    public void setBaseFormTemplate(String baseFormTemplate) {
        param.setBaseFormTemplate(baseFormTemplate);
    }

    public ArrayList<CacheCompData> getCacheList() {
        return cacheList;
    }

    public void setCacheList(ArrayList<CacheCompData> cacheList) {
        this.cacheList = cacheList;
    }

    /**
     * Returns null when no cache list is held. Otherwise it returns a new list holding each cache
     * entry's dependency data in the same order, so changes to the returned list do not touch
     * cacheList.
     */
    public ArrayList<DependencyData> getClientCacheList() {
        ArrayList<DependencyData> dataList = null;

        if (cacheList != null) {
            dataList = new ArrayList<DependencyData>();
            for (CacheCompData cacheData : cacheList)
                dataList.add(cacheData.getDependencyData());
        }

        return dataList;
    }

    public PackageData getPackageData() {
        return packageData;
    }

    public void setPackageData(PackageData packageData) {
        this.packageData = packageData;
    }

    public String getTestSetId() {
        return testSetId;
    }

    public void setTestSetId(String testSetId) {
        this.testSetId = testSetId;
    }

    public HashMap<String, ItemParameters> getItemParamList() {
        return itemParamList;
    }

    public void setItemParamList(HashMap<String, ItemParameters> itemParamList) {
        this.itemParamList = itemParamList;
    }

    public TestStateExtension getTestState() {
        return testState;
    }

    public void setTestState(TestStateExtension testState) {
        this.testState = testState;
    }

    public int getUncompressedSize() {
        return param.getUncompressedSize();
    }

    public void setUncompressedSize(int uncompressedSize) {
        param.setUncompressedSize(uncompressedSize);
    }

    public int getCompressedSize() {
        return param.getCompressedSize();
    }

    public void setCompressedSize(int compressedSize) {
        param.setCompressedSize(compressedSize);
    }

    public BlobData getPreBuiltObject() {
        // The slot order is the stored format: 0 test state, 1 cache list, 2 package data, 3 item
        // parameters. setPreBuiltObject reads the same slots by index, so the two methods must
        // change together.
        Object[] objectData = new Object[4];
        objectData[0] = testState;
        objectData[1] = cacheList;
        objectData[2] = packageData;
        objectData[3] = itemParamList;

        byte[] uncompressedData = ServerUtility.convertObjectToByte(objectData);
        byte[] compressedData = ServerUtility.compressData(uncompressedData);

        // Records both lengths on the Parameter as a side effect, so its size getters reflect the
        // most recent packing.
        this.setUncompressedSize(uncompressedData.length);
        this.setCompressedSize(compressedData.length);

        // The BlobData size is the uncompressed length, which setPreBuiltObject later passes to
        // uncompressData.
        return new BlobData(compressedData, uncompressedData.length, compressedData.length);
    }

    public void setPreBuiltObject(BlobData blobData) {
        // A null blob, or one whose compressed size is 0 or less, is ignored and leaves the
        // payload fields and sizes as they were.
        if (blobData != null && blobData.getCompressedSize() > 0) {
            this.setUncompressedSize(blobData.getSize());
            this.setCompressedSize(blobData.getCompressedSize());

            byte[] data = ServerUtility.uncompressData(blobData.getByteData(), blobData.getSize());
            // The casts assume the array written by getPreBuiltObject; a blob of any other shape
            // fails here with a ClassCastException or ArrayIndexOutOfBoundsException.
            Object[] objectData = (Object[]) ServerUtility.convertByteToObject(data);
            testState = (TestStateExtension) objectData[0];
            cacheList = (ArrayList<CacheCompData>) objectData[1];
            packageData = (PackageData) objectData[2];
            itemParamList = (HashMap<String, ItemParameters>) objectData[3];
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

    /**
     * Compressed bytes plus the uncompressed length (size) and compressed length (compressedSize)
     * needed to restore them.
     */
    public static class BlobData implements Serializable {

        private static final long serialVersionUID = -6814200794711123803L;
        private byte[] byteData;
        private int size;
        private int compressedSize;

        public BlobData(byte[] byteData, int size, int compressedSize) {
            this.byteData = byteData;
            this.size = size;
            this.compressedSize = compressedSize;
        }

        public byte[] getByteData() {
            return byteData;
        }

        public int getSize() {
            return size;
        }

        public int getCompressedSize() {
            return compressedSize;
        }
    }

    /**
     * Metadata for the pre-built object, used both directly and through the outer class's
     * delegating accessors. Attributes are kept as a map from each value to itself, which works as
     * a set. Item-table ids are kept as an ordered list. A testConfigVersion of -1 marks the
     * version as unset.
     */
    public static class Parameter implements Serializable {
        private String pkgId;
        private int pkgCode;
        private int objectId;
        private int objectType;
        private String objectVersion;
        private int systemVersion;
        private String shortForm;
        private String baseFormTemplate;
        private List<String> itemTableId = new ArrayList<String>();
        /**
         * Key and value are always the same string, so a repeated attribute is stored only once.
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
        /**
         * -1 marks the version as unset, and getTestConfigInfo leaves it out of its text in that
         * case.
         */
        private int testConfigVersion = -1;

        public int getObjectType() {
            return objectType;
        }

        public void setObjectType(int objectType) {
            this.objectType = objectType;
        }

        public int getSystemVersion() {
            return systemVersion;
        }

        public void setSystemVersion(int systemVersion) {
            this.systemVersion = systemVersion;
        }

        public String[] getAttribute() {
            String[] attribute = null;

            // An empty map yields null rather than an empty array, and getAttributeString relies
            // on that null.
            if (attributeList.size() > 0) {
                attribute = new String[attributeList.size()];
                attributeList.values().toArray(attribute);
            }

            return attribute;
        }

        public String getAttributeString() {
            String[] attList = getAttribute();

            if (attList != null) {
                // Joins with "|" and then drops the trailing separator: values a and b give "a|b",
                // or "b|a", because map order is not fixed.
                String att = "";
                for (String attData : attList)
                    att += attData + "|";
                att = att.substring(0, att.length() - 1);
                // Caps the joined text at 512 characters, so the cut can fall inside a value.
                if (att.length() > 512)
                    att = att.substring(0, 512);

                return att;
            }

            return null;
        }

        public void setAttribute(String[] attribute) {
            if (attribute != null) {
                for (String attData : attribute) {
                    // Putting an existing value again leaves the map unchanged, so duplicates
                    // collapse; a null array is ignored.
                    attributeList.put(attData, attData);
                }
            }
        }

        public void setAttribute(String attribute) {
            if (attribute != null) {
                // Splits on "|" and skips empty tokens, so "a||b|a" adds only a and b. This undoes
                // getAttributeString unless that string was cut at 512.
                StringTokenizer tokenizer = new StringTokenizer(attribute, "|");
                while (tokenizer.hasMoreTokens()) {
                    String att = tokenizer.nextToken();
                    attributeList.put(att, att);
                }
            }
        }

        public Timestamp getCreateDate() {
            return createDate;
        }

        public String getCreateDateDisplay() {
            if (createDate != null) {
                String s = createDate.toString();
                // Timestamp.toString begins with the date, a space and hh:mm:ss, so keeping two
                // characters past the first colon keeps the text up to the minutes and drops
                // seconds and fractions. The end and start date displays work the same way.
                return s.substring(0, s.indexOf(":") + 3);
            } else {
                return "";
            }
        }

        public void setCreateDate(Timestamp createDate) {
            this.createDate = createDate;
        }

        public String getDescription() {
            return desc;
        }

        public void setDescription(String desc) {
            // Null is stored as an empty string, so getDescription does not return null once this
            // setter has run.
            if (desc != null)
                this.desc = desc;
            else
                this.desc = "";
        }

        public Timestamp getEndDate() {
            return endDate;
        }

        public String getEndDateDisplay() {
            if (endDate != null) {
                String s = endDate.toString();
                return s.substring(0, s.indexOf(":") + 3);
            } else {
                return "";
            }
        }

        public void setEndDate(Timestamp endDate) {
            this.endDate = endDate;
        }

        public String getItemTableIdStorageForm() {
            String id = "";

            // Joins the ids with "|" and no trailing separator: ids A, B, C give "A|B|C", one id
            // gives just that id, and an empty list gives an empty string.
            if (itemTableId != null && itemTableId.size() > 0) {
                for (int i = 0; i < itemTableId.size() - 1; i++)
                    id += itemTableId.get(i) + "|";
                id += itemTableId.get(itemTableId.size() - 1);
            }

            return id;
        }

        public List<String> getItemTableIdList() {
            return itemTableId;
        }

        public void setItemTableId(List<String> idList) {
            // Null leaves the current ids untouched; otherwise the ids are copied in, so later
            // changes to idList do not affect this list.
            if (idList != null) {
                itemTableId.clear();
                itemTableId.addAll(idList);
            }
        }

        public void setItemTableId(String idList) {
            // Appends the pipe-separated ids to those already held without clearing them, unlike
            // the list form.
            StringTokenizer token = new StringTokenizer(idList, "|");

            while (token.hasMoreTokens())
                itemTableId.add(token.nextToken());
        }

        public int getObjectId() {
            return objectId;
        }

        public void setObjectId(int objectId) {
            this.objectId = objectId;
        }

        public String getPkgId() {
            return pkgId;
        }

        public void setPkgId(String pkgId) {
            this.pkgId = pkgId;
        }

        public int getPackageCode() {
            return pkgCode;
        }

        public void setPackageCode(int pkgCode) {
            this.pkgCode = pkgCode;
        }

        public Timestamp getStartDate() {
            return startDate;
        }

        public String getStartDateDisplay() {
            if (startDate != null) {
                String s = startDate.toString();
                return s.substring(0, s.indexOf(":") + 3);
            } else {
                return "";
            }
        }

        public void setStartDate(Timestamp startDate) {
            this.startDate = startDate;
        }

        public double getCompositeWeight() {
            return compositeWeight;
        }

        public void setCompositeWeight(double compositeWeight) {
            this.compositeWeight = compositeWeight;
            // Copies the composite weight into the selection weight, so setSelectionWeight must
            // come after this call for the two to differ. Composite 0.4 then selection 0.7 keeps
            // both values, while the reverse order leaves both at 0.4.
            selectionWeight = compositeWeight;
        }

        public double getSelectionWeight() {
            return selectionWeight;
        }

        public void setSelectionWeight(double selectionWeight) {
            this.selectionWeight = selectionWeight;
        }

        public String getObjectVersion() {
            return objectVersion;
        }

        public void setObjectVersion(String objectVersion) {
            this.objectVersion = objectVersion;
        }

        public String getShortForm() {
            return shortForm;
        }

        public void setShortForm(String shortForm) {
            this.shortForm = shortForm;
        }

        public String getBaseFormTemplate() {
            return baseFormTemplate;
        }

        public void setBaseFormTemplate(String baseFormTemplate) {
            this.baseFormTemplate = baseFormTemplate;
        }

        public int getUncompressedSize() {
            return uncompressedSize;
        }

        public void setUncompressedSize(int uncompressedSize) {
            this.uncompressedSize = uncompressedSize;
        }

        public int getCompressedSize() {
            return compressedSize;
        }

        public void setCompressedSize(int compressedSize) {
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

        public String getTestConfigInfo() {
            // Builds a label from the applied block admin code and the version. Code X with
            // version 3 gives "X; 3", code X alone gives "X", version 3 alone gives "3", and
            // neither gives null.
            if (appliedBlockAdminCode != null) {
                String s = appliedBlockAdminCode;
                if (testConfigVersion != -1)
                    s += "; " + testConfigVersion;
                return s;
            } else {
                if (testConfigVersion != -1)
                    return String.valueOf(testConfigVersion);
            }

            return null;
        }
    }

}

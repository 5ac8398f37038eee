package org.synorel.mst.componentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.mst.cache.AssemblerUnitGroup;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.cache.FriendEnemyRule;
import org.synorel.mst.util.MSTUtilities;

/**
 * Holds one delivery template together with the AU groups chosen for it, and prints itself as
 * indented log text.
 */
public class DeliveryTemplateData implements LogStatement, Serializable{
	public static final String USAGE_CATEGORY_STANDARD = "Standard";
	public static final String USAGE_CATEGORY_ADA = "ADA";
	private static final long serialVersionUID = 3661178851706291042L;
	private String delTempId; //delivery template id
	private String acdId; //admin control definition id
	private int	   acdVersion;
	private String adminCode;
	private String constraint;
	private long   timestamp;
	private List<AssemblerUnitGroupData> augList;
	private List<DeliveryBlock> deliveryBlockList;
	private FriendEnemyRule friendEnemyRule;
	private List<String> testScoreSpec;
	private int totalPath;
	
	
	/**
	 * Constructor - DeliveryTemplateData
	 * @param delTempId - delivery template ID
	 */
	public DeliveryTemplateData(String delTempId){
		this.delTempId = delTempId;
	}
	
	/**
	 * Returns delivery template ID
	 * @return delivery template ID
	 */
	public String getDelTempId(){
		return delTempId;
	}
	
	
	/**
	 * Returns ACD Id
	 * @return ACD Id
	 */
	public String getACDId() {
		return acdId;
	}
	
	/**
	 * Sets ACD Id
	 * @param acdId ACD Id
	 */
	public void setACDId(String acdId) {
		this.acdId = acdId;
	}
	
	/**
	 * Returns ACD version
	 * @return ACD version
	 */
	public int getACDVersion() {
		return acdVersion;
	}
	
	/**
	 * Sets ACD version
	 * @param acdVersion ACD version
	 */
	public void setACdVersion(int acdVersion) {
		this.acdVersion = acdVersion;
	}
	
	/**
	 * Returns admin code
	 * @return admin code
	 */
	public String getAdminCode(){
		return adminCode;
	}
	
	/**
	 * Sets admin code
	 * @param adminCode admin code
	 */
	public void setAdminCode(String adminCode){
		this.adminCode = adminCode;
	}
	
	/**
	 * Returns constraint
	 * @return constraint
	 */
	public String getConstraint(){
		return constraint;
	}
	
	/**
	 * Sets constraint
	 * @param constraint constraint
	 */
	public void setConstraint(String constraint){
		this.constraint = constraint;
	}
	
	/**
	 * Returns timestamp
	 * @return timestamp
	 */
	public long getTimestamp(){
		return timestamp;
	}
	
	/**
	 * Sets timestamp
	 * @param timestamp timestamp
	 */
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	/**
	 * Returns assembler unit group
	 * @return assembler unit group
	 */
	public List<AssemblerUnitGroupData> getAssemblerUnitGroup(){
		return augList;
	}
	
	/**
	 * Returns the IDs of the Assembler Unit Groups
	 * @return A list of Assembler Unit Group IDs
	 */
	public List<String> getAssemblerUnitGroupId(){
		List<String> list = new ArrayList<String>();
		// Throws if the AU group list was never set.
		for(AssemblerUnitGroup aug: augList){
			list.add(aug.getAUGId());
		}
		return list;
	}
	
	/**
	 * Sets Assembler Unit Group
	 * @param augList A list of Assembler Unit Group
	 */
	public void setAssemblerUnitGroup(ArrayList<AssemblerUnitGroupData> augList){
		this.augList = augList;
	}
	
	/**
	 * Returns Delivery Block based on block number
	 * @param blockNum Block Number
	 * @return Delivery Block
	 */
	public DeliveryBlock getDeliveryBlock(int blockNum) {
		// Block numbers start at 1, so block 1 is element 0; 0 or a number past the size throws.
		return deliveryBlockList.get(blockNum-1);
	}

	/**
	 * Set a list of Delivery Block
	 * @param deliveryBlock A list of Delivery Block
	 */
	public void setDeliveryBlock(ArrayList<DeliveryBlock> deliveryBlock){
		deliveryBlockList = deliveryBlock;
	}
	
	/**
	 * Returns total delivery block
	 * @return total delivery block
	 */
	public int getDeliveryBlockSize() {
		// Throws if the block list was never set.
		return deliveryBlockList.size();
	}
	
	
	
	public String toString(){
		return generateLog("");
	}

	
	/**
	 * Returns friend enemy rule
	 * @return friend enemy rule
	 */
	public FriendEnemyRule getFriendEnemyRule() {
		return friendEnemyRule;
	}

	/**
	 * Sets friend enemy rule
	 * @param friendEnemyRule friend enemy rule
	 */
	public void setFriendEnemyRule(FriendEnemyRule friendEnemyRule) {
		this.friendEnemyRule = friendEnemyRule;
	}

	public List<String> getTestScoreSpec() {
		return testScoreSpec;
	}

	public void setTestScoreSpec(List<String> testScoreSpec) {
		this.testScoreSpec = testScoreSpec;
	}

	public int getTotalPath() {
		return totalPath;
	}

	public void setTotalPath(int totalPath) {
		this.totalPath = totalPath;
	}

	/**
	 * One line per group, numbered from 1, for example "AUG.1 = X"; the last newline is trimmed,
	 * and with no groups the result is empty.
	 */
	public String generateAUGLog(){
		StringBuffer sf = new StringBuffer();
		if(augList != null){
			int count = 1;
			for(AssemblerUnitGroup aug: augList){
				sf.append("AUG.").append(count++).append(" = ").append(aug.getAUGId()).append("\n");
			}
		}

		String s = sf.toString();
		if(s.length() > 0){
			s = s.substring(0, s.length()-1);
		}
		return s;
	}
	
	@Override
	public String generateLog(String indent) {
		String titleIndent = "";
		// The title is pulled out two characters from the body; an indent of two characters or
		// less gives the title no indent at all.
		if(indent.length()>2){
			titleIndent = indent.substring(0, indent.length()-2);
		}
		StringBuffer sf = new StringBuffer(titleIndent).append("Delivery Template:\n");
		sf.append(indent).append("delTempId = ").append(delTempId).append("\n");
		sf.append(indent).append("adminCode = ").append(adminCode).append("\n");
		sf.append(indent).append("constraint = ").append(constraint).append("\n");
		sf.append(indent).append("timestamp = ").append(MSTUtilities.formatTimestamp(timestamp)).append("\n");
	
		if(augList != null){
			for(AssemblerUnitGroup aug: augList){
				sf.append(aug.generateLog(indent+"  "));
			}
		}

		if(deliveryBlockList != null){
			for(DeliveryBlock db: deliveryBlockList){
				sf.append(db.generateLog(indent+"  "));
			}
		}

		if(friendEnemyRule != null){
			sf.append(friendEnemyRule.generateLog(indent+"  "));
		}

		if(testScoreSpec != null){
			for(String s: testScoreSpec){
				sf.append(indent).append("test score = ").append(s).append("\n");
			}
		}
		
		return sf.toString();
	}
	
	/**
	 * The template id followed by each group id, separated by "|"; it gives templates with the
	 * same groups the same key.
	 */
	public String getValidationId(){
		String s = delTempId;
		if(augList != null){
			for(AssemblerUnitGroupData aug: augList){
				s += "|"+aug.getAUGId();
			}
		}
		return s;
	}
	
}

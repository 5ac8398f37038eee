package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The item group component contains information about the item group. The item
 * group component points to an assoc term component that contains a list of
 * items that are associated together. The item group component also contains a
 * reference to a direction component which contains text shared by the group of
 * items and a paraphrase which is the label by which the item group is known by
 * the candidates.
 *
 */
public class ItemGroupData extends NodeCompDataBase implements DirectionIF {

	private static final long serialVersionUID = -3740730389220835760L;

	// direction associated with an item group
	private DirectionData directionData;

	// flag to indicate whether to display the direction text
	private boolean isDisplayDirection;

	// paraphrase associated with an item group
	private String paraphrase;

	// member set
	private Set<String> memberSet;

	/**
	 * Constructor.
	 */
	public ItemGroupData() {

		// The member set starts empty, so isMember is false until setMemberGroup is called;
		// display of direction text is on by default.
		this.memberSet = new HashSet<String>();
		this.isDisplayDirection = true;
	}

	/**
	 * Check if there is a direction data associated with this item group.
	 * 
	 * @return Direction data in the component data
	 */
	@Override
	public boolean hasDirection() {
		return (this.directionData != null);
	}

	/**
	 * Get the DirectionData of this group.
	 * 
	 * @return DirectionData of this group
	 */
	@Override
	public DirectionData getDirection() {
		if (this.directionData != null) {
			this.directionData.setPkgId(super.getPkgId());
		}
		return this.directionData;
	}

	/**
	 * Set the DirectionData of this group.
	 * 
	 * @param directData
	 *            DirectionData of this group
	 */
	@Override
	public void setDirection(DirectionData directData) {
		this.directionData = directData;
	}

	/**
	 * Get the paraphrase of the item group.
	 * 
	 * @return paraphrase of the item group
	 */
	public String getParaphrase() {
		return this.paraphrase;
	}

	/**
	 * Set the paraphrase of the item group.
	 * 
	 * @param paraphrase
	 *            paraphrase of the item group
	 */
	public void setParaphrase(String paraphrase) {
		this.paraphrase = paraphrase;
	}

	/**
	 * Get the flag to indicate whether the direction text is displayed.
	 * 
	 * @return boolean flag to indicate whether the direction text should be
	 *         displayed
	 */
	public boolean isDisplayDirection() {
		return this.isDisplayDirection;
	}

	/**
	 * Set flag to indicate whether to display the direction text.
	 * 
	 * @param isDisplayDirection
	 *            flag to indicate whether to display the direction text
	 */
	public void setDisplayDirection(boolean isDisplayDirection) {
		this.isDisplayDirection = isDisplayDirection;
	}

	/**
	 * Check if an itemId is in the group.
	 * 
	 * @param itemId
	 *            item ID
	 * @return whether itemId is in the group
	 */
	public boolean isMember(String itemId) {
		return this.memberSet.contains(itemId);
	}

	/**
	 * Set member group.
	 * 
	 * @param memberList
	 *            member list
	 */
	public void setMemberGroup(List<String> memberList) {
		this.memberSet = new HashSet<String>(memberList);
	}

}

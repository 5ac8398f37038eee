/*
 * Describes an item group: optional direction text, whether that direction is shown (true by
 * default), a paraphrase, and the set of member item component ids used for membership tests.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemGroupData extends NodeCompDataBase implements DirectionIF {
    private static final long serialVersionUID = -3740730389220835760L;
    private DirectionData directionData;
    private boolean isDisplayDirection = true;
    private String paraphrase;
    private Set<String> memberSet = new HashSet<String>();
    
    @Override
    public boolean hasDirection() {
        return directionData != null;
    }

    @Override
    public DirectionData getDirection() {
        // Each read stamps the direction with this group's current package id, so the direction
        // follows any later package change; with no direction it returns null.
        if(directionData != null) {
            directionData.setPkgId(super.getPkgId());
        }
        return directionData;
    }

    @Override
    public void setDirection(final DirectionData directionData) {
        this.directionData = directionData;
    }


    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(final String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public boolean isDisplayDirection() {
        return isDisplayDirection;
    }

    public void setDisplayDirection(final boolean displayDirection) {
        this.isDisplayDirection = displayDirection;
    }

    public boolean isMember(String compId) {
        return memberSet.contains(compId);
    }

    public void setMemberGroup(final List<String> memberList) {
        // Copies the list into a new set, dropping duplicates; later edits to the list do not
        // affect membership.
        this.memberSet = new HashSet<String>(memberList);
    }
}

/*
 * Holds a group of reference entries as child Content nodes and turns them into
 * ReferenceGroup.Content values, each built from one entry's content component id and description.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.state.ReferenceGroup;

public class ReferenceSetData extends NodeCompDataBase {
    private static final long serialVersionUID = -8244420522175747245L;

	public ReferenceSetData() {
    }

	/**
	 * Casts the base child array to Content[] and maps each entry in order through its getContent;
	 * returns null, not an empty array, when there are no children.
	 */
	public ReferenceGroup.Content[] getContent(){
        org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData.Content[] compList =
            (org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData.Content[])super.getCompList();
        if (compList.length > 0) {
        	ReferenceGroup.Content[] contents = new ReferenceGroup.Content[compList.length];
            for(int i=0;i<contents.length;i++){
                contents[i] = compList[i].getContent();
            }
            return contents;
        }else{
            return null;
        }
    }

    public static class Content extends NodeCompDataBase{
	    private String contentCompId;
	    private String desc;

	    /**
	     * Builds a new ReferenceGroup.Content from the current id and description on each call, so
	     * later setter changes appear in later results.
	     */
	    public ReferenceGroup.Content getContent(){
	        return new ReferenceGroup.Content(contentCompId,desc);
	    }
	    /**
	     * The argument becomes the node's own component id through the base class; contentCompId
	     * is separate and stays null until it is set.
	     */
	    public Content(String compId){
	        super.setCompId(compId);
	    }
		public String getContentCompId() {
			return contentCompId;
		}
		public void setContentCompId(String contentCompId) {
			this.contentCompId = contentCompId;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
    }
}

/*
 * Holds a reference set as a node whose children are Content entries, each with a content
 * component id and a description. The outer getContent walks that child list in order and builds
 * one ReferenceGroup.Content per entry, so the result keeps the children's order.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import org.synorel.ibt.delivery.common.state.ReferenceGroup;

/**
 * <P>DESCRIPTION : reference set data class. Inherit from node component data
 * base.
 */

public class ReferenceSetData extends NodeCompDataBase {

  private static final long serialVersionUID = -8244420522175747245L;

  /* reference group 'content' data */
  public static class Content extends NodeCompDataBase {

    private String contentCompId;

    private String desc;

    /**
     * Builds a new value from the current id and description on each call, so setter changes show
     * in the next result.
     */
    public ReferenceGroup.Content getContent() {
      return new ReferenceGroup.Content(contentCompId, desc);
    }

    /**
     * Sets the inherited component id, which is kept apart from contentCompId.
     */
    public Content(String compId) {
      super.setCompId(compId);
    }

    public String getContentCompId() {
      return contentCompId;
    }

    public void setContentCompId(String compId) {
      contentCompId = compId;
    }

    public String getDesc() {
      return desc;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }
  }

  public ReferenceGroup.Content[] getContent() {
    // The cast needs the stored child array to be non-null and created as a Content[].
    Content[] content = (Content[]) super.getCompList();
    if(content.length > 0) {
      ReferenceGroup.Content[] referenceContent = new ReferenceGroup.Content[content.length];
      for (int i = 0; i < referenceContent.length; i++) {
        referenceContent[i] = content[i].getContent();
      }
      return referenceContent;
    }
    // An empty child array yields null rather than an empty array.
    return null;
  }
}

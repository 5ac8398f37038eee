package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Description: This class contains the template data for a Template item.
 * </p>
 */

public class ItemTemplate {
  private int first;
  private int second;
  private int third;
  /**
   * A null source leaves all three fields at zero.
   */
  public ItemTemplate(ItemTemplate itemTemplate) throws Exception {
    if (itemTemplate!=null) {
      first=itemTemplate.first;
      second=itemTemplate.second;
      third=itemTemplate.third;
    }
  }
  public ItemTemplate() {  }
}

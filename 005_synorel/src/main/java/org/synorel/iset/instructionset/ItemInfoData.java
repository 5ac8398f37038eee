package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * Class extending the InstructionBox class
 *
 */

public class ItemInfoData extends InstructionBox {
   /**
    * Fixes the serialized form's version so stored instances stay readable while the class keeps
    * this value.
    */
   private static final long serialVersionUID = -8375831942683735092L;

   /**
    * Reference Ids for users of this class
    */
   public final static int ASSOCIATE = 42;

   /**
    * Integer member variable to hold response class
    */
   private int nResponseClass;

   /**
    * Integer member variable to hold response Type
    */
   private int nResponseType;

   /**
    * Integer member variable to hold number of item panes
    */
   private int nNumberOfItemPanes;

   /**
    * Integer member variable to hold pane space width
    */
   private int nPaneSpaceWidth;

   /**
    * Boolean member variable telling whether response capture is allowed at
    * item level
    */
   private Boolean bResponseCaptureAllowedItemLevelForItem = null;

   /**
    * Vector member variable to hold pane templates
    */
   private Vector<PaneTemplate> vPaneTemplates;

   /**
    * member variable to hold the flag bInteractive.
    */
   private boolean bInteractive;

   private String memberSeqNo;

   /**
    * Static, so the flag is shared by every instance rather than held per item.
    */
   private static boolean saveAllClicked;

   /**
    * Static and shared across all instances, like saveAllClicked.
    */
   private static boolean resetSetAccNum;

   private boolean isCombinedSet;

   /**
    * Vector member variable to hold pane data
    */
   private Vector<Vector> vPaneData;

   /**
    * String member variable to hold the interactive members list.
    */
   private String interactiveMembersList;

   /**
    * integer member variable to hold number of required responses.
    */
   private int nNumberOfRequiredResponses = -1;

   /**
    * member variable to hold accession number
    */
   private String strAccessionNumber;

   /**
    * member variable to hold set accession number
    */
   private String strSetAccessionNumber;

   /**
    * Boolean member variable to hold toggle to leader values
    */
   private boolean bToggleToSetLeader;

   /**
    * Boolean member variable to hold  isSetMember values
    */
   private boolean isSetMember;

   /**
    * String member variable to hold paraphrase text
    */
   private String strParaphraseText;

   /**
    * default pane data, returned when the requested pane is out of range
    */
   private PaneData defaultPaneData = new PaneData(
         1001,
         new Vector(),
         DisplayConstants.DEFAULT_FORE_COLOR,
         DisplayConstants.DEFAULT_BACK_COLOR,
         DisplayConstants.DEFAULT_FONT,
         false,
         15002,
         1,
         DisplayConstants.DEFAULT_FORE_COLOR,
         6002,
         6002,
         0.0f,
         0.0f,
         0.0f,
         0.0f,
         false,
         false,
         false,
         false,
         0.0f,
         0.0f,
         0,
         0,
         0.0f,
         false,
         false,
         true,
         new Vector(),
         new Vector(),
         new Vector(),
         null);

   /**
    * member variable to hold number of count for combining the set and leader together
    */
   private int noOfCSL;

   /**
    * Boolean member variable to check the response is summative for the combined set.
    */
   private boolean isSummativeItem;
   /**
    * Constructor to be used during creation of the itemInfoData
    *
    * @param id
    *            int
    * @param children
    *            Vector
    * @param foreColor
    *            Color
    * @param backColor
    *            Color
    * @param font
    *            ItemFont
    * @param visible
    *            boolean
    * @param leftMargin
    *            int
    * @param rightMargin
    *            int
    * @param borderColor
    *            Color
    * @param width
    *            int
    * @param height
    *            int
    * @param topPadding
    *            float
    * @param bottomPadding
    *            float
    * @param leftPadding
    *            float
    * @param rightPadding
    *            float
    * @param hasTopBorder
    *            boolean
    * @param hasBottomBorder
    *            boolean
    * @param hasLeftBorder
    *            boolean
    * @param hasRightBorder
    *            boolean
    * @param spaceBefore
    *            float
    * @param spaceAfter
    *            float
    * @param alignment
    *            int
    * @param orientation
    *            int
    * @param nResponseClass
    *            int
    * @param nResponseType
    *            int
    * @param vPaneTemplates
    *            Vector
    * @param nPaneSpaceWidth
    *            int
    * @param nNumberOfItemPanes
    *            int
    * @param paneDataList
    *            Vector
    * @param strAccessionNumber
    *            String
    * @param strSetAccessionNumber
    *            String
    * @param bToggleToSetLeader
    *            boolean
    * @param strParaphraseText
    *            String
    * @param nNumberOfRequiredResponses
    *            int
    * @param name
    *            String
    * @param bResponseCaptureAllowedItemLevelForItem
    *            Boolean
    * @param bInteractive
    *            boolean
    * @param interactiveMembersList
    *            String
    * @param memberSeqNo
    *            String
    */

   public ItemInfoData(final int id, final Vector<InstructionBase> children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int width, final int height,
         final float topPadding, final float bottomPadding,
         final float leftPadding, final float rightPadding,
         final boolean hasTopBorder, final boolean hasBottomBorder,
         final boolean hasLeftBorder, final boolean hasRightBorder,
         final float spaceBefore, final float spaceAfter, final int alignment,
         final int orientation, final int nResponseClass,
         final int nResponseType, final Vector<PaneTemplate> vPaneTemplates,
         final int nPaneSpaceWidth, final int nNumberOfItemPanes,
         final Vector<PaneData> paneDataList, final String strAccessionNumber,
         final String strSetAccessionNumber, final boolean bToggleToSetLeader,
         final String strParaphraseText, final int nNumberOfRequiredResponses,
         final String name,
         final Boolean bResponseCaptureAllowedItemLevelForItem,
         final boolean bInteractive, final String interactiveMembersList,
         final String memberSeqNo) {
      // Both constructors pass the same layout arguments to the base class and differ only in the
      // set and combined-set fields they store.
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, width, height, topPadding, bottomPadding,
            leftPadding, rightPadding, hasTopBorder, hasBottomBorder,
            hasLeftBorder, hasRightBorder, spaceBefore, spaceAfter, alignment,
            orientation, name);

      this.nResponseClass = nResponseClass;
      this.bResponseCaptureAllowedItemLevelForItem = bResponseCaptureAllowedItemLevelForItem;
      this.interactiveMembersList = interactiveMembersList;
      this.memberSeqNo = memberSeqNo;
      this.nResponseType = nResponseType;
      this.vPaneTemplates = vPaneTemplates;
      this.nNumberOfItemPanes = nNumberOfItemPanes;
      this.bInteractive = bInteractive;
      // vPaneData is always null at this point in a new object, so a fresh outer vector is created
      // and the given list becomes item pane 1.
      if (vPaneData == null) {
         vPaneData = new Vector<Vector>();
      }
      // The caller's list is stored as given, so later changes to it show through getPaneData; a
      // null list is stored as a null entry.
      vPaneData.add(paneDataList);
      this.nPaneSpaceWidth = nPaneSpaceWidth;
      this.strAccessionNumber = strAccessionNumber;
      this.strSetAccessionNumber = strSetAccessionNumber;
      // Repeats the assignment above with the same value; it has no further effect.
      this.strSetAccessionNumber = strSetAccessionNumber;
      this.bToggleToSetLeader = bToggleToSetLeader;
      this.strParaphraseText = strParaphraseText;
      this.nNumberOfRequiredResponses = nNumberOfRequiredResponses;
   }

   /**
    * This Parameterized constructor is created to incorporate the extra param
    * i.e is Set member added to the ItemInfoData class members.
    *
    * @param id
    *            int
    * @param children
    *            Vector
    * @param foreColor
    *            Color
    * @param backColor
    *            Color
    * @param font
    *            ItemFont
    * @param visible
    *            boolean
    * @param leftMargin
    *            int
    * @param rightMargin
    *            int
    * @param borderColor
    *            Color
    * @param width
    *            int
    * @param height
    *            int
    * @param topPadding
    *            float
    * @param bottomPadding
    *            float
    * @param leftPadding
    *            float
    * @param rightPadding
    *            float
    * @param hasTopBorder
    *            boolean
    * @param hasBottomBorder
    *            boolean
    * @param hasLeftBorder
    *            boolean
    * @param hasRightBorder
    *            boolean
    * @param spaceBefore
    *            float
    * @param spaceAfter
    *            float
    * @param alignment
    *            int
    * @param orientation
    *            int
    * @param nResponseClass
    *            int
    * @param nResponseType
    *            int
    * @param vPaneTemplates
    *            Vector
    * @param nPaneSpaceWidth
    *            int
    * @param nNumberOfItemPanes
    *            int
    * @param paneDataList
    *            Vector
    * @param strAccessionNumber
    *            String
    * @param strSetAccessionNumber
    *            String
    * @param bToggleToSetLeader
    *            boolean
    * @param strParaphraseText
    *            String
    * @param nNumberOfRequiredResponses
    *            int
    * @param name
    *            String
    * @param isSetMember
    *            boolean
    * @param bResponseCaptureAllowedItemLevelForItem
    *            Boolean
    * @param bInteractive
    *            boolean
    * @param interactiveMembersList
    *            String
    * @param memberSeqNo
    *            String
    * @param isCombinedSet
    *            boolean
    * @param noOfCSL
    *            int
    * @param isSummativeItem
    *            boolean
    */

   public ItemInfoData(final int id, final Vector<InstructionBase> children,
         final Color foreColor, final Color backColor, final ItemFont font,
         final boolean visible, final int leftMargin, final int rightMargin,
         final Color borderColor, final int width, final int height,
         final float topPadding, final float bottomPadding,
         final float leftPadding, final float rightPadding,
         final boolean hasTopBorder, final boolean hasBottomBorder,
         final boolean hasLeftBorder, final boolean hasRightBorder,
         final float spaceBefore, final float spaceAfter, final int alignment,
         final int orientation, final int nResponseClass,
         final int nResponseType, final Vector<PaneTemplate> vPaneTemplates,
         final int nPaneSpaceWidth, final int nNumberOfItemPanes,
         final Vector<PaneData> paneDataList, final String strAccessionNumber,
         final String strSetAccessionNumber, final boolean bToggleToSetLeader,
         final String strParaphraseText, final int nNumberOfRequiredResponses,
         final String name, final boolean isSetMember,
         final Boolean bResponseCaptureAllowedItemLevelForItem,
         final boolean bInteractive, final String interactiveMembersList,
         final String memberSeqNo, final boolean isCombinedSet,
         final int noOfCSL, final boolean isSummativeItem) {
      super(id, children, foreColor, backColor, font, visible, leftMargin,
            rightMargin, borderColor, width, height, topPadding, bottomPadding,
            leftPadding, rightPadding, hasTopBorder, hasBottomBorder,
            hasLeftBorder, hasRightBorder, spaceBefore, spaceAfter, alignment,
            orientation, name);

      this.nResponseClass = nResponseClass;
      this.bResponseCaptureAllowedItemLevelForItem = bResponseCaptureAllowedItemLevelForItem;
      this.memberSeqNo = memberSeqNo;
      this.interactiveMembersList = interactiveMembersList;
      this.nResponseType = nResponseType;
      this.vPaneTemplates = vPaneTemplates;
      this.nNumberOfItemPanes = nNumberOfItemPanes;
      this.bInteractive = bInteractive;
      // As in the other constructor, the given list becomes the only pane group list, for item
      // pane 1.
      if (vPaneData == null) {
         vPaneData = new Vector<Vector>();
      }
      vPaneData.add(paneDataList);
      this.nPaneSpaceWidth = nPaneSpaceWidth;
      this.strAccessionNumber = strAccessionNumber;
      this.strSetAccessionNumber = strSetAccessionNumber;
      this.strSetAccessionNumber = strSetAccessionNumber;
      this.bToggleToSetLeader = bToggleToSetLeader;
      this.strParaphraseText = strParaphraseText;
      this.nNumberOfRequiredResponses = nNumberOfRequiredResponses;
      this.isSetMember = isSetMember;
      this.isCombinedSet = isCombinedSet;
      // isSetMember, isCombinedSet, noOfCSL and isSummativeItem are set only here; the other
      // constructor leaves them false and zero.
      this.noOfCSL = noOfCSL;
      this.isSummativeItem = isSummativeItem;
   }

   /**
    * returns the Class type for the Response
    *
    * @return nResponseClass int
    */
   public int getResponseClass() {
      return nResponseClass;
   }

   /**
    * returns the Type for the Response
    *
    * @return nResponseType int
    */
   public int getResponseType() {
      return nResponseType;
   }

   /**
    * sets the Type for the Response
    *
    * @param nResponseType
    *            int
    */
   public void setResponseType(final int nResponseType) {
      this.nResponseType = nResponseType;
   }

   /**
    * sets the Class type for the Response
    *
    * @param nResponseClass
    *            int
    */
   public void setResponseClass(final int nResponseClass) {
      this.nResponseClass = nResponseClass;
   }

   /**
    * Returns whether response capture is allowed at item level
    *
    * @return Boolean
    */
   public Boolean isResponseCaptureAllowedItemLevelForItem() {
      return bResponseCaptureAllowedItemLevelForItem;
   }

   /**
    * Method getPaneTemplates.
    *
    * @return Vector
    */
   public Vector<PaneTemplate> getPaneTemplates() {
      return vPaneTemplates;
   }

   /**
    * Returns a space width for the item pane
    *
    * @return nPaneSpaceWidth int
    */
   public int getPaneSpaceWidth() {
      return nPaneSpaceWidth;
   }

   /**
    * Returns the item pane data
    *
    * @return vPaneData
    */
   public Vector<Vector> getPaneData() {
      // Returns the live outer vector, so callers can add or change pane lists in place.
      return this.vPaneData;
   }

   /**
    * Method getPaneData.
    *
    * @param nItemPane
    *            int
    * @param nPaneGroup
    *            int
    * @return PaneData
    * @throws Exception
    *            Exception
    */
   public PaneData getPaneData(final int nItemPane, final int nPaneGroup)
         throws Exception {
      // Both indexes are 1-based; for example (1, 2) reads the second group of the first item
      // pane. Zero, negatives or values past the end return the shared default instead of
      // throwing.
      if (((nPaneGroup - 1) >= 0) && ((nItemPane - 1) >= 0)
            && (nItemPane <= vPaneData.size())
            && (nPaneGroup <= vPaneData.get(nItemPane - 1).size())) {
         // The cast assumes every inner vector holds PaneData; any other element throws
         // ClassCastException.
         return (PaneData) vPaneData.get(nItemPane - 1).get(nPaneGroup - 1);
      } else {
         // The same default object is returned for every out-of-range request, so changes to it
         // affect all later misses.
         return defaultPaneData;
      }
   }

   /**
    * Method getAccessionNumber.
    *
    * @return String
    */
   public String getAccessionNumber() {
      return strAccessionNumber;
   }

   /**
    * Method getSetAccessionNumber.
    *
    * @return String
    */
   public String getSetAccessionNumber() {
      return strSetAccessionNumber;
   }

   /**
    * Method is toggle to set leader
    *
    * @return boolean
    */
   public boolean isToggleToSetLeader() {
      return bToggleToSetLeader;
   }

   /**
    * Method is set leader
    *
    * @return boolean
    */
   public boolean isSetLeader() {
      // Without a set accession number the item is never a leader.
      if (strSetAccessionNumber == null) {
         return false;
      } else {
         // Leader means the item's own accession number matches the set's, ignoring case; a null
         // strAccessionNumber with a set number present throws NullPointerException.
         return (strAccessionNumber).equalsIgnoreCase(strSetAccessionNumber);
      }
   }

   /**
    * Method isSetMember.
    *
    * @return boolean
    */
   public boolean isSetMember() {
      return this.isSetMember;
   }

   /**
    * Method getItemParaphraseText.
    *
    * @return String
    */
   public String getItemParaphraseText() {
      return strParaphraseText;
   }

   /**
    * Method getNumberOfRequiredResponses.
    *
    * @return int
    */
   public int getNumberOfRequiredResponses() {
      return nNumberOfRequiredResponses;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof ItemInfoData)) {
         return false;
      }

      if (!super.equals(obj)) {
         return false;
      }

      final ItemInfoData cmp = (ItemInfoData) obj;

      if (bToggleToSetLeader != cmp.bToggleToSetLeader) {
         return false;
      }

      if (nNumberOfItemPanes != cmp.nNumberOfItemPanes) {
         return false;
      }

      if (nNumberOfRequiredResponses != cmp.nNumberOfRequiredResponses) {
         return false;
      }

      if (nPaneSpaceWidth != cmp.nPaneSpaceWidth) {
         return false;
      }

      if (nResponseClass != cmp.nResponseClass) {
         return false;
      }

      if (nResponseType != cmp.nResponseType) {
         return false;
      }

      // The default pane data is compared too, so two items differ if their fallbacks differ.
      if (defaultPaneData == null) {
         if (cmp.defaultPaneData != null) {
            return false;
         }
      } else if (!defaultPaneData.equals(cmp.defaultPaneData)) {
         return false;
      }

      if (strAccessionNumber == null) {
         if (cmp.strAccessionNumber != null) {
            return false;
         }
      } else if (!strAccessionNumber.equals(cmp.strAccessionNumber)) {
         return false;
      }

      if (strParaphraseText == null) {
         if (cmp.strParaphraseText != null) {
            return false;
         }
      } else if (!strParaphraseText.equals(cmp.strParaphraseText)) {
         return false;
      }

      if (strSetAccessionNumber == null) {
         if (cmp.strSetAccessionNumber != null) {
            return false;
         }
      } else if (!strSetAccessionNumber.equals(cmp.strSetAccessionNumber)) {
         return false;
      }

      // vPaneData and vPaneTemplates are compared without null checks; a null vPaneTemplates on
      // this side throws.
      if (!vPaneData.equals(cmp.vPaneData)) {
         return false;
      }

      // isCombinedSet, noOfCSL, isSummativeItem, bInteractive, memberSeqNo, interactiveMembersList
      // and the capture flag are not part of equality.
      if (isSetMember != cmp.isSetMember) {
         return false;
      }

      if (!vPaneTemplates.equals(cmp.vPaneTemplates)) {
         return false;
      }

      return true;
   }

   /**
    * Method is bInteractive.
    *
    * @return bInteractive.
    */
   public boolean isbInteractive() {
      return bInteractive;
   }

   /**
    * Method sets value to bInteractive.
    *
    * @param bInteractive
    *            member variable to hold flag.
    */
   public void setbInteractive(final boolean bInteractive) {
      this.bInteractive = bInteractive;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      // The hash follows the superclass and the accession number, which equals compares.
      return 31 * super.hashCode() + (strAccessionNumber == null ? 0 : strAccessionNumber.hashCode());
   }

   /**
    * Method get InteractiveMembersList.
    *
    * @return interactiveMembersList.
    */
   public String getInteractiveMembersList() {
      return interactiveMembersList;
   }

   /**
    * Method set InteractiveMembersList.
    *
    * @param interactiveMembersList
    *            the interactive members list.
    */
   public void setInteractiveMembersList(
         final String interactiveMembersList) {
      this.interactiveMembersList = interactiveMembersList;
   }

   /**
    * Method get MemberSeqNo.
    *
    * @return memberSeqNo.
    */
   public String getMemberSeqNo() {
      return memberSeqNo;
   }

   /**
    * Method set MemberSeqNo.
    *
    * @param memberSeqNo
    *            the member sequence number.
    */
   public void setMemberSeqNo(final String memberSeqNo) {
      this.memberSeqNo = memberSeqNo;
   }

   /**
    * Method set SaveAllClicked.
    *
    * @param saveAllClicked
    *            flag shared by all instances.
    */
   public void setSaveAllClicked(final boolean saveAllClicked) {
      // Writes the static flag, so setting it through any instance changes it for all.
      ItemInfoData.saveAllClicked = saveAllClicked;
   }

   /**
    * Method get SaveAllClicked.
    *
    * @return boolean.
    */
   public boolean getSaveAllClicked() {
      return ItemInfoData.saveAllClicked;
   }

   /**
    * Method set ResetSetAccNum.
    *
    * @param resetSetAccNum
    *            flag shared by all instances.
    */
   public void setResetSetAccNum(final boolean resetSetAccNum) {
      // Also static: one call changes the value every instance reads.
      ItemInfoData.resetSetAccNum = resetSetAccNum;
   }

   /**
    * Method get ResetSetAccNum.
    *
    * @return boolean.
    */
   public boolean getResetSetAccNum() {
      return ItemInfoData.resetSetAccNum;
   }

   /**
    * Method get IsCombinedSet.
    * @return boolean
    */
   public boolean getIsCombinedSet() {
      return this.isCombinedSet;
   }
   /**
    * Method get NoOfCSL.
    * @return int
    */
   public int getNoOfCSL() {
      return this.noOfCSL;
   }
   /**
    * Method isSummativeItem.
    * @return boolean
    */
   public boolean isSummativeItem() {
      return this.isSummativeItem;
   }
}

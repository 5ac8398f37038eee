/*
 * Builds the data for one item part from two cursors: the item XML (itemNode) and the format file
 * (nodeInfo). The constructor first reads the itempartmodel from the format side. updateData then
 * reads the part's attributes into responseType, responseClass, partId and partName, and walks the
 * composite children, adding RespAreaData and StemData and building the part's Response through
 * createResponse. Only after that does the constructor build the Scoring, because it takes the
 * response type, class and object. updateScoring then adds numeric, fraction or grid details.
 * Cursor moves are bracketed by pushState/popState so that each step starts from the same node.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Description: This class contains the items data for every item part.
 * </p>
 */
public class ItemPartData extends XmlInstructionBoxBase {
  private String partId;
  private String partName;
  /**
   * Starts at -1 until an attribute sets it; createResponse has no case for -1, so response stays
   * the plain Response made in updateData.
   */
  private int responseType = -1;
  private int responseClass = -1;
  /**
   * Replaced by createResponse each time a response is built, so it holds the last one created.
   */
  private Response response;
  /**
   * Set from essay or match responses in createResponse, and also set by isItemTimed for audio
   * parts.
   */
  private boolean timed;
  private Scoring scoreInfo;

  /**
   * Copies references, not objects, so the copy shares its Response and Scoring with the source.
   */
  public ItemPartData(ItemPartData itemPartData) {
    super(itemPartData);
    partId = itemPartData.partId;
    partName = itemPartData.partName;
    responseType = itemPartData.responseType;
    responseClass = itemPartData.responseClass;
    response = itemPartData.response;
    timed = itemPartData.timed;
    scoreInfo = itemPartData.scoreInfo;
  }
  public ItemPartData(XmlInstructionBase parent, ItemNode itemNode, ItemNode nodeInfo) throws IOException, Exception {
    setParent(parent);
    setInstructionTask(1179);
    nodeInfo.pushState();
    if (!nodeInfo.setCurrentTag("itempartmodel")) {
      throw new Exception("Missing Required Tag: itempartmodel");
    }
    // The format cursor is saved before it is moved to itempartmodel and restored after, so
    // updateData sees it where the caller left it.
    setInstructModel(new ItemPartModel(nodeInfo, getItemDataManager()));
    nodeInfo.popState();
    updateData(itemNode, nodeInfo);
    itemNode.backUpState();
    // Looks for the scoring tag relative to the item cursor's current node, and fails the whole
    // part if it is absent.
    if (!itemNode.setCurrentTag("item_scoring_information", itemNode.getCurrentNode())) {
      throw new Exception("Response information missing tag: item_scoring_information");
    }
    // Must follow updateData: it needs the response type, class and object that updateData set.
    scoreInfo = new Scoring(itemNode, getResponseClass(), getResponseType(),
       response, null, true);
    updateScoring(itemNode);
    itemNode.popState();
    // The pane number comes from the part model, after the model is set above.
    setPaneNumber(((ItemPartModel)getInstructModel()).getPaneNumber());
  }

  public void updateData(ItemNode itemNodeInfo, ItemNode nodeInfo) throws IOException, Exception {
    // Reset on each call, so a part with no composite response child keeps a base Response.
    response = new Response();
    // Attributes must be read first: createResponse switches on responseType and responseClass,
    // and TableGridResponse and MatchResponse are given partId.
    readItemAttributes(itemNodeInfo);
    itemNodeInfo.pushState();
    // Only children with tag type 2208 are descended into; their children are then dispatched by
    // tag type.
    for (boolean valid = itemNodeInfo.setToChild(); valid; valid = itemNodeInfo.setToNext()) {
      switch (itemNodeInfo.getTagType()) {
        case 2208:
          // check to see if it is a composite stem.
          for (boolean child = itemNodeInfo.setToChild(); child; child = itemNodeInfo.setToNext()) {
            switch (itemNodeInfo.getTagType()) {
              case 2213:
                // The format cursor is pushed before moving to the model tag and popped after, so
                // each child starts from the same format node.
                nodeInfo.pushState();
                if (!nodeInfo.setCurrentTag("itemcompositeresponsemodel")){
                  throw new Exception(" Node Not Found itemcompositeresponsemodel");
                }
                addItemData(new RespAreaData(this, itemNodeInfo, nodeInfo));
                nodeInfo.popState();
                break;
              case 2243:
                nodeInfo.pushState();
                if (!nodeInfo.setCurrentTag("itemcompositestemmodel")){
                  throw new Exception(" Node Not Found itemcompositestemmodel");
                }
                StemData stemData = new StemData(this, itemNodeInfo, nodeInfo, true);
                // May replace response, once for each InteractiveState found in the stem.
                processStemData(itemNodeInfo, nodeInfo, stemData);
                nodeInfo.popState();
                // The part's multimedia flag follows the most recent stem, because each stem
                // overwrites it.
                setIsMultiMedia(stemData.isMultiMedia());
                addItemData(stemData);
                break;
              case 2284:
                nodeInfo.pushState();
                if (!nodeInfo.setCurrentTag("itemcompositeresponsemodel")){
                  throw new Exception(" Node Not Found itemcompositeresponsemodel");
                }
                // Builds response from the part's type and class; the RespAreaData below receives
                // that object and the partId.
                createResponse(itemNodeInfo, nodeInfo, responseType, responseClass, getItemDataManager());
                if (!(response instanceof EssayResponse)) {  //kludge fix for essay
                  if (!nodeInfo.setCurrentTag("itemcompositeresponsemodel")) {
                    throw new Exception(" Node Not Found itemcompositeresponsemodel");
                  }
                }
                addItemData(new RespAreaData(this, itemNodeInfo, nodeInfo, response, partId));
                nodeInfo.popState();
                break;
              default:
                break;
            }
          }
          break;
        default:
          break;
      }
    }
    itemNodeInfo.popState();
  }


  /**
   * Scans two levels of the stem's instruct data and builds a response for each InteractiveState
   * found. For example, two InteractiveState entries build two responses, and the field keeps the
   * second.
   */
  private void processStemData(ItemNode itemNode, ItemNode nodeInfo, StemData stem) throws Exception{
    for (int i = 0; i < stem.getInstructData().size(); i++) {
      Vector sds = stem.getInstructData().get(i).getInstructData();
      for (int j = 0; j < sds.size(); j++) {
         if (sds.get(j) instanceof InteractiveState) {
           createResponse(itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
         }
      }
    }
  }

  /**
   * Chooses the Response subclass by responseType. Types 5 and 14 share NumericResponse, 23 and 24
   * share FillinBlankResponse, 31 and 39 share GenericStringResponse, and 33 and 34 share
   * CompositeResponse. Any other value, such as -1 or 32, leaves response unchanged. Only types 6
   * and 35 update timed.
   */
  private void createResponse(ItemNode itemNode, ItemNode nodeInfo, int responseType, int responseClass, ItemDataManager dataManager) throws Exception{
     switch (responseType) {
      case 1:
          response = new MultiChoiceResponse(itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
          break;
      case 2:
          response = new ScaleResponse (itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
          break;
      case 3:
          response = new BarHistogramResponse (itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
          break;
      case 4:
          response = new TableGridResponse(itemNode, nodeInfo, responseType, responseClass, partId);
             break;
      case 5:
          response = new NumericResponse(itemNode, responseType, responseClass);
          if (responseClass == 2) {
             int t=14;
          }
       break;
      case 6:
          response = new EssayResponse(itemNode, nodeInfo, responseType, responseClass);
          timed = ((EssayResponse)response).isTimed();
          break;
      case 7:
          response = new FractionResponse(itemNode, responseType, responseClass);
          break;
      case 8:
           response = new ZoneResponse(itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
          break;
      case 9:
          response = new OrderMatchResponse(itemNode, nodeInfo, responseType, responseClass);
          itemNode.pushState();
          itemNode.popState();
        break;
      case 10:
        response = new InsertTextResponse(this, itemNode, nodeInfo, responseType, responseClass);
        break;
      case 14:
          response = new NumericResponse(itemNode, responseType, responseClass);
          break;
      case 21:
          response = new AudioResponse(itemNode, nodeInfo, responseType, responseClass);
          break;
      case 22:
          response = new ComplexTableResponse(itemNode, nodeInfo, responseType, responseClass);
          itemNode.pushState();
          itemNode.popState();
          break;
      case 23:
          response = new FillinBlankResponse(itemNode, responseType, responseClass);
        break;
      case 24:
          response = new FillinBlankResponse(itemNode, responseType, responseClass);
        break;
      case 25:
          response = new Response(itemNode, responseType, responseClass);
          break;
      case 31:
      case 39:
        response = new GenericStringResponse(itemNode, nodeInfo, responseType, responseClass, getItemDataManager());
        break;
      case 33:
      case 34:
          response = new CompositeResponse(itemNode, responseType, responseClass);
          break;
      case 35:
          response = new MatchResponse(itemNode, nodeInfo, responseType, responseClass, partId);
          itemNode.pushState();
          itemNode.popState();
          timed = ((MatchResponse)response).isTimed();
          break;
      default:
        break;
    }
  }


  /**
   * Walks the item node's attributes after setItemAttrib. Tag 2250 sets responseType, tag 2253
   * sets responseClass, tag 2872 sets partId and tag 2873 sets partName; all other attributes are
   * ignored.
   */
  private void readItemAttributes(ItemNode itemNodeInfo) {
    itemNodeInfo.setItemAttrib();
    for (ItemAttribute attr = itemNodeInfo.getFirstAttribute(); attr != null; attr = itemNodeInfo.getNextAttribute()) {
       switch (attr.getTagType()) {
           case 2250:
               // Several node types map to one response type, for example 2251 and 2452 both give
               // 1. An unmatched value sets -1, so no response subclass is built.
               switch (getNodeType(attr.getStringValue())){
                 case 2113:
                     setResponseType(22);
                     break;
                 case 2125:
                     setResponseType(10);
                     break;
                 case 2126:
                     setResponseType(9);
                     break;
                 case 2251:
                     setResponseType(1);
                     break;
                 case 2306:
                     setResponseType(8);
                     break;
                 case 2313:
                 case 4072:
                     setResponseType(6);
                     break;
                 case 2318:
                     setResponseType(21);
                     break;
                 case 2319:
                     setResponseType(4);
                     break;
                 case 2444:
                     setResponseType(2);
                     break;
                 case 2449:
                     setResponseType(3);
                     break;
                 case 2452:
                     setResponseType(1);
                     break;
                 case 2670:
                     setResponseType(25);
                     break;
                 case 2788:
                     setResponseType(14);
                     break;
                 case 2856:
                     setResponseType(31);
                     break;
                 case 2858:
                     setResponseType(32);
                     break;
                 case 2865:
                     setResponseType(23);
                     break;
                 case 2866:
                     setResponseType(24);
                     break;
                 case 2867:
                     setResponseType(34);
                     break;
                 case 2868:
                     setResponseType(33);
                     break;
                 case 2869:
                     setResponseType(35);
                     break;
                 case 2900:
                     setResponseType(39);
                     break;
                 case 3450:
                     setResponseType(7);
                     break;
                 case 4026:
                     setResponseType(5);
                     break;
                 default:
                     setResponseType(-1);
                     break;
                 }
                 break;
           case 2253:
            // Unlike the type switch, an unmatched value leaves responseClass as it was.
            switch (getNodeType(attr.getStringValue())){
               case 2252:
                 setResponseClass(3);
                 break;
               case 2254:
               case 2388:
                 setResponseClass(1);
                 break;
               case 2255:
               case 2389:
                 setResponseClass(2);
                 break;
               default:
                 break;
            }
           break;
           case 2872:
                 // partId becomes the last whitespace-separated token, so "a b c" gives "c". A
                 // blank value leaves partId unchanged.
                 StringTokenizer st = new StringTokenizer(attr.getStringValue());
               while (st.hasMoreElements()) {
                 partId = st.nextToken();
               }
                 break;
              case 2873:
                 partName = attr.getStringValue();
                   break;
           default:
               break;
       }
    }
  }

  public String getPartName () {
    return partName;
  }

  public void setPartName (String partName) {
   this.partName = partName;
  }

 public int getResponseClass() {
      return responseClass;
  }

  public void setResponseClass(int respClass) {
    responseClass = respClass;
  }

  public int  getResponseType() {
      return responseType;
  }

 public void setResponseType(int respType) {
    responseType = respType;
  }

  public String getPartID() {
      return partId;
  }

  public void setPartID(String partID ) {
    this.partId = partID;
   }

  public Response getResponse() {
      return response;
  }

  public void setResponse(Response response ) {
    this.response = response;
  }

  /**
   * For audio parts (type 21) with leader prep time, timed is set to true and stays true for later
   * calls.
   */
  public boolean isItemTimed() {
    if (responseType == 21 && isLeaderPrepTime()) {
        timed=true;
    }
    return timed;
  }

    public Scoring getScoreInfo() {
        return scoreInfo;
    }

    public void setScoreInfo(Scoring scoring) {
        this.scoreInfo = scoring;
    }

    /**
     * Needs scoreInfo to be set already, which the constructor does. The state is pushed because
     * setCurrentTag moves the cursor and the caller pops its own state afterwards.
     */
    public void updateScoring(ItemNode itemNodeInfo) throws Exception {
      itemNodeInfo.pushState();
      // A numeric part gets entry data only when a numeric_entry tag is found; otherwise scoring
      // is left as it is.
      if (getResponseType() == 5 && itemNodeInfo.setCurrentTag("numeric_entry")) {
        NumericEntryData numericEntryData = new NumericEntryData();
        numericEntryData.updateData(itemNodeInfo, null);
        scoreInfo.updateNumericEntryData(numericEntryData);

       }
      if (getResponseType() == 7 && itemNodeInfo.setCurrentTag("fraction_entry")) {
        FractionEntryData fractionEntry = new FractionEntryData(null, itemNodeInfo, null);
        scoreInfo.updateFractionEntryData(fractionEntry);
      }
      if (getResponseType() == 4) {
        // this part's item_part node, or the document element when there is none
        Node partNode = itemNodeInfo.getCurrentNode();
        while (!partNode.getNodeName().equalsIgnoreCase("item_part") && partNode.getParentNode() instanceof Element) {
          partNode = partNode.getParentNode();
        }
        TableGridResponse gridChoiceData;
        // Reuses the part's grid response when there is one; otherwise a grid response is parsed
        // from the item node without a partId.
        if (response instanceof TableGridResponse) {
           gridChoiceData= (TableGridResponse)response;
        }else {
          gridChoiceData=new TableGridResponse(itemNodeInfo, null, responseType, responseClass);
        }
        scoreInfo.setExclusivity(gridChoiceData.getExclusivity());
        // Row and cell counts cover only the matching elements under this part's item_part node.
        int ngrow =  ((Element)partNode).getElementsByTagName("grid_choice_row").getLength(); //number of rows
        // getElementsByTagName counts matches at any depth. An item_part with 3 rows of 4 cells
        // each gives 3 rows and 12 cells.
        int ncell = ((Element)partNode).getElementsByTagName("grid_choice_cell").getLength();
        scoreInfo.setGridRowCount(ngrow);
        scoreInfo.setGridCellCount(ncell);
      }
      itemNodeInfo.popState();
    }

}

/*
 * Builds an interactive graph panel from graph instructions and keeps the item's response text in
 * step with it. A paint-response instruction carries a list of graph data entries, and each one is
 * size-checked, turned into a GMPanel with axis, tic and object settings, added to this draw area
 * and initialised. The initial locations of its objects are then written into a bracketed response
 * string. A task queued on the Swing event thread next either rebuilds a response saved under the
 * root draw area's "ResponseToRestore" state, or, when the initial-response flag is set, publishes
 * the initial response and saves it under "initialResponse". constructResponse and setResponse
 * later turn a loaded item response into the same format; they use graphPanel and the
 * possible-value lists set up by executeSubInstruct, so that method must run first.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.GraphData;
import org.synorel.iset.instructionset.GraphObject;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.isetdisplayer.graph.GMPanel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphDraw extends ItemRespAreaDraw
{

    private static final long serialVersionUID = -7516992139900874658L;
    /**
     * Size this draw area reports through getDrawAreaWidth and getDrawAreaHeight;
     * executeSubInstruct copies it from the graph data's width and height.
     */
    private int nImageWidth;
    private int nImageHeight;
    /**
     * Graph size from the current graph data, which validateGraphSize checks against the tic
     * layout and margins.
     */
    private int graphWidth;
    private int graphHeight;
    /**
     * Pixel margins handed to the panel; validateGraphSize also adds them to the tic span, so
     * changing one changes which graph sizes are accepted.
     */
    private int leftMargin = 50;
    private int rightMargin = 50;
    private int topMargin = 10;
    private int bottomMargin = 50;
    /**
     * Horizontal tic settings copied from the graph data: number of tics, pixel spacing between
     * them, value step, origin offset and start value. The vertical fields below mirror them.
     */
    private int hTicCount;
    private int hTicSpacing;
    private int hOriginOffset;
    private int vTicCount;
    private int vTicSpacing;
    private int vOriginOffset;
    private float hTicStep;
    private float vTicStep;
    /**
     * Start values for automatic axis numbering; -1 means no start value, and then no
     * possible-value list is built for that axis.
     */
    private float hStartLabel;
    private float vStartLabel;
    /**
     * Number of graph objects in the current graph data; it sizes the per-object arrays and
     * decides which response entry closes without a trailing comma.
     */
    private int numOfObjects = 0;
    /**
     * Tic values the automatic numbering produces, as Double strings such as "0.5".
     * isValidCoordinate accepts any value on an axis whose list is null, which holds when the axis
     * has explicit tic labels or a start value of -1 and no earlier call filled the list.
     */
    private String[] possibleXValuesList;
    private String[] possibleYValuesList;
    private GMPanel graphPanel;
    /**
     * Graph data of the latest executeSubInstruct call.
     */
    private GraphData graphData;
    private static final Logger logger = LoggerFactory.getLogger(GraphDraw.class);
    /**
     * Set true by executeSubInstruct once an object's initial location yields at least one
     * coordinate; the deferred task then publishes responseString as the initial response.
     */
    private boolean initialResponse;
    /**
     * Response text built from the objects' initial locations, in the form ["ID", _grid:=[...],
     * type:=[SOURCE_RES, type, [x,y],...]].
     */
    private StringBuilder responseString;

    public boolean isInitialResponse()
    {
        return initialResponse;
    }

    public void setInitialResponse(boolean initialResponse)
    {
        this.initialResponse = initialResponse;
    }

    public StringBuilder getResponseString()
    {
        return responseString;
    }

    public void setResponseString(StringBuilder responseString)
    {
        this.responseString = responseString;
    }

    /**
     * Creates the area with no handler argument; graphPanel stays null until executeSubInstruct
     * runs.
     */
    public GraphDraw() throws DisplayException
    {
        logger.info("Initializing Graph Draw ...");

    }

    /**
     * Passes the handler up; getRespHandler later casts it to GraphRespHandler, so it must be of
     * that type.
     */
    public GraphDraw(BaseRespHandler respHandler)
    {
        super(respHandler);
        logger.info("Initializing Graph Draw with Graph Response Handler...");

    }

    /**
     * Same as the one-argument form but also names the draw area, and logs nothing.
     */
    public GraphDraw(BaseRespHandler respHandler, String drawAreaName)
    {
        super(respHandler, drawAreaName);
    }

    /**
     * Reports the image width set from the graph data, which is zero until executeSubInstruct has
     * run.
     */
    @Override
    public int getDrawAreaWidth()
    {
        return getnImageWidth();
    }

    @Override
    public int getDrawAreaHeight()
    {
        return getnImageHeight();
    }

    /**
     * Only PAINT_RESPONSE is acted on: its data is a Vector of InstructionBase, each of which must
     * be GraphData and is passed to executeSubInstruct in order; any other task is ignored. Each
     * entry builds and adds its own panel, so graphPanel ends up holding the last one.
     */
    @Override
    public void executeSubInstruction(InstructionBase iBase) throws DisplayException
    {
        switch (iBase.getInstructionTask())
        {
        case PAINT_RESPONSE:
            for (InstructionBase graphInstruction : (Vector<InstructionBase>) iBase.getInstructionData())
            {
                executeSubInstruct(graphInstruction);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Runs one graph instruction end to end: copies its settings into fields, checks the size,
     * builds and initialises the panel, writes the initial response and queues the
     * restore-or-publish step. The GraphData cast and validateGraphSize sit outside the try, so a
     * wrong type or unfit size propagates to the caller, while failures after that go to the root
     * draw area's fatalError.
     */
    public void executeSubInstruct(InstructionBase iBase) throws DisplayException
    {
        logger.info("executing sub instruct for Graph Draw...");
        graphData = (GraphData) iBase;

        graphWidth = graphData.getWidth();
        graphHeight = graphData.getHeight();

        hTicCount = graphData.gethTicCount();
        hTicSpacing = graphData.gethTicSpacing();
        hTicStep = graphData.gethTicStep();
        hOriginOffset = graphData.gethTicOrigin();
        hStartLabel = graphData.gethTicMinValue();

        vTicCount = graphData.getvTicCount();
        vTicSpacing = graphData.getvTicSpacing();
        vTicStep = graphData.getvTicStep();
        vOriginOffset = graphData.getvTicOrigin();
        vStartLabel = graphData.getvTicMinValue();

        // Checked before the panel is created, so an unfit size stops here with a DisplayException
        // and nothing is added to the area.
        validateGraphSize();

        // set image size
        setnImageWidth(graphWidth);
        setnImageHeight(graphHeight);

        try
        {
            // ///////////////////////////////////////////////////////////////
            // Create a graph - GRAPH :
            // ///////////////////////////////////////////////////////////////
            graphPanel = new GMPanel(this, this.getpartID());

            // The settings below go straight from the graph data to the panel, except the vertical
            // origin, passed as vTicCount - (vTicOrigin - 1), which counts it from the other end
            // of the axis: with 10 tics, origin 1 becomes 10 and origin 3 becomes 8.
            graphPanel.setDebugMode(true); // for debuging
            // This ID opens every response string this class builds, read back through getItemID.
            graphPanel.setItemID("INA00176"); // set the item ID to
                                              // recognize this item
            graphPanel.setxAxisTitle(graphData.gethLabel()); // Set the x-axis title
            graphPanel.setyAxisTitle(graphData.getvLabel()); // Set the y-axis
                                                             // title
            graphPanel.setyTitleLeftPosition(true); // Align the y-axis title to
                                                    // the left of the graph.
                                                    // if this parameter is set
                                                    // to false, then it will be
                                                    // aligned to the right of
                                                    // the graph.
            graphPanel.setRotateYAxisTitle(true); // Set whether to rotate the
                                                  // y-axis title or not.
            graphPanel.setLeftMargin(leftMargin); // Set the left margin of the
                                                  // drawing panel.
                                                  // Default should be 50.
            graphPanel.setRightMargin(rightMargin); // Set the right margin of
                                                    // the drawing panel.
                                                    // Default should be 50.
            graphPanel.setTopMargin(topMargin); // Set the top margin of the
                                                // drawing panel.
                                                // Default should be 10.
            graphPanel.setBottomMargin(bottomMargin); // Set the bottom margin
                                                      // of the drawing panel.
                                                      // Default should be 50.
            graphPanel.setxGridLinesCount(graphData.gethTicCount()); // Set the
                                                                     // number
                                                                     // of grid
                                                                     // lines on
                                                                     // the
                                                                     // x-axis
                                                                     // of the
                                                                     // graph.
                                                                     // This
                                                                     // value
                                                                     // should
                                                                     // be
                                                                     // greater
                                                                     // than
                                                                     // zero.
            graphPanel.setxGridSpace(graphData.gethTicSpacing());// Set the
                                                                 // spacing (in
                                                                 // pixels)
                                                                 // between
                                                                 // grid lines
                                                                 // on the
                                                                 // x-axis of
                                                                 // the graph.
                                                                 // This value
                                                                 // should be
                                                                 // greater
                                                                 // than zero.
            graphPanel.setxGridStep(graphData.gethTicStep());// Set the values
                                                             // of the
                                                             // x-axis in the
                                                             // increments of
                                                             // this
                                                             // parameter.
                                                             // This value
                                                             // should be
                                                             // greater than
                                                             // zero.
            graphPanel.setxOriginOffset(graphData.gethTicOrigin());// Set the
                                                                   // offset on
                                                                   // the x-axis
                                                                   // from where
                                                                   // to start
                                                                   // drawing
                                                                   // the
                                                                   // graph.
                                                                   // This value
                                                                   // should
                                                                   // be greater
                                                                   // than or
                                                                   // equal to
                                                                   // zero.
            graphPanel.setxGridMinimum(graphData.gethTicMinValue()); // Set the
                                                                     // minimum
                                                                     // value
                                                                     // of the
                                                                     // grid
                                                                     // on the
                                                                     // x-axis.
                                                                     // This
                                                                     // value
                                                                     // can be
                                                                     // any.
            graphPanel.setyGridLinesCount(graphData.getvTicCount()); // Set the
                                                                     // number
                                                                     // of grid
                                                                     // lines on
                                                                     // the
                                                                     // y-axis
                                                                     // of the
                                                                     // graph.
                                                                     // This
                                                                     // value
                                                                     // should
                                                                     // be
                                                                     // greater
                                                                     // than
                                                                     // zero.
            graphPanel.setyGridSpace(graphData.getvTicSpacing()); // Set the
                                                                  // spacing (in
                                                                  // pixels)
                                                                  // between
                                                                  // grid lines
                                                                  // on the
                                                                  // y-axis of
                                                                  // the graph.
                                                                  // This value
                                                                  // should be
                                                                  // greater
                                                                  // than zero.
            graphPanel.setyGridStep(graphData.getvTicStep()); // Set the values
                                                              // of the y-axis
                                                              // in the
                                                              // increments of
                                                              // this
                                                              // parameter.
                                                              // This value
                                                              // should be
                                                              // greater than
                                                              // zero.
            graphPanel.setyOriginOffset(graphData.getvTicCount() - (graphData.getvTicOrigin() - 1)); // Set
                                                                                                     // the
                                                                                                     // offset
                                                                                                     // on
                                                                                                     // the
                                                                                                     // y-axis
                                                                                                     // from
                                                                                                     // where
                                                                                                     // to
                                                                                                     // start
                                                                                                     // drawing
                                                                                                     // the
                                                                                                     // graph.
                                                                                                     // This
                                                                                                     // value
                                                                                                     // should
                                                                                                     // be
                                                                                                     // greater
                                                                                                     // than
                                                                                                     // zero.
            graphPanel.setyGridMinimum(graphData.getvTicMinValue()); // Set the
                                                                     // minimum
                                                                     // value
                                                                     // of the
                                                                     // grid
                                                                     // on the
                                                                     // y-axis.
            graphPanel.setxOriginCentered(false); // Set whether the ORIGIN on
                                                  // the xaxis should be
                                                  // centered. Default value
                                                  // should be false.
            graphPanel.setyOriginCentered(false); // Set whether the ORIGIN on
                                                  // the yaxis should be
                                                  // centered. Default value
                                                  // should be false.
            graphPanel.setyTitleLeftPosition(true); // Set the position of the
                                                    // y-axis title. If you set
                                                    // it true, then it will be
                                                    // aligned left to the
                                                    // graph, otherwise it will
                                                    // be aligned right to the
                                                    // graph. Default value
                                                    // should be false.

            if (graphData.gethTicOrigin() == 0 && graphData.getvTicOrigin() == 0)
            {
                // Values are shown on the axes unless both tic origins are zero.
                graphPanel.setLabelOnAxes(false);
            } else
            {
                graphPanel.setLabelOnAxes(true); // Set whether to show the
                                                 // values of the axis on the
                                                 // axis or on the right side.
                                                 // Default value should be false.
            }

            // The five arrays below are parallel, one slot per graph object in list order.
            numOfObjects = graphData.getGraphObjectList().size();

            graphPanel.setMaxNumObjects(numOfObjects);

            String[] objLabelList = new String[numOfObjects];
            String[] objTypeList = new String[numOfObjects];
            String[] objColorList = new String[numOfObjects];
            String[] objIconList = new String[numOfObjects];
            Boolean[] objStaticStatusList = new Boolean[numOfObjects];
            GraphObject graphObject;

            // Tic labels of an axis are passed to the panel joined by '~'.
            StringBuilder buffer = new StringBuilder("");
            // Explicit labels take precedence over automatic numbering; null labels become empty
            // text, so the labels "a", null, "c" are sent as "a~~c".
            if (graphData.gethTicLabels() != null)
            {

                int labelSize = graphData.gethTicLabels().size();

                // Fewer labels than grid lines is an error; the exception is caught below and
                // reported through fatalError with this message. Extra labels are still all
                // joined.
                if (labelSize < graphPanel.getxGridLinesCount())
                {
                    throw new Exception("You have provided less tic values for horizontal axis. Please provide "
                            + graphPanel.getxGridLinesCount() + " tic values");
                }

                // An empty list only gets here when the grid line count is zero or less, and then
                // neither the labels nor the auto-number flag are set.
                if (labelSize > 0)
                {
                    for (int i = 0; i < labelSize; i++)
                    {
                        if (i < labelSize - 1)
                        {
                            buffer.append(((graphData.gethTicLabels().get(i) == null) ? "" : graphData.gethTicLabels().get(i)) + "~");
                        } else
                        {
                            buffer.append(((graphData.gethTicLabels().get(i) == null) ? "" : graphData.gethTicLabels().get(i)));
                        }
                    }

                    graphPanel.setxAxisLabels(buffer.toString());
                    graphPanel.setxAxisAutoNum(false);
                }
            } else
            {
                // Without labels the panel numbers the axis itself; the same values are rebuilt
                // here so isValidCoordinate can check coordinates against them.
                graphPanel.setxAxisAutoNum(true);
                if (hStartLabel != -1)
                {
                    graphPanel.setxAxisStartLabel(hStartLabel);
                    int hCount = graphPanel.getxGridLinesCount();
                    double hStep = graphPanel.getxGridStep();

                    possibleXValuesList = new String[graphPanel.getxGridLinesCount()];

                    // Fills one slot per grid line from the start value in steps of the grid step:
                    // start 0, step 0.5 and 4 lines give "0.0","0.5","1.0","1.5". With a step of
                    // zero or more every slot is filled, because the bound on i stays one step
                    // ahead of the last value.
                    for (double i = hStartLabel, k = 0; i <= hStartLabel + hCount * hStep && k < hCount; k++, i += hStep)
                    {
                        possibleXValuesList[(int) k] = (new Double(i)).toString();
                    }

                    // The list only goes to the log; the panel does not receive it.
                    StringBuilder responseStr = new StringBuilder("Possible X Values : [");
                    for (String str : possibleXValuesList)
                    {
                        responseStr.append(str + ",");
                    }
                    responseStr.append("]");

                    logger.info(responseStr.toString());
                }
            }

            // A fresh buffer keeps the vertical labels from being appended to the horizontal ones.
            buffer = new StringBuilder("");
            if (graphData.getvTicLabels() != null)
            {

                int labelSize = graphData.getvTicLabels().size();
                // Same rule for the vertical axis: at least getyGridLinesCount labels, else an
                // exception that ends in fatalError.
                if (labelSize < graphPanel.getyGridLinesCount())
                {
                    throw new Exception("You have provided less tic values for vertical axis. Please provide "
                            + graphPanel.getyGridLinesCount() + " tic values");
                }

                if (labelSize > 0)
                {
                    for (int i = 0; i < labelSize; i++)
                    {
                        if (i < labelSize - 1)
                        {
                            buffer.append(((graphData.getvTicLabels().get(i) == null) ? "" : graphData.getvTicLabels().get(i)) + "~");
                        } else
                        {
                            buffer.append(((graphData.getvTicLabels().get(i) == null) ? "" : graphData.getvTicLabels().get(i)));
                        }
                    }

                    graphPanel.setyAxisLabels(buffer.toString());
                    graphPanel.setyAxisAutoNum(false);
                }
            } else
            {
                // Mirrors the horizontal automatic numbering, filling possibleYValuesList from
                // vStartLabel.
                graphPanel.setyAxisAutoNum(true);
                if (vStartLabel != -1)
                {
                    graphPanel.setyAxisStartLabel(vStartLabel);
                    int vCount = graphPanel.getyGridLinesCount();
                    double vStep = graphPanel.getyGridStep();

                    possibleYValuesList = new String[graphPanel.getyGridLinesCount()];

                    // Start 10, step 5 and 3 lines give "10.0","15.0","20.0".
                    for (double i = vStartLabel, k = 0; i <= vStartLabel + vCount * vStep && k < vCount; k++, i += vStep)
                    {
                        possibleYValuesList[(int) k] = (new Double(i)).toString();
                    }

                    StringBuilder responseStr = new StringBuilder("Possible Y Values : [");
                    for (String str : possibleYValuesList)
                    {
                        responseStr.append(str + ",");
                    }
                    responseStr.append("]");

                    logger.info(responseStr.toString());
                }
            }

            // objTypeList also names each object's entry in the response string built below.
            for (int i = 0; i < numOfObjects; i++)
            {
                graphObject = graphData.getGraphObjectList().get(i);

                objLabelList[i] = graphObject.getLabel();
                objTypeList[i] = graphObject.getType();

                // Each object gets the next color and icon of the panel.
                graphPanel.incrementCurrentColorIndex();
                objColorList[i] = graphPanel.getNextColor();
                objIconList[i] = graphPanel.getNextIcon();
                objStaticStatusList[i] = graphObject.isStaticObject();

            }

            // Pass the object properties to the graph panel.
            graphPanel.setObjLabel(objLabelList);
            graphPanel.setObjType(objTypeList);
            graphPanel.setObjColor(objColorList);
            graphPanel.setObjIcon(objIconList);
            // Specify whether each object is static or not.
            graphPanel.setObjStaticStatus(objStaticStatusList);

            // The panel is sized from the graph data and becomes a child component of this area
            // before init runs.
            graphPanel.setSize(graphData.getWidth(), graphData.getHeight());
            add(graphPanel);
            graphPanel.init(); // Initialize the graph after setting all the
                               // parameters.

            responseString = new StringBuilder("[\"" + graphPanel.getItemID() + "\", _grid:=["
                    + graphPanel.getxGridMinimum() + "," + graphPanel.getGridWidth() + "," + graphPanel.getxGridStep()
                    + "," + graphPanel.getyGridMinimum() + "," + graphPanel.getGridHeight() + ","
                    + graphPanel.getyGridStep() + "],");

            // The header holds the item ID and six grid numbers: x minimum, grid width, x step, y
            // minimum, grid height and y step, as the panel reports them after init.
            String[] coordinateValues;

            // Each object adds " type:=[SOURCE_RES, type, " and its formatted points, or a closed
            // "broken" entry when it has no initial location; every entry but the last ends with a
            // comma. One Point at "(1,2)" gives ["ID", _grid:=[...], Point:=[SOURCE_RES, Point,
            // [1,2]]].
            for (int i = 0; i < numOfObjects; i++)
            {
                graphObject = graphData.getGraphObjectList().get(i);

                // With a location the entry is left open for its points; without one it is closed
                // at once as "broken".
                if (graphObject.getInitialLocation() != null)
                {
                    responseString.append(" " + objTypeList[i] + ":=[" + "SOURCE_RES, " + graphObject.getType() + ", ");
                } else
                {
                    if (i < numOfObjects - 1)
                    {
                        responseString.append(" " + objTypeList[i] + ":=[" + "SOURCE_RES," + "broken],");
                    } else
                    {
                        responseString.append(" " + objTypeList[i] + ":=[" + "SOURCE_RES," + "broken]");
                    }
                }
                // Reset so that an empty location leaves the array null rather than holding the
                // previous object's points.
                coordinateValues = null;
                if (graphObject.getInitialLocation() != null)
                {
                    // Longer locations are split on ")(": "(1,2)(3,4)" becomes "(1,2" and "3,4)",
                    // whose outer brackets formatCoordinates strips. A location of five characters
                    // or fewer, such as "(1,2)", is taken as one point.
                    if (graphObject.getInitialLocation().length() > 5)
                    {
                        coordinateValues = graphObject.getInitialLocation().split("\\)\\(");
                    } else if (graphObject.getInitialLocation().length() > 0)
                    {
                        coordinateValues = new String[1];
                        coordinateValues[0] = graphObject.getInitialLocation();
                    }

                    // A location of length 0 leaves coordinateValues null here, and no initial
                    // response is flagged for it.
                    if (coordinateValues != null && coordinateValues.length >= 1)
                    {
                        setInitialResponse(true);
                    }

                    Double[] values = null;

                    // An invalid coordinate throws a DisplayException here, which the outer catch
                    // sends to fatalError; a null array formats to empty text.
                    String formmatedResponse = formatCoordinates(coordinateValues);
                    logger.info("GRAPH _RESP -------- >= Before adding formmatedResponse " + responseString);
                    responseString.append(formmatedResponse);
                    logger.info("GRAPH _RESP -------- >= After adding formmatedResponse " + responseString);
                    if (i < numOfObjects - 1)
                    {
                        responseString.append("],");
                    } else
                    {
                        responseString.append("]");
                    }
                }
            }

            // Closes the outer bracket opened by the header.
            responseString.append("]");

            // Restore states
            String responseToRestore = (String) getRootDrawArea().getStateOfEvent("ResponseToRestore");
            logger.info("GRAPH _RESP -------- >= responseToRestore  " + responseToRestore);
            // A response saved under "ResponseToRestore" in the root draw area's state is handed
            // to the handler, where the deferred task reads it back as a GenericItemResponse.
            if (responseToRestore != null)
            {
                logger.info("Response to Restore Retreived from item context: " + responseToRestore);
                getRespHandler().setResponseToBeRestored(responseToRestore);
            }

            // Queued on the Swing event thread, posted only after the panel has been added and
            // initialised. It either rebuilds a saved response or, when the flag is set, publishes
            // and saves the initial one.
            SwingUtilities.invokeLater(new Runnable()
            {

                public void run()
                {
                    // Same header as responseString, rebuilt from the panel so restored entries
                    // follow it.
                    StringBuilder strbuilder = new StringBuilder("[\"" + graphPanel.getItemID() + "\", _grid:=["
                            + graphPanel.getxGridMinimum() + "," + graphPanel.getGridWidth() + ","
                            + graphPanel.getxGridStep() + "," + graphPanel.getyGridMinimum() + ","
                            + graphPanel.getGridHeight() + "," + graphPanel.getyGridStep() + "],");

                    boolean overrideResponse = false;
                    GenericItemResponse responseToRestore = null;
                    // With no handler there is nothing to restore, and the else branch below runs.
                    if (getRespHandler() != null)
                    {
                        responseToRestore = getRespHandler().getResponseToBeRestored();
                        logger.info("Retreived ResonseToRestore from Graph Resp Handler: " + responseToRestore);
                    }
                    ArrayList<String> responses = responseToRestore == null ? null : responseToRestore.getAllResponses();

                    // Each saved response string is one object; its type comes from its count of
                    // '(': one is a Point, two a Line, any other count a Multiline.
                    if (responses != null && responses.size() > 0)
                    {
                        logger.info("GRAPH _RESP -------- >= responseToRestore  " + responses.size());

                        String responseType = null;
                        String[] coordinateValues = null;
                        int objectCount = responses.size();
                        logger.info("Processing responses for restoring response ... " + objectCount + ":"
                                + numOfObjects);
                        boolean processedResponse = true;
                        // Entries are handled in list order; objectCount comes from the saved
                        // responses, not from numOfObjects.
                        for (int i = 0; i < objectCount; i++)
                        {
                            String responseStr = responses.get(i).trim();
                            logger.info("GRAPH _RESP -------- >= responses.get(i).trim() " + responseStr);
                            int countOpenParent = countChar(responseStr, '(');
                            int countCloseParent = countChar(responseStr, ')');
                            if (countOpenParent == countCloseParent)
                            {
                                switch (countOpenParent)
                                {
                                case 1:
                                    responseType = "Point";
                                    break;
                                case 2:
                                    responseType = "Line";
                                    break;
                                default:
                                    responseType = "Multiline";
                                    break;
                                }
                            } else
                            {
                                // Unlike constructResponse, which throws on mismatched brackets,
                                // here the exception is caught at once and printed.
                                try
                                {
                                    throw new DisplayException(
                                            "Invalid Response: Cooridnates are not formatted correctly. Number of opening and closing brackets are not equal.");
                                } catch (DisplayException e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Opens the entry with its type twice, in the same layout
                            // executeSubInstruct writes.
                            strbuilder.append(" " + responseType + ":=[" + "SOURCE_RES, " + responseType + ", ");
                            coordinateValues = null;
                            // Two or more '(' split the text on ")(" as in executeSubInstruct; a
                            // single pair keeps it whole; with no '(' the array stays null and
                            // formats to empty text.
                            if (countOpenParent > 1 && countCloseParent > 1)
                            {
                                logger.info("Multiple points ...");
                                coordinateValues = responseStr.split("\\)\\(");
                            } else if (countOpenParent == 1 && countCloseParent == 1)
                            {
                                logger.info("Single Point...");
                                if (responseStr == null || responseStr.trim().isEmpty())
                                {
                                    logger.info("GRAPH _RESP -------- >= responses.trim() is empty" + responseStr);

                                    continue;
                                }
                                coordinateValues = new String[1];
                                coordinateValues[0] = responseStr;
                            }

                            // Invalid coordinates are printed here rather than passed to
                            // fatalError.
                            String formattedResponse = null;
                            try
                            {
                                formattedResponse = formatCoordinates(coordinateValues);
                            } catch (DisplayException e)
                            {
                                e.printStackTrace();
                            }
                            logger.info("formattedResponse;" + formattedResponse);

                            strbuilder.append(formattedResponse);
                            // Every entry but the last ends with "],", matching the layout built
                            // in executeSubInstruct.
                            if (i < objectCount - 1)
                            {
                                strbuilder.append("],");
                            } else
                            {
                                strbuilder.append("]");
                            }

                        }
                        strbuilder.append("]");
                        if (processedResponse)
                        {
                            logger.info("Setting Restored Response to ....." + strbuilder.toString());
                            // The rebuilt string becomes both the restored and the current
                            // response, and an initial response saved by an earlier publish is
                            // reapplied if present.
                            graphPanel.setRestoredResponse(strbuilder.toString());
                            graphPanel.setResponse(strbuilder.toString());
                            // Reads the value the else branch below stores under
                            // "initialResponse".
                            String initialResponse = (String) getRootDrawArea().getStateOfEvent("initialResponse");
                            logger.info("Retrieved initial Response..." + initialResponse);
                            if (initialResponse != null)
                            {
                                graphPanel.setSzInitialResponse(initialResponse);
                            }
                        }

                    } else
                    {
                        // No saved response: the initial response is published only when an object
                        // location yielded coordinates.
                        logger.info("Reseting initial response ... ");
                        if (isInitialResponse())
                        {
                            String intResp = getResponseString().toString();
                            logger.info("Setting initial Response to ....." + intResp);
                            graphPanel.setSzInitialResponse(intResp);
                            graphPanel.setResponse(intResp);
                            logger.info("Saving initialResponse for later retreival..." + intResp);
                            // Stored under "initialResponse" and saved so a later restore can
                            // reapply it to the panel.
                            getRootDrawArea().setStateOfEvent("initialResponse", intResp, true);
                            getRootDrawArea().saveStateOfEvents();
                        }
                    }
                }

            });
        } catch (Exception e)
        {
            // Reached for too few tic labels, invalid initial coordinates and any other failure
            // after the size check; the message goes to the root draw area.
            getRootDrawArea().fatalError(e.getMessage(), e);
        }
    }

    /**
     * Turns point strings into "[x,y]" pairs joined by commas: the entries "(1,2" and "3,4)" give
     * "[1,2],[3,4]". A null array gives empty text, entries without a comma add nothing, and a
     * pair that fails isValidCoordinate throws a DisplayException. Each entry must be non-empty,
     * since its first character is read.
     */
    private String formatCoordinates(String[] coordinateValues) throws DisplayException
    {
        StringBuilder formattedValues = new StringBuilder("");
        String xValue, yValue;

        for (int i = 0; coordinateValues != null && i < coordinateValues.length; i++)
        {
            // each entry holds one (x,y) pair
            String coordinate = coordinateValues[i];

            // Only the first entry of a split has a leading '(' and only the last a trailing ')',
            // but any entry is stripped of either.
            if (coordinate.charAt(0) == '(')
            {
                coordinate = coordinate.substring(1);
            }

            if (coordinate.charAt(coordinate.length() - 1) == ')')
            {
                coordinate = coordinate.substring(0, coordinate.length() - 1);
            }

            if (coordinate.indexOf(",") > -1)
            {
                // Splits at the first comma, so "1,2,3" gives x "1" and y "2,3".
                xValue = coordinate.substring(0, coordinate.indexOf(","));
                yValue = coordinate.substring(coordinate.indexOf(",") + 1, coordinate.length());

                if (isValidCoordinate(xValue, yValue))
                {
                    if (i < coordinateValues.length - 1)
                    {
                        formattedValues.append("[" + xValue + "," + yValue + "],");
                    } else
                    {
                        formattedValues.append("[" + xValue + "," + yValue + "]");
                    }
                } else
                {
                    // The message shows the pair as parsed, after the brackets were stripped.
                    throw new DisplayException("(" + xValue + "," + yValue + ") is not valid location coordinate.");
                }
            }
        }
        return formattedValues.toString();
    }

    /**
     * True when each value is a tic label produced by the automatic numbering (an axis without
     * such labels accepts any value), or when either value is "z" or empty. The y value is checked
     * only after x has passed.
     */
    private boolean isValidCoordinate(String x, String y)
    {
        if ((x != null && x.equalsIgnoreCase("z")) || (y != null && y.equalsIgnoreCase("z"))
                || (x != null && x.equalsIgnoreCase("")) || (y != null && y.equalsIgnoreCase("")))
        {
            return true;
        }
        boolean xValidStatus = possibleXValuesList == null;
        boolean yValidStatus = possibleYValuesList == null;

        for (String validValue : (possibleXValuesList == null ? new String[0] : possibleXValuesList))
        {
            // Prefix match: with "0.5" in the list, x "0.5" and x "0" pass, while x "0.50" does
            // not.
            if (validValue.startsWith(x))
            {
                xValidStatus = true;
                break;
            }
        }

        if (xValidStatus)
        {
            for (String validValue : (possibleYValuesList == null ? new String[0] : possibleYValuesList))
            {
                if (validValue.startsWith(y))
                {
                    yValidStatus = true;
                    break;
                }
            }

            if (yValidStatus)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Four checks, each ending in a DisplayException: the width must hold the horizontal tic span
     * plus both side margins and another 200 pixels, the height must hold the vertical span plus
     * top and bottom margins, and those spans plus margins may not pass 800 pixels wide or 600
     * high. With 11 tics 40 apart, the horizontal span plus margins is 400 + 100 = 500, so the
     * width must be at least 700.
     */
    private void validateGraphSize() throws DisplayException
    {
        if (graphWidth < ((hTicCount - 1) * hTicSpacing + leftMargin + rightMargin + 200))
        {
            throw new DisplayException(
                    "you have specified graph width which is smaller for the tics to fit in viewable area with given tic spacing. Please decrease your horizontal tic Spacing to accomodate graph on display area.");
        }
        // Vertical example: 11 tics 40 apart need 400 + 10 + 50 = 460 pixels of height, within the
        // 600 cap.
        if (graphHeight < ((vTicCount - 1) * vTicSpacing + topMargin + bottomMargin))
        {
            throw new DisplayException(
                    "you have specified graph height which is smaller for the tics to fit in viewable area with given tic spacing. Please decrease your vertical tic Spacing to accomodate graph on display area.");
        }
        // These two limits ignore the requested size; they cap the tic layout itself.
        if (800 < ((hTicCount - 1) * hTicSpacing + leftMargin + rightMargin))
        {
            throw new DisplayException(
                    "Calculated graph width is more than viewable width area.Please decrease your horizontal Tic Spacing to accomodate graph on display area.");
        }
        if (600 < ((vTicCount - 1) * vTicSpacing + topMargin + bottomMargin))
        {
            throw new DisplayException(
                    "Your graph height is more than viewable height area.Please decrease your vertical Tic Spacing to accomodate graph on display area.");
        }
    }

    /**
     * Rebuilds the response string from a loaded item response in the format executeSubInstruct
     * uses, for setResponse; graphPanel must already exist. Returns null for a null response, no
     * entries, or a blank first entry.
     */
    public String constructResponse(ItemResponse itemResponse) throws DisplayException
    {
        StringBuilder restoredResponse = new StringBuilder("[\"" + graphPanel.getItemID() + "\", _grid:=["
                + graphPanel.getxGridMinimum() + "," + graphPanel.getGridWidth() + "," + graphPanel.getxGridStep()
                + "," + graphPanel.getyGridMinimum() + "," + graphPanel.getGridHeight() + ","
                + graphPanel.getyGridStep() + "],");

        GenericItemResponse loadedItemResponse = (GenericItemResponse) itemResponse;
        ArrayList<String> responses = loadedItemResponse == null ? null : loadedItemResponse.getAllResponses();

        if (responses != null && responses.size() > 0)
        {
            // A blank first entry means nothing to restore, even if later entries hold points.
            if (responses.get(0).trim().length() == 0)
            {
                return null;
            }
            logger.info("Constructing responses for passed in response ... ");

            String responseType = null;
            String[] coordinateValues = null;
            int objectCount = responses.size();
            for (int i = 0; i < objectCount; i++)
            {
                String responseStr = responses.get(i).trim();
                int countOpenParent = countChar(responseStr, '(');
                int countCloseParent = countChar(responseStr, ')');
                // Mismatched '(' and ')' counts end the whole rebuild with a DisplayException.
                if (countOpenParent == countCloseParent)
                {
                    switch (countOpenParent)
                    {
                    case 1:
                        responseType = "Point";
                        break;
                    case 2:
                        responseType = "Line";
                        break;
                    default:
                        responseType = "Multiline";
                        break;
                    }
                } else
                {
                    throw new DisplayException(
                            "Invalid Response: Cooridnates are not formatted correctly. Number of opening and closing brackets are not equal.");
                }

                restoredResponse.append(" " + responseType + ":=[" + "SOURCE_RES, " + responseType + ", ");
                coordinateValues = null;
                // Splitting follows the deferred task: two or more pairs are split on ")(", one
                // pair is kept whole.
                if (countOpenParent > 1 && countCloseParent > 1)
                {
                    coordinateValues = responseStr.split("\\)\\(");
                } else if (countOpenParent == 1 && countCloseParent == 1)
                {
                    coordinateValues = new String[1];
                    coordinateValues[0] = responseStr;
                }

                String formattedResponse = null;
                if (coordinateValues != null)
                {
                    formattedResponse = formatCoordinates(coordinateValues);
                    logger.info("formattedResponse;" + formattedResponse);
                    restoredResponse.append(formattedResponse);
                } else
                {
                    continue;
                }

                if (i < objectCount - 1)
                {
                    restoredResponse.append("],");
                } else
                {
                    restoredResponse.append("]");
                }
            }

            // Closes the outer bracket; an entry "(1,2)(3,4)" gives Line:=[SOURCE_RES, Line,
            // [1,2],[3,4]] inside it.
            restoredResponse.append("]");
            return restoredResponse.toString();
        }
        return null;
    }

    /**
     * Counts occurrences of c by jumping from one indexOf hit to the next: "(1,2)(3,4)" has two
     * '('. An empty string gives zero.
     */
    private int countChar(String str, char c)
    {
        int count = 0;
        int i = 0;
        for (int index = str.indexOf(c, i); index != -1; index = str.indexOf(c, index + 1))
        {
            count++;
        }
        return count;
    }

    /**
     * Applies a loaded response to the panel; when constructResponse returns null, the panel keeps
     * its current response.
     */
    @Override
    public void setResponse(ItemResponse itemResponse) throws DisplayException
    {
        String restoredResponse = constructResponse(itemResponse);
        if (restoredResponse != null)
        {
            graphPanel.setResponse(restoredResponse);
        }
    }

    /**
     * Narrows the inherited handler; a handler of another type fails here with a
     * ClassCastException.
     */
    @Override
    GraphRespHandler getRespHandler()
    {
        return (GraphRespHandler) super.getRespHandler();
    }

    /**
     * Left empty: the reported width always comes from nImageWidth, set from the graph data.
     */
    @Override
    public void setDrawAreaWidth(int drawAreaWidth)
    {

    }

    /**
     * Only places the panel at this area's start point; the Graphics argument is not used, and the
     * size given is the one the panel already has.
     */
    public void draw(Graphics g)
    {
        logger.info("In GraphDraw.draw() method() ... ");
        graphPanel.setLocation(getPtStartPoint());
        graphPanel.setSize(graphPanel.getWidth(), graphPanel.getHeight());
    }

    public GMPanel getGMPanel()
    {
        return graphPanel;
    }

    /**
     * Replaces the panel that constructResponse, setResponse, draw and the deferred task use.
     */
    public void setGMPanel(GMPanel gmPanel)
    {
        this.graphPanel = gmPanel;
    }

    public int getnImageWidth()
    {
        return nImageWidth;
    }

    public void setnImageWidth(int nImageWidth)
    {
        this.nImageWidth = nImageWidth;
    }

    public int getnImageHeight()
    {
        return nImageHeight;
    }

    public void setnImageHeight(int nImageHeight)
    {
        this.nImageHeight = nImageHeight;
    }
}

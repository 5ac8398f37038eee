package org.synorel.iset.isetbuilder;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemDataManager;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.SetLeaderDisplayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is used to build the various structures that are required by the
 * InstructionSetPlayer class.  ISetDataManager is responsible for reading in
 * the input, building the appropriate data structures, and storing the
 * resulting data.  The input is in CTL or FMT format.  Once the ISetDataManager
 * has processed the data, the data can be extracted via the various public
 * methods of this class.  Note:  ISetDataManager can parse XML (CTL and FMT)
 * files.  It is not able to parse RTF or Japanese files.
 */
public class ISetDataManager
{

    //dataType settings
    public static final int XML_TYPE = 100;
    public static final int RTF_TYPE = 101;
    /**
     * buildIset and buildIsetForUrl only handle XML_TYPE and SERIALIZED_ISET_TYPE. Any other type
     * leaves isetVector as it was, either null or the result of an earlier build.
     */
    public static final int SERIALIZED_ISET_TYPE = 102;

    private Vector isetVector;
    private ItemDataManager itemDataManager;
    private int dataType;
    private int size;
    private String fileName;

    private DataResolver dataResolver = null;  //setup for loading images/objects as resources

    /**
     * Passed to every XML build. It is set by setWellFormed or getSKMScoringObject, so set it
     * before building.
     */
    private boolean wellFormed;

    private static final Logger LOGGER = LoggerFactory.getLogger(ISetDataManager.class);

    /**
     *  Constructor - Sets dataType to XML_TYPE (CTL or FMT type files)
     **/
    public ISetDataManager()
    {
        // The default instance has no resolver. To supply one later, use
        // buildIsetAsByteArray(inputStream, dr).
        this(null, XML_TYPE); // default dataType is XML
    }

    /**
     * Constructor
     * @param inputDataType
     */
    public ISetDataManager(int inputDataType)
    {
        // The dataResolver field is still null here, so the ItemDataManager created below gets a
        // null resolver.
        this.dataType = inputDataType;
        // Only XML_TYPE creates an ItemDataManager. With other types the null-checked getters
        // return -1, false or null. Methods that use itemDataManager directly need an XML_TYPE
        // instance.
        if ((inputDataType == XML_TYPE))
            itemDataManager = new ItemDataManager(dataResolver);
    }

    /**
     * Constructor
     * @param resolver
     */
    public ISetDataManager(DataResolver resolver)
    {
        this(resolver, XML_TYPE);
    }

    /**
     * Constructor
     * @param resolver
     * @param inputDataType
     */
    public ISetDataManager(DataResolver resolver, int inputDataType)
    {
        this.dataResolver = resolver;
        this.dataType = inputDataType;

        if ((inputDataType == XML_TYPE))
            itemDataManager = new ItemDataManager(dataResolver);
    }

    /**
     * Method to build an IndtructionSet
     * @param file data file
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public void buildIset(File file) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        buildIset(new FileInputStream(file));
    }

    /**
     * Builds an instruction set from an InputStream designated by urlPattern
     * @param baseUrl base URL of the inputstream
     * @param itemName itemName, file name of the content to be loaded for URL
     * @param queryString query string
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public void buildIsetForUrl(String baseUrl, String itemName, String queryString) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        // Lowercases everything from the first dot onward and keeps the base name's case. For
        // example, "Item.CTL" becomes "Item.ctl" and "a.B.XML" becomes "a.b.xml". A name without a
        // dot is used unchanged.
        int index = itemName.indexOf(".");
        String modItemName = itemName;
        if (index != -1)
        {
            String base = itemName.substring(0, index);
            String ext = itemName.substring(index).toLowerCase();
            modItemName = base+ext;
        }

        URL url;

        // The parts are joined with no separator added. baseUrl must end with its own separator,
        // and queryString must carry its own leading delimiter.
        if(queryString != null)
        {
            url = new URL(baseUrl + modItemName + queryString);
        }
        else
        {
            url = new URL(baseUrl + modItemName);
        }

        // Only the base URL is passed on, not the full item URL, together with the query string.
        // The builder then runs with its URL flag set to true.
        buildIsetForUrl(url.openStream(), baseUrl, queryString);
    }

    /**
     * Builds an Instructionset using the information from the InputStream
     * @param directoryStream InputStream containing the instruction set definition
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public void buildIset(InputStream directoryStream) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        // The current wellFormed value is used. For a non-XML type that is not
        // SERIALIZED_ISET_TYPE, nothing is read and the stream is left unconsumed.
        if (dataType == XML_TYPE)
        {
            // The URL flag is false and the base URL and query string are null. This is the
            // non-URL path, unlike buildIsetForUrl.
            isetVector = itemDataManager.buildInstructionset(directoryStream, null, wellFormed, false, null, null);
        }
        else if (dataType == SERIALIZED_ISET_TYPE)
        {
            isetVector = readSerializedIset(directoryStream);
        }
    }

    /**
     * Builds an instruction set from an InputStream designated by urlPattern
     * @param directoryStream InputStream containing the instruction set definition
     * @param url base URL of the inputstream
     * @param queryString query string
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public void buildIsetForUrl(InputStream directoryStream, String url, String queryString) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        if (dataType == XML_TYPE)
        {
            // Same as buildIset, except the URL flag is true and the base URL and query string are
            // passed through.
            isetVector = itemDataManager.buildInstructionset(directoryStream, null, wellFormed, true, url, queryString);
        }
        else if (dataType == SERIALIZED_ISET_TYPE)
        {
            isetVector = readSerializedIset(directoryStream);
        }
    }

    /**
     * Returns the instruction vector for this dataManager
     * @return Instruction vector
     */
    public Vector getIsetVector()
    {  //used w/SetDisplayer
        return isetVector;
    }

    /**
     * Returns a serialized form of the Instruction Set.
     * @return byte[] of serialized data
     * @throws IOException
     */
    public byte[] getIsetByteArray() throws IOException
    {
        // Every element of isetVector must be Serializable, or writeObject throws
        // NotSerializableException. A null vector serializes as a null reference.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream ser = new ObjectOutputStream(bos);
        ser.writeObject(isetVector);
        ser.flush();
        getFileEntities();
        return bos.toByteArray();
    }

    /**
     * Method to build and serialize the instruction data
     * @param inputStream
     * @return serialized instruction data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public byte[] buildIsetAsByteArray(ByteArrayInputStream inputStream) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream isetObjects = null;

        // Creating the ObjectOutputStream writes the stream header into bos before the build
        // starts. If the build throws, those bytes are dropped with bos.
        isetObjects = new ObjectOutputStream(bos);

        buildIset(inputStream);

        // Serializes whatever isetVector holds after the build. For an unhandled data type, that
        // is the previous vector or null.
        isetObjects.writeObject(this.getIsetVector());
        isetObjects.flush();
        return bos.toByteArray();
    }

    /**
     * Method to build the set of instructions and serialize them to bytes
     * @param inputStream inputStream containing the instructions
     * @param dr
     * @return serialized instruction data
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public byte[] buildIsetAsByteArray(ByteArrayInputStream inputStream, DataResolver dr) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        // Replaces the resolver both here and in the ItemDataManager. That needs an XML_TYPE
        // instance, and the new resolver stays in effect for later calls.
        this.dataResolver = dr;
        itemDataManager.setDataResolver(dataResolver);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream isetObjects = null;
        isetObjects = new ObjectOutputStream(bos);

        // When SetLeaderDisplayException escapes the build, isetVector is never assigned. The
        // previous vector, or null, is then serialized below.
        try
        {
            buildIset(inputStream);
        } catch (SetLeaderDisplayException e)
        {
            /* Ignore the set leader exception while parsing/loading the package in iBT */
            LOGGER.debug("Ignore the set leader exception while parsing/loading the package in iBT");
        }

        isetObjects.writeObject(this.getIsetVector());
        isetObjects.flush();

        // Entities are checked only after serialization. The first entity whose file the resolver
        // cannot return aborts the call with EntityMissingException, and the serialized bytes are
        // discarded.
        Vector entityVector = getFileEntities();

        if (entityVector.size() != 0)
        {
            for (ItemNode.FileEntity entity : (Vector<ItemNode.FileEntity>) entityVector)
            {
                String file = entity.getFileName();

                // dr must be non-null whenever the item references any file entity.
                if ((dr.getData(file) == null))
                {
                    throw new EntityMissingException("DataResolver failed to retrieve entity: " + file);
                }

            }
        }

        return bos.toByteArray();
    }

    /**
     * Reads a serialized Instruction Set.
     * @param directoryStream
     * @return vector of instructions from the instructionset stream
     * @throws IOException
     * @throws Exception
     */
    public Vector readSerializedIset(InputStream directoryStream) throws IOException, Exception
    {
        // The stream must start with an object stream header, such as one written by
        // writeSerializedIset or getIsetByteArray. A top-level object that is not a Vector throws
        // ClassCastException. The stream is not closed here.
        ObjectInputStream ois = new ObjectInputStream(directoryStream);
        return (Vector) ois.readObject();
    }

    // Writes serialized version of IndtructionSet
    // This should NOT be called unless isetVector can only have Serializable items!

    /**
     * Method to write a serialized version of the instruction data
     * @param os outputStream containing the InstructionSet data
     * @throws IOException
     * @throws Exception
     */
    public void writeSerializedIset(OutputStream os) throws IOException, Exception
    {
        ObjectOutputStream ser = new ObjectOutputStream(os);
        ser.writeObject(isetVector);
        os.flush();
        // Output stream is left open
    }

    /**
     * Sets the data type of this instance of the ISetDataManager
     * @param inputInt type
     */
    public void setDataType(int inputInt)
    {
        dataType = inputInt;
    }

    /**
     * Returns the dataType of this instance of the ISetDataManager
     * @return integer representing dataType
     */
    public int getDataType()
    {
        return dataType;
    }

    /**
     * used for testing -- what's in the instruction set?
     *
     * @param iv the instruction set you want to softcopy
     * @param padding just for pretty printing, nesting depth.
     * @return a String description of the IndtructionSet
     */
    String describeInstructions(Vector iv, String padding)
    {
        // Every element, and every nested getInstructionData element, must be an InstructionBase.
        // Each nesting level adds one tab: top-level lines start with padding, and their children
        // with padding plus "\t".
        String returnString = new String();

        for (int i = 0; i < (iv.size()); i++)
        {
            returnString += padding + iv.get(i).getClass() + "(" + ((InstructionBase) iv.get(i)).getInstructionTask() + ")\n";
            if ((((InstructionBase) iv.get(i)).getInstructionData().size()) != 0)
            {
                InstructionBase currentInstruction = (InstructionBase) iv.get(i);
                returnString += describeInstructions(currentInstruction.getInstructionData(), (padding + "\t"));
            }
        }

        return returnString;

    }

    /**
     * @param directoryStream
     * @param wellFormed
     * @return ScoringData object from input stream
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXParseException
     * @throws SAXException
     * @throws Exception
     */
    public ScoringData getSKMScoringObject(InputStream directoryStream, boolean wellFormed) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {

        // Stores the flag only in this field, not in the ItemDataManager as setWellFormed does. It
        // still applies to later buildIset calls.
        this.wellFormed = wellFormed;

        return itemDataManager.getScoringObject(directoryStream);
    }

    @Override
    /**
     * used for testing
     * @return description of instructions as a string.
     */
    public String toString()
    {
        // Requires a built isetVector, because describeInstructions reads its size.
        return describeInstructions(isetVector, "");
    }

    /**
     * sets fileSize
     * @param inputInt size of file
     */
    public void setSize(int inputInt)
    {
        this.size = inputInt;
    }

    /**
     * set the file name
     * @param fileName
     */
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * sets whether the input is well formed
     * @param wf
     */
    public void setWellFormed(boolean wf)
    {
        // Keeps this field and the ItemDataManager in step. The field is used by builds and the
        // manager's copy by its own parsing.
        this.wellFormed = wf;
        if (itemDataManager != null)
        {
            itemDataManager.setWellFormed(wf);
        }
    }

    /**
     * return the item's accession number, if it exists
     * @return item's accession number or empty String
     **/
    public String getItemAccessionNumber()
    {
        // The first element is taken to be the ItemInfoData. A null vector or a null first element
        // gives an empty string.
        if (isetVector == null || isetVector.get(0) == null)
        {
            return "";
        }
        return ((ItemInfoData) isetVector.get(0)).getAccessionNumber();
    }

    /**
     * returns the response type of the item
     * @return int type of response of this item or -1 if not determined
     **/
    public int getResponseType()
    {

        if (itemDataManager == null)
            return -1;
        else
            return itemDataManager.getResponseType();
    }

    /**
     * Gets Item paraphrase
     * @return paraphrase
     */
    public String getItemParaphraseText()
    {
        if (itemDataManager == null)
            return (null);
        else
            return itemDataManager.getItemParaphrase();
    }

    /**
     * Use this to get part of the IndtructionSet.
     * @param is stream containing the partial instruction set
     */
    public void getPartialIset(InputStream is) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception
    {
        // Always parses the partial set as well formed, whatever setWellFormed chose. This field
        // is not changed.
        itemDataManager.setWellFormed(true);
        itemDataManager.getPartialIset(is);
    }

    /**
     * Return item response class, -1 if not known.
     * @return item response class, -1 if not known.
     **/
    public int getResponseClass()
    {
        if (itemDataManager == null)
        {
            return -1;
        }
        else
        {
            return (itemDataManager.getResponseClass());
        }
    }

    /**
     * get the Data Object that contains all
     * the scoring info contained in the <score> section
     * of the ctl file.
     *
     * @return the Data Object that contains all
     */
    public ScoringData getScoringInformation()
    {
        ScoringData scoringInfo = null;

        // Null when the item is not scored. Needs an XML_TYPE instance.
        if (itemDataManager.isScoredItem())
        {
            scoringInfo = itemDataManager.getScoringObject();
        }
        return scoringInfo;
    }

    /**
     * Method to get the type of help based in the response type
     * @return helpId type of help as an integer
     * @throws Exception
     */
    public int getHelpId() throws Exception
    {
        int helpId;

        helpId = -1;
        // The response class only matters for response type 1, where class 2 gives 7 and any other
        // class gives 3.
        boolean isClass2 = (getResponseClass() == 2);
        // Response types not listed, including the -1 returned when there is no ItemDataManager,
        // give -1.
        switch (getResponseType())
        {
            case 1:
                if (isClass2)
                {
                    helpId = 7;
                }
                else
                {
                    helpId = 3;
                }
                break;

            case 2: // handwritten
                helpId = 12;
                break;

            case 33:
                helpId = 33;
                break;

            case 34:
                helpId = 34;
                break;

            case 4: // numeric

                helpId = 17;
                break;

            case 6: // paper

                helpId = 23;
                break;

            case 23:
                helpId = 36;
                break;
            case 24:
                helpId = 37;
                break;
            case 3: // free-text
                helpId = 8;
                break;
            case 36:
                helpId = 38;
                break;

            case 5: // highlight phrase

                helpId = 9;
                break;

            case 7: // table
                helpId = 10;
                break;

            case 8: // simulation

                helpId = 18;
                break;
            case 9: // drag&ordering

                /*
				 * check if it is a order item
				 */
                if (this.isOrderItem())
                {
                    helpId = 27;
                }
                else
                {
                    helpId = 28;
                }
                break;

            case 10: // e-rater essay
                helpId = 21;
                break;
            case 14:
                helpId = 35;
                break;
            case 21:
                // item is bad, do not display help for it
                helpId = -1;
                break;
            case 22:
                // check for cloze type item
                if (this.isClozeItem())
                {
                    helpId = 26;
                }
                else
                {
                    helpId = 29;
                }
                break;
            case 25:
                helpId = 30;
                break;
            case 31:
                // Bars and Histogram item
                helpId = 31;
                break;
            case 32:
                // Enhanced Simulation item
                helpId = 32;
                break;
            case 39:
                // HighlightPhraseSentence item
                helpId = 39;
                break;
        }
        return helpId;
    }

    public boolean isSetLeaderDisplayAlone()
    {
        boolean displayAlone = false;

        if (itemDataManager != null)
        {
            displayAlone = itemDataManager.isSetLeaderDisplayAlone();
        }

        return displayAlone;
    }

    /**
     * returns whether this item contains video
     * @return true if it contains video, else false
     **/
    public boolean hasVideo()
    {
        if (itemDataManager != null)
        {
            return itemDataManager.isContainsVideo();
        }
        return false;
    }

    /**
     * returns whether this item contains audio
     * @return true if it contains audio, else false
     **/
    public boolean hasAudio()
    {
        if (itemDataManager != null)
        {
            return itemDataManager.isContainsAudio();
        }
        return false;
    }

    /**
     * returns whether this item contains media (audio or video)
     * @return true if it contains media (audio or video), else false
     **/
    public boolean hasMedia()
    {
        if (itemDataManager != null)
        {
            return itemDataManager.isContainsMedia();
        }
        return false;
    }

    /**
     * return whether this item is a set leader.
     *
     * @return true if this item is a set leader, false otherwise.
     **/
    public boolean isSetLeader()
    {
        if (itemDataManager != null)
        {
            return itemDataManager.isSetLeader();
        }
        return false;
    }

    /**
     * return how many choices the selected response question has.
     *
     * @return how many choices the selected response question has.
     */
    public int getChoiceCount()
    {
        // Returns -1 when the item is unscored or has no scoring object.
        if (itemDataManager.isScoredItem())
        {
            if (itemDataManager.getScoring() != null)
            {
                return itemDataManager.getScoring().getNumberOfChoices();
            }
        }
        return -1;
    }

    /**
     * Allows set/unset the honor of the handwritten setting
     *
     * @param honorHandwritten
     */
    public void setHandWritten(boolean honorHandwritten)
    {
        if (itemDataManager != null)
        {
            itemDataManager.setHandWritten(honorHandwritten);
        }
    }

    /**
     * Function for returning whether this cbt item is a cloze item or not.
     *
     * @return boolean the value sets true if item is cloze
     * @throws Exception
     */
    public boolean isClozeItem() throws Exception
    {
        // Unlike getFormatFileName, this does not check getItemInfoData for null.
        return itemDataManager.getItemInfoData().isClozeItem();
    }

    /**
     * Function for returning whether this cbt item is a order item or not.
     *
     * @return boolean the value sets true if item is order item
     * @throws Exception
     */
    public boolean isOrderItem() throws Exception
    {
        return itemDataManager.getItemInfoData().isOrderItem();
    }

    /**
     * Gets entities(images, objects) attached to items (from the <content>
     * elements)
     *
     * @return Vector containing the FileEntity objects of these items
     */
    public Vector getFileEntities()
    {
        // This is the list that buildIsetAsByteArray(inputStream, dr) checks against its resolver.
        // Needs an XML_TYPE instance.
        return this.itemDataManager.getEntities();
    }

    /**
     * Gets the append file name of the format element
     *
     * @return format file name
     */
    public String getFormatFileName()
    {
        if (this.itemDataManager.getItemInfoData() != null)
        {
            return this.itemDataManager.getItemInfoData().getFormatFileName();
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets the popup window size
     *
     * @return popup window size
     */
    public Dimension getPreferredPopupSize()
    {
        if (this.itemDataManager.getItemInfoData() != null)
        {
            return this.itemDataManager.getItemInfoData().getPreferredPopupSize();
        }
        else
        {
            return null;
        }
    }

    /**
     * Checks whether the item is time based item.
     *
     * @return timed
     */
    public boolean isItemTimed()
    {
        if (this.itemDataManager.getItemInfoData() != null)
        {
            return this.itemDataManager.getItemInfoData().isItemTimed();
        }
        return false;
    }

    public boolean isXML(String type, byte[] data)
    {
        // The type code is matched case-insensitively against a fixed list. type must not be null.
        if ((type.equalsIgnoreCase("CTL")) ||
                (type.equalsIgnoreCase("FMT")) ||
                (type.equalsIgnoreCase("DIR")) ||
                (type.equalsIgnoreCase("HLP")) ||
                (type.equalsIgnoreCase("MSG")) ||
                (type.equalsIgnoreCase("GIS")) ||
                (type.equalsIgnoreCase("REV")))
        {
            return true;
        }
        return false;

    }


    public Vector<ScoringData> getScoringDataObjects()
    {
        // Returns null, not an empty vector, when the item is unscored.
        if (itemDataManager.isScoredItem())
        {
            return itemDataManager.getScoringObjects();
        }
        return null;
    }
}

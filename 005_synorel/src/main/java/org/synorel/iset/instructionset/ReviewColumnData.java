/*
 * Holds the layout of one review column and, for each of ten states, an optional text and an
 * optional graphic. The ten states are answered, marked, unmarked, seen, unseen, incomplete and
 * four score outcomes. The constructor fills every field once, and this class has no setter that
 * changes them afterwards. Each getter returns its stored value as is, and each has-method reports
 * whether that value is non-null, so a caller can choose text, graphic, both or neither for a
 * state. equals compares all of these with null-aware checks, while hashCode uses only the three
 * integer layout fields.
 */
package org.synorel.iset.instructionset;

import java.util.Vector;

/**
 * Contains data needed for the ReviewColumn instruction, which represents a single column of information in the
 * review pane.
 */

public class ReviewColumnData extends InstructionBase
{

    /**
     * These three integers are stored exactly as passed, with no range check; only the getters,
     * equals and hashCode read them.
     */
    private int nColumnType;    // EXHIBIT_COLUMN_COLUMN_TYPE
    private int nCellWidth;      // EXHIBIT_COLUMN_CELLWIDTH
    private int nColumnOrder;    // EXHIBIT_REVIEW_COLUMN_COLUMN_ORDER
    /**
     * From here on each state has a String and a GraphicData. Either one, both or neither may be
     * null, and the matching has-methods below report which are set.
     */
    private String strAnswered;
    private GraphicData graphicAnswered;
    private String strMarked;
    private GraphicData graphicMarked;
    private String strUnmarked;
    private GraphicData graphicUnmarked;
    private String strSeen;
    private GraphicData graphicSeen;
    private String strUnseen;
    private GraphicData graphicUnseen;
    private String strIncomplete;
    private GraphicData graphicIncomplete;
    /**
     * The four score states follow the same text-and-graphic pairing as the item states above.
     */
    private String strCorrectScore;
    private GraphicData graphicCorrectScore;
    private String strIncorrectScore;
    private GraphicData graphicIncorrectScore;
    private String strOmitScore;
    private GraphicData graphicOmitScore;
    private String strUnseenScore;
    private GraphicData graphicUnseenScore;

    /**
     * Every pair has the same two types, so passing pairs in the wrong order still compiles and
     * attaches text or graphics to the wrong state. The final text argument goes only to the base
     * class, not to any state field.
     */
    public ReviewColumnData(int instructionId, Vector items, int nColumnType, int nCellWidth, int nColumnOrder,
                            String strAnswered, GraphicData graphicAnswered,
                            String strMarked, GraphicData graphicMarked,
                            String strUnmarked, GraphicData graphicUnmarked,
                            String strSeen, GraphicData graphicSeen,
                            String strUnseen, GraphicData graphicUnseen,
                            String strIncomplete, GraphicData graphicIncomplete,
                            String strCorrectScore, GraphicData graphicCorrectScore,
                            String strIncorrectScore, GraphicData graphicIncorrectScore,
                            String strOmitScore, GraphicData graphicOmitScore,
                            String strUnseenScore, GraphicData graphicUnseenScore,
                            String text)
    {
        // The base class receives the identifier, the items and the text; none of the fields below
        // are passed to it.
        super(instructionId, items, text);

        this.nColumnType = nColumnType;
        this.nCellWidth = nCellWidth;
        this.nColumnOrder = nColumnOrder;

        this.strAnswered = strAnswered;
        this.graphicAnswered = graphicAnswered;

        this.strMarked = strMarked;
        this.graphicMarked = graphicMarked;

        this.strUnmarked = strUnmarked;
        this.graphicUnmarked = graphicUnmarked;

        this.strSeen = strSeen;
        this.graphicSeen = graphicSeen;

        this.strUnseen = strUnseen;
        this.graphicUnseen = graphicUnseen;

        this.strIncomplete = strIncomplete;
        this.graphicIncomplete = graphicIncomplete;

        this.strCorrectScore = strCorrectScore;
        this.graphicCorrectScore = graphicCorrectScore;

        this.strIncorrectScore = strIncorrectScore;
        this.graphicIncorrectScore = graphicIncorrectScore;

        this.strOmitScore = strOmitScore;
        this.graphicOmitScore = graphicOmitScore;

        this.strUnseenScore = strUnseenScore;
        this.graphicUnseenScore = graphicUnseenScore;
    }

    public int getCellWidth()
    {
        return nCellWidth;
    }

    public int getColumnOrder()
    {
        return nColumnOrder;
    }

    public int getColumnType()
    {
        return nColumnType;
    }

    /**
     * Getters return the stored references directly, so a null result means no text or graphic was
     * given for that state.
     */
    public String getAnsweredString()
    {
        return strAnswered;
    }

    public GraphicData getAnsweredGraphic()
    {
        return graphicAnswered;
    }

    public String getMarkedString()
    {
        return strMarked;
    }

    public GraphicData getMarkedGraphic()
    {
        return graphicMarked;
    }

    public String getUnmarkedString()
    {
        return strUnmarked;
    }

    public GraphicData getUnmarkedGraphic()
    {
        return graphicUnmarked;
    }

    public String getSeenString()
    {
        return strSeen;
    }

    public GraphicData getSeenGraphic()
    {
        return graphicSeen;
    }

    public String getUnseenString()
    {
        return strUnseen;
    }

    public GraphicData getUnseenGraphic()
    {
        return graphicUnseen;
    }

    public String getIncompleteString()
    {
        return strIncomplete;
    }

    public GraphicData getIncompleteGraphic()
    {
        return graphicIncomplete;
    }

    /**
     * The score getters list the four graphics before the four strings, unlike the pairwise order
     * above; each still returns only its own field.
     */
    public GraphicData getCorrectScoreGraphic()
    {
        return graphicCorrectScore;
    }

    public GraphicData getIncorrectScoreGraphic()
    {
        return graphicIncorrectScore;
    }

    public GraphicData getOmitScoreGraphic()
    {
        return graphicOmitScore;
    }

    public GraphicData getUnseenScoreGraphic()
    {
        return graphicUnseenScore;
    }

    public String getCorrectScoreString()
    {
        return strCorrectScore;
    }

    public String getIncorrectScoreString()
    {
        return strIncorrectScore;
    }

    public String getOmitScoreString()
    {
        return strOmitScore;
    }

    public String getUnseenScoreString()
    {
        return strUnseenScore;
    }

    /**
     * Each has-method is only a null test, so an empty string still counts as present and makes
     * hasAnsweredString return true.
     */
    public boolean hasAnsweredString()
    {
        return (strAnswered != null);
    }

    public boolean hasAnsweredGraphic()
    {
        return (graphicAnswered != null);
    }

    public boolean hasMarkedString()
    {
        return (strMarked != null);
    }

    public boolean hasMarkedGraphic()
    {
        return (graphicMarked != null);
    }

    public boolean hasUnmarkedString()
    {
        return (strUnmarked != null);
    }

    public boolean hasUnmarkedGraphic()
    {
        return (graphicUnmarked != null);
    }

    public boolean hasSeenString()
    {
        return (strSeen != null);
    }

    public boolean hasSeenGraphic()
    {
        return (graphicSeen != null);
    }

    public boolean hasUnseenString()
    {
        return (strUnseen != null);
    }

    public boolean hasUnseenGraphic()
    {
        return (graphicUnseen != null);
    }

    public boolean hasIncompleteString()
    {
        return (strIncomplete != null);
    }

    public boolean hasIncompleteGraphic()
    {
        return (graphicIncomplete != null);
    }

    /**
     * In the score checks the correct and incorrect methods are interleaved, with
     * hasIncorrectScoreGraphic between the two string checks, but each still tests its own field.
     */
    public boolean hasCorrectScoreString()
    {
        return (strCorrectScore != null);
    }

    public boolean hasIncorrectScoreGraphic()
    {
        return (graphicIncorrectScore != null);
    }

    public boolean hasIncorrectScoreString()
    {
        return (strIncorrectScore != null);
    }

    public boolean hasCorrectScoreGraphic()
    {
        return (graphicCorrectScore != null);
    }

    public boolean hasOmitScoreString()
    {
        return (strOmitScore != null);
    }

    public boolean hasOmitScoreGraphic()
    {
        return (graphicOmitScore != null);
    }

    public boolean hasUnseenScoreString()
    {
        return (strUnseenScore != null);
    }

    public boolean hasUnseenScoreGraphic()
    {
        return (graphicUnseenScore != null);
    }


    public boolean equals(Object o)
    {
        // A same-reference match returns at once, before any field is compared.
        if (this == o) return true;
        // The instanceof test accepts subclasses of ReviewColumnData as well, and it rejects null
        // because instanceof is false for null.
        if (!(o instanceof ReviewColumnData)) return false;
        // Base-class state must match too; a difference there ends the comparison before any field
        // of this class is read.
        if (!super.equals(o)) return false;

        final ReviewColumnData data = (ReviewColumnData) o;

        // Any mismatch in the three layout integers returns false before the string and graphic
        // pairs are examined.
        if (nCellWidth != data.nCellWidth) return false;
        if (nColumnOrder != data.nColumnOrder) return false;
        if (nColumnType != data.nColumnType) return false;
        // Each object field uses the same null-aware rule: two nulls match, one null and one
        // non-null do not, and otherwise GraphicData's own equals decides.
        if (graphicAnswered != null ? !graphicAnswered.equals(data.graphicAnswered) : data.graphicAnswered != null)
            return false;
        if (graphicMarked != null ? !graphicMarked.equals(data.graphicMarked) : data.graphicMarked != null)
            return false;
        if (graphicSeen != null ? !graphicSeen.equals(data.graphicSeen) : data.graphicSeen != null) return false;
        if (graphicUnmarked != null ? !graphicUnmarked.equals(data.graphicUnmarked) : data.graphicUnmarked != null)
            return false;
        if (graphicUnseen != null ? !graphicUnseen.equals(data.graphicUnseen) : data.graphicUnseen != null)
            return false;
        if (graphicIncomplete != null ? !graphicIncomplete.equals(data.graphicIncomplete) : data.graphicIncomplete != null)
            return false;
        if (graphicCorrectScore != null ? !graphicCorrectScore.equals(data.graphicCorrectScore) : data.graphicCorrectScore != null)
            return false;
        if (graphicIncorrectScore != null ? !graphicIncorrectScore.equals(data.graphicIncorrectScore) : data.graphicIncorrectScore != null)
            return false;
        if (graphicOmitScore != null ? !graphicOmitScore.equals(data.graphicOmitScore) : data.graphicOmitScore != null)
            return false;
        if (graphicUnseenScore != null ? !graphicUnseenScore.equals(data.graphicUnseenScore) : data.graphicUnseenScore != null)
            return false;
        // Strings compare by content, so two columns holding equal but separate string objects are
        // still equal.
        if (strAnswered != null ? !strAnswered.equals(data.strAnswered) : data.strAnswered != null) return false;
        if (strMarked != null ? !strMarked.equals(data.strMarked) : data.strMarked != null) return false;
        if (strSeen != null ? !strSeen.equals(data.strSeen) : data.strSeen != null) return false;
        if (strUnmarked != null ? !strUnmarked.equals(data.strUnmarked) : data.strUnmarked != null) return false;
        if (strUnseen != null ? !strUnseen.equals(data.strUnseen) : data.strUnseen != null) return false;
        if (strIncomplete != null ? !strIncomplete.equals(data.strIncomplete) : data.strIncomplete != null) return false;
        if (strCorrectScore != null ? !strCorrectScore.equals(data.strCorrectScore) : data.strCorrectScore != null)
            return false;
        if (strIncorrectScore != null ? !strIncorrectScore.equals(data.strIncorrectScore) : data.strIncorrectScore != null)
            return false;
        if (strOmitScore != null ? !strOmitScore.equals(data.strOmitScore) : data.strOmitScore != null) return false;
        if (strUnseenScore != null ? !strUnseenScore.equals(data.strUnseenScore) : data.strUnseenScore != null)
            return false;

        return true;
    }

    /**
     * Combines the inherited hash with the column type, width and order, which equals() also
     * compares, so equal columns hash alike.
     */
    public int hashCode()
    {
        // Leaving out the strings and graphics keeps the hash consistent with equals, because
        // equal columns always share these three integers. For example, with a base hash of 0,
        // nColumnType 1 and nCellWidth 50, h is 31 * (0 + 1) + 50 = 81.
        int h = 31 * (31 * super.hashCode() + nColumnType) + nCellWidth;
        // Continuing the example with nColumnOrder 2, the result is 31 * 81 + 2 = 2513. Columns
        // that differ only in text or graphics get the same hash, which is allowed but places them
        // in the same bucket.
        return 31 * h + nColumnOrder;
    }
}

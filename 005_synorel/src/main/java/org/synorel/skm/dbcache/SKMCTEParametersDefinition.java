/*
 * Reads a component's CTE parameters from numeric-entry rows, all during construction. A count
 * query sets the fetch size and a sequence count query sizes the theta arrays. Each parameter row
 * is then dispatched by its first column, either to setParameter or into the theta low and high
 * arrays. After loading, the getters only read fields, and any parameter no row supplied stays
 * null.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataNotFoundException;

/**
 * This class provides an interface to parameter Definitions
 */
public class SKMCTEParametersDefinition implements Serializable, CTEParametersDefinition {
    private String strComponentId23;

    /**
     * Number of theta entries. Both theta arrays get one extra slot because row indices start at
     * 1.
     */
    private int iThetaLowHighCount;

    private int[] arrThetaLow = null;

    private int[] arrThetaHigh = null;

    /**
     * Chooses which parameter set setParameter fills. getThetaType unboxes it, so calling that
     * getter on a definition whose theta type row never came throws NullPointerException.
     */
    private Integer iThetaType = null;

    private Boolean bOmitsAllowed = null;

    private Integer iMaxItemsDelivered = null;

    /**
     * One slot per stage, indexed 0 to 2; like dTolerance, a slot stays null until its row is
     * read.
     */
    private Integer[] iMaxIteration = new Integer[3];

    private Double[] dTolerance = new Double[3];

    private Integer iAtMax = null;

    private Double dFmMax = null;

    private Double dQuadMin = null;

    private Double dQuadMax = null;

    private Double dQuadIncrement = null;

    // ////////////////////////////////////////////////////////////////////////
    // ---- public interface Parameters Definition
    // ////////////////////////////////////////////////////////////////////////

    public boolean isComponentIdEqual(String strTestedComponentId23) {
        // The match ignores case; a null argument returns false.
        if (strComponentId23.equalsIgnoreCase(strTestedComponentId23))
            return true;
        return false;
    }

    public String getComponentId23() {
        return this.strComponentId23;
    }

    public int getThetaLow(int index) {
        // Valid indices run from 0 to the theta count. Slot 0 holds data only after the shift
        // applied when the count exceeds 3.
        return this.arrThetaLow[index];
    }

    public int getThetaHigh(int index) {
        return this.arrThetaHigh[index];
    }

    public Boolean getOmitsAllowed() {
        return this.bOmitsAllowed;
    }

    public Integer getMaxItemsDelivered() {
        return this.iMaxItemsDelivered;
    }

    public Integer getMaxIteration(int nStage) {
        return this.iMaxIteration[nStage];
    }

    public Double getTolerance(int nStage) {
        return this.dTolerance[nStage];
    }

    public Integer getAtMax() {
        return this.iAtMax;
    }

    public Double getFmMax() {
        return this.dFmMax;
    }

    public Double getQuadMin() {
        return this.dQuadMin;
    }

    public Double getQuadMax() {
        return this.dQuadMax;
    }

    public Double getQuadIncrement() {
        return this.dQuadIncrement;
    }

    public int getThetaType() {
        return this.iThetaType;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- construction
    // ////////////////////////////////////////////////////////////////////////

    public SKMCTEParametersDefinition(Connection hConnection, String strSchema, String strComponentId23)
            throws SKM90DataNotFoundException {
        this.strComponentId23 = new String(strComponentId23);
        this.iThetaLowHighCount = 0;
        load(hConnection, strSchema);
    }

    // ////////////////////////////////////////////////////////////////////////
    // ---- helpers
    // ////////////////////////////////////////////////////////////////////////
    private void load(Connection hConnection, String strSchema) throws SKM90DataNotFoundException {
        String strQuery;
        ResultSet rsltSet;

        try {
            // first find out how many entries we have, default 10 lines
            int entryCount = 10;
            InterfaceSKMDbInterface objDBInterface = new SKMDbInterface();
            strQuery = objDBInterface.buildNumEntryCountQuery(strSchema, strComponentId23);
            Statement stmt = hConnection.createStatement();
            rsltSet = stmt.executeQuery(strQuery);
            if (null != rsltSet && rsltSet.next()) {
                entryCount = rsltSet.getInt(1);
            }
            rsltSet.close();

            // figure out how many Theta entries we have
            strQuery = objDBInterface.buildNumEntrySequenceCountQuery(strSchema, strComponentId23, 1);
            rsltSet = stmt.executeQuery(strQuery);
            if (null != rsltSet && rsltSet.next()) {
                this.iThetaLowHighCount = rsltSet.getInt(1);
            }
            rsltSet.close();
            // A row whose index exceeds the theta count throws ArrayIndexOutOfBoundsException.
            // That is not an SQLException, so it escapes the catch below.
            this.arrThetaLow = new int[this.iThetaLowHighCount + 1]; // index
                                                                        // starts
                                                                        // from
                                                                        // one.
            this.arrThetaHigh = new int[this.iThetaLowHighCount + 1];

            // get the parameters and set the objects
            stmt.setFetchSize(entryCount);
            strQuery = objDBInterface.buildNumEntryQuery(strSchema, strComponentId23);
            rsltSet = stmt.executeQuery(strQuery);
            String strValue = null;
            int name;
            int index;
            while (null != rsltSet && rsltSet.next()) {
                name = rsltSet.getInt(1);
                index = rsltSet.getInt(2);
                switch (name) {
                // The text in column 3 is passed with the row's index, which setParameter uses as
                // the parameter selector.
                case 0: // CTE Default:
                    strValue = rsltSet.getString(3);
                    setParameter(index, strValue);
                    break;

                case 1: // THETA_LOW
                    this.arrThetaLow[index] = rsltSet.getInt(3);
                    break;

                case 2: // THETA_HIGH
                    this.arrThetaHigh[index] = rsltSet.getInt(3);
                    break;

                default:
                    break;
                }
            }
            rsltSet.close();
            stmt.close();
            // slide the first entries one down
            if (this.iThetaLowHighCount > 3) {
                this.arrThetaLow[0] = this.arrThetaLow[1];
                this.arrThetaLow[1] = this.arrThetaLow[2];
                this.arrThetaHigh[0] = this.arrThetaHigh[1];
                this.arrThetaHigh[1] = this.arrThetaHigh[2];
            }
        } catch (SQLException e) {
            // Only SQL errors are translated, and all of them report a missing table for this
            // component.
            throw new SKM90DataNotFoundException("Missing CTE table " + strComponentId23);
        }
    }

    /**
     * Selector 1 sets the theta type; every other selector is read according to that type. The
     * type row must therefore be read first, otherwise unboxing the null type throws
     * NullPointerException.
     */
    private void setParameter(final int nNameEnum, final String strValue) {
        if (1 == nNameEnum) {
            this.iThetaType = new Integer(strValue);
        } else
            switch (this.iThetaType.intValue()) {
            case 1: {
                switch (nNameEnum) {
                case 2: // MAX_ITER_CT21
                    this.iMaxIteration[0] = new Integer(strValue);
                    break;
                case 3: // MAX_ITER_CT22
                    this.iMaxIteration[1] = new Integer(strValue);
                    break;
                case 4: // MAX_ITER_CT23
                    this.iMaxIteration[2] = new Integer(strValue);
                    // For theta type 1, max items delivered comes from the theta entry count
                    // rather than from a row value.
                    this.iMaxItemsDelivered = new Integer(this.iThetaLowHighCount);
                    break;

                case 5: // TOLERENCE_CT21
                    this.dTolerance[0] = new Double(strValue);
                    break;
                case 6: // TOLERENCE_CT22
                    this.dTolerance[1] = new Double(strValue);
                    break;
                case 7: // TOLERENCE_CT23
                    this.dTolerance[2] = new Double(strValue);
                    break;

                case 8: // AT_MAX
                    this.iAtMax = new Integer(strValue);
                    break;
                case 9: // FM_MAX
                    this.dFmMax = new Double(strValue);
                    break;

                // A value of 0 means false and any other integer means true; non-numeric text
                // throws NumberFormatException.
                case 10: // OMITS_ALLOWED
                    if (0 == new Integer(strValue).intValue())
                        this.bOmitsAllowed = new Boolean(false);
                    else
                        this.bOmitsAllowed = new Boolean(true);
                    break;
                }
            }

                break;

            case 3: {
                switch (nNameEnum) {
                case 2: // QUAD_MIN
                    this.dQuadMin = new Double(strValue);
                    break;
                case 3: // QUAD_MAX
                    this.dQuadMax = new Double(strValue);
                    break;
                case 4: // QUAD_INC
                    this.dQuadIncrement = new Double(strValue);
                    break;

                case 5: // MAX_ITEMS_DELIV
                    this.iMaxItemsDelivered = new Integer(strValue);
                    break;

                case 6: // OMITS_ALLOWED
                    if (0 == new Integer(strValue).intValue())
                        this.bOmitsAllowed = new Boolean(false);
                    else
                        this.bOmitsAllowed = new Boolean(true);
                    break;
                }
            }

                break;

            // Rows for theta types other than 1 and 3 are ignored.
            default:
                break;
            }
    }
}

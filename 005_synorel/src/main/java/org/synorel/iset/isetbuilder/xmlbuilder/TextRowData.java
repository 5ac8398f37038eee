package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * @XmlInfo This interface defines methods required by objects to support multi row text items.
 */
public interface TextRowData
{

    /**
     * @XmlInfo Add any XMLInstructionBase derivitive to a set of Data Type.
     * @param data
     *            XmlInstructionBase
     */
    public void addData( XmlInstructionBase data );

    /**
     * @XmlInfo Returns vector containing Item data.
     * @return Vector
     */
    public Vector< XmlInstructionBase > getTextDatalist();

    /**
     * @XmlInfo This option sets the row data to a special align used for imageentry text fill ins.
     * @param val
     *            boolean
     */
    public void setImageEntry( boolean val );

}

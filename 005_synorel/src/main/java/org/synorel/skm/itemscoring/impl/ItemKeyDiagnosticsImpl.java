package org.synorel.skm.itemscoring.impl;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemKeyDiagnostics;

/**
 * <p>
 * This class stores diagnostic information returned upon validation of scoring
 * key.
 * </p>
 * @see org.synorel.skm.itemscoring.ItemKeyDiagnostics
 * @see org.synorel.skm.itemscoring.ItemScoring
 */
public class ItemKeyDiagnosticsImpl implements Serializable,
        ItemKeyDiagnostics {

    private final int _editCode;

    private final String _editDesc;

    /**
     * Constructor method of the class.
     * @param editCode
     *            edit code regarding validation of key
     * @param editDesc
     *            description of the edit code
     */
    public ItemKeyDiagnosticsImpl(final int editCode, final String editDesc) {

        _editCode = editCode;
        // The description is copied with new String, so a null editDesc throws
        // NullPointerException here rather than later.
        _editDesc = new String(editDesc);
    }

    public int getEditCode() {

        return _editCode;
    }

    public String getEditCodeDesc() {

        return _editDesc;
    }

    public boolean equals(final Object o) {

        if (!(o instanceof ItemKeyDiagnostics)) {
            return false;
        }

        // The description match ignores case, and any ItemKeyDiagnostics implementation can
        // compare equal, not only this class.
        if (_editDesc.equalsIgnoreCase(((ItemKeyDiagnostics) o)
                .getEditCodeDesc())
                && (_editCode == (((ItemKeyDiagnostics) o).getEditCode()))) {
            return true;
        } else {
            return false;
        }

    }

    public int hashCode() {

        // Identity hash is kept although equals compares values, so equal instances may land in
        // different hash buckets.
        return super.hashCode();
    }

}

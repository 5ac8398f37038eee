package org.synorel.iset.instructionset;

import java.io.InputStream;

/**
 * The resolver is responsible for getting data from some location, so that
 * media can be loaded on an as needed basis.
 *
 */
public interface DataResolver
{
    public InputStream getData(String sPath);
}

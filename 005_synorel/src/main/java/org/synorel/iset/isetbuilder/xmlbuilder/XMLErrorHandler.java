/*
 * Reports XML parse problems through the SAX error-handler interface, logging each with its system
 * id, line number and message. Warnings are only logged, while errors and fatal errors are logged
 * and then rethrown, so only warnings let parsing go on.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler
{

    private static final Logger LOGGER = LoggerFactory.getLogger(XMLErrorHandler.class);

    public XMLErrorHandler()
    {
    }

    /**
     * Logged at error level but not rethrown, so the parser carries on after a warning.
     */
    @Override
    public void warning(SAXParseException saxparseexception)
            throws SAXParseException
    {
        LOGGER.error("Warning: " + saxparseexception.getSystemId() + ", Line: " + saxparseexception.getLineNumber() + ", "
                + saxparseexception.getMessage());
    }

    @Override
    public void fatalError(SAXParseException saxparseexception)
            throws SAXParseException
    {
        LOGGER.error("Fatal: " + saxparseexception.getSystemId() + "," + saxparseexception.getPublicId() + ", Line: " + saxparseexception.getLineNumber() + ", "
                + saxparseexception.getMessage());

        throw saxparseexception;
    }

    /**
     * Recoverable errors are rethrown just like fatal ones, so any validation error ends the parse
     * with this exception.
     */
    @Override
    public void error(SAXParseException saxparseexception)
            throws SAXParseException
    {
        LOGGER.error("Fatal: " + saxparseexception.getSystemId() + ", Line: " + saxparseexception.getLineNumber() + ", " + saxparseexception.getMessage());
        
        throw saxparseexception;
    }
}

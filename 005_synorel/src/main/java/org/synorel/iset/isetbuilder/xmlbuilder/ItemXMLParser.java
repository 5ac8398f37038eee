package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.synorel.iset.instructionset.DataResolver;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Description: This is a java-wrapper class for the XML parser used
 * in project.
 * <p>
 */

public class ItemXMLParser {
  private File xmlFile;

  private Document document;
  private DocumentBuilderFactory factory;
  private DocumentBuilder builder;
  private ItemNode itemNode;
  /**
   * The factory is kept non-validating and namespace-unaware, and keeps comments and whitespace
   * nodes in the parsed tree.
   */
  public ItemXMLParser() throws IOException, ParserConfigurationException, SAXParseException, SAXException {
      if (factory == null) {
          factory = DocumentBuilderFactory.newInstance();
          factory.setValidating(false);
          factory.setNamespaceAware(false);
          factory.setIgnoringComments(false);
          factory.setIgnoringElementContentWhitespace(false);
      }
  }
  /**
   * Constructor. Creates a XML parser from a stream.
   * @param xmlStream the stream to be parsed
   * @param mode  filter mode passed to the input filter
   * @param dataResolver resolver used for external entities
   * @exception IOException when IO error occurs
   * @exception ParserConfigurationException see SAX exception
   * @exception SAXParseException see SAX exception
   * @exception SAXException see SAX exception
   */
  public ItemXMLParser(InputStream xmlStream, boolean mode, DataResolver dataResolver) throws IOException, ParserConfigurationException, SAXParseException, SAXException,Exception {
    this();
    parseStream(xmlStream, mode, dataResolver) ;
  }
  /**
   * The builder is created once and reused, so its error handler and entity resolver are fixed by
   * the first resolver passed in.
   */
  void parseStream(InputStream xmlStream,boolean mode,DataResolver dataResolver) throws IOException, ParserConfigurationException, SAXParseException, SAXException,Exception {
      if (builder == null) {
          builder = factory.newDocumentBuilder();
          builder.setErrorHandler(new XMLErrorHandler());
          builder.setEntityResolver(new ETSEntityResolver(dataResolver));
      }
      ETSFilterInputstream etsStream= new  ETSFilterInputstream(xmlStream, mode);
      byte[] bom = new byte[4];
      PushbackInputStream stream=new  PushbackInputStream(etsStream, bom.length);
      int n, unread;
      String encodingName;
        // read the BOM
      n = stream.read(bom, 0, bom.length);

        // Unicode BOM mark
        if ((bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) && (bom[2] == (byte)0xBF)) {
          encodingName = "UTF-8";
          unread = n - 3;
        } else {
          encodingName = null;
          unread = n;
        }
        if (unread > 0)	stream.unread(bom, (n - unread), unread); 	// unread the byte, if necessary
        else if (unread < -1)	stream.unread(bom, 0, 0); 	 // unread the byte, if necessary
       // The text is always decoded as UTF-8, whether or not a byte order mark was found.
       InputStreamReader reader = new InputStreamReader(stream,"UTF-8");
       InputSource source = new InputSource(reader);
       source.setEncoding("UTF-8");
       document = builder.parse(source);
       itemNode=new ItemNode(document);
  }
  /**
   * Each call wraps the current document in a new ItemNode, so cursor state is not shared between
   * callers.
   */
  public ItemNode getItemNode() throws Exception {
      return new ItemNode(document);
  }

  /**
   * Sets the XML file the parser reads from
   * @param xmlFile the file to be parsed
   * @param mode filter mode passed to the input filter
   * @param dataResolver resolver used for external entities
   * @exception IOException when IO error occurs
   * @exception ParserConfigurationException see SAX exception
   * @exception SAXParseException see SAX exception
   * @exception SAXException see SAX exception
   */
  public void setXMLFile(File xmlFile, boolean mode, DataResolver dataResolver) throws IOException, ParserConfigurationException, SAXParseException, SAXException,Exception {
    this.xmlFile = xmlFile;
    InputStream xmlStream=new FileInputStream(xmlFile);
    parseStream(xmlStream, mode, dataResolver) ;
  }
  public void setXMLFileStream(InputStream  xmlStream, boolean mode, DataResolver dataResolver) throws IOException, ParserConfigurationException, SAXParseException, SAXException, Exception {
    parseStream(xmlStream, mode, dataResolver);
  }
  /**
   * Valid only after setXMLFile; a parser built from a stream has no file.
   */
  public  String getXMLFileName() {
    return xmlFile.getAbsoluteFile().getName();
  }
  public  Document getXMLDocument() {
      return document;
  }
}

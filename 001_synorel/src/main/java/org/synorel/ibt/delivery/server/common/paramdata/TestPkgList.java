package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * TestPkgList carries test package information such as XML process mode code, XML process rule code, test package id, and run mode code.
 */
public class TestPkgList implements Serializable
{
   /**
    * <b>IGNORE</b> is for use in generic scoring, non-MTT tests<br>
    */
   public static final String XPM_IGNORE = "IGNORE";

   /**
    * <b>GEN_ONLY</b> is for use in MTT tests without post item selection algorithms<br>
    */
   public static final String XPM_GEN_ONLY = "GEN_ONLY";

   /**
    * <b>POST</b> is for use in MTT tests with post item selection algorithms<br>
    */
   public static final String XPM_POST = "POST";

   /**
    * <b>MTT</b> is for use in multistage tests<br>
    */
   public static final String XPM_MTT = "MTT";

   /**
    * Keep this value when the fields change compatibly, or serialized copies will fail to
    * deserialize.
    */
   private static final long serialVersionUID = 1374038918976774145L;

   private String pkgId;

   private String runModeCode;

   /**
    * Nothing here restricts this to the XPM constants; any string, or null, is kept as given.
    */
   private String xmlProcessModeCode;

   private String xmlProcessRuleCode;

   /**
    * Set only through setPkgTypeCode, so it is null after either constructor until that is called.
    */
   private String pkgTypeCode;

   /**
    * Creates an object with test package id, run mode code, and xml process mode code as arguments.
    * @param pkgId - test package id
    * @param runModeCode - run mode code
    * @param xmlProcessModeCode - xml process mode code
    */
   public TestPkgList(String pkgId, String runModeCode, String xmlProcessModeCode)
   {
      // xmlProcessRuleCode is left null by this constructor, so readers of getXmlProcessRuleCode
      // must allow for null.
      this.pkgId = pkgId;
      this.runModeCode = runModeCode;
      this.xmlProcessModeCode = xmlProcessModeCode;
   }

   /**
    * Creates an object with test package id, run mode code, xml process mode code, and xml process rule code as arguments.
    * @param pkgId - test package id
    * @param runModeCode - run mode code
    * @param xmlProcessModeCode - xml process mode code
    * @param xmlProcessRuleCode - process rule code
    */
   public TestPkgList(String pkgId, String runModeCode, String xmlProcessModeCode, String xmlProcessRuleCode)
   {
      this.pkgId = pkgId;
      this.runModeCode = runModeCode;
      this.xmlProcessModeCode = xmlProcessModeCode;
      this.xmlProcessRuleCode = xmlProcessRuleCode;
   }

   /**
    * Gets the test package id
    * @return test package id
    */
   public String getPkgId()
   {
      return pkgId;
   }

   /**
    * Gets the xml process mode code
    * @return xml process mode code
    */
   public String getXmlProcessModeCode()
   {
      return xmlProcessModeCode;
   }

   /**
    * Gets the run mode code
    * @return run mode code
    */
   public String getRunModeCode()
   {
      return runModeCode;
   }

   /**
    * Gets the process rule code
    * @return process rule code
    */
   public String getXmlProcessRuleCode()
   {
      return xmlProcessRuleCode;
   }

   /**
    * Gets the test package type code
    * @return test package type code
    */
   public String getPkgTypeCode()
   {
      return pkgTypeCode;
   }

   /**
    * Sets the test package type code
    * @param pkgTypeCode - test package type code
    */
   public void setPkgTypeCode(String pkgTypeCode)
   {
      this.pkgTypeCode = pkgTypeCode;
   }
}

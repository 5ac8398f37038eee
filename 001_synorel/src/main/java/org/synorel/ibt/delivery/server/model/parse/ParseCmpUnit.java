package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

/**
 * This class parses a component unit. It only validates the component unit
 * tag and does not parse out the SUB_UNIT.
 * 
 */
public class ParseCmpUnit extends ParseNodeBase {

   /**
    * Serial Version ID. 
    */
   private static final long serialVersionUID = 3443627929446137862L;

   /**
    * Constructs a CMP unit parse object.
    *
    * @param pkgId the Test Package ID.
    * @param data the Raw data to be parsed by this class.
    */
   public ParseCmpUnit(final String pkgId, final byte[] data) {
      super(pkgId);
      setRawData(data);
   }

   /**
    * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#isValidData()
    * 
    */
   @Override
   protected void isValidData() throws InvalidDataException {
      // Here the tag comes first and the following 2 bytes are skipped, which is the reverse of
      // ParseCatItemTable.
      int tag = parseTag();
      setCurrentPosition(getCurrentPosition() + 2);
      // Section Data
      if (tag != 0x00d2) {
         throw new InvalidDataException("Invalid Component Unit Tag");
      }
   }

   /**
    * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#parseTagParam()
    * 
    */
   @Override
   protected void parseTagParam() {
   }

   /**
    * @see org.synorel.ibt.delivery.server.model.parse.ParseNodeBase#parseTagData()
    * 
    */
   @Override
   protected void parseTagData() {
   }
}

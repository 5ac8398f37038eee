/*
 * Checks that a node starts with tag 0x16, then fills a ReferenceSetData.Content from its
 * parameter section. Tag 376 gives the content component id and tag 377 the description. Unknown
 * tags are logged and skipped. The data hook reads nothing.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseRLC extends ParseNodeBase {

  private static final Logger logger = LoggerFactory.getLogger(ParseRLC.class);

  private static final long serialVersionUID = -8114603724112811289L;

  public ParseRLC(String id, byte[] rawData) {
    super(id);
    setRawData(rawData);
  }

  @Override
  protected void isValidData() throws InvalidDataException {
    int tag = parseTag();
    setCurrentPosition(getCurrentPosition() + 2);
    if (tag != 0x16) {
      throw new InvalidDataException("Invalid RLC Tag - " + tag);
    }
  }

  @Override
  protected void parseTagData() throws InvalidDataException {
  }

  @Override
  protected void parseTagParam() {
    // The cast requires the component data to be a Content entry.
    ReferenceSetData.Content content = (ReferenceSetData.Content) getCompData();
    setRawDataSize(parseTagSize());
    while (getRawDataSize() > 0) {
      int tag = parseTag();
      switch (tag) {
        case 376:
          StrTagData strTagData = parseStrDataSection();
          // A repeated 376 or 377 overwrites the value stored from the earlier tag.
          content.setContentCompId(strTagData.getData());
          break;
        case 377:
          strTagData = parseStrDataSection();
          content.setDesc(strTagData.getData());
          break;
        default:
          logger.info("Skipping unsupported RLC tag: {}", tag);
          skipUnknowSection();
          break;
      }
    }
  }

}

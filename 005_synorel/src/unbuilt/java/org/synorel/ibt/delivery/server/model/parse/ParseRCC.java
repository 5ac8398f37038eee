/*
 * Checks that the node starts with tag 0x15, then collects every 210 string section into an
 * ordered list of content entries. That list becomes the node's component list. The node has no
 * parameter section.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses an RCC node; each child reference becomes a reference set content entry.
 */
public class ParseRCC extends ParseNodeBase {

  private static final Logger logger = LoggerFactory.getLogger(ParseRCC.class);

  private static final long serialVersionUID = 8649294296735707702L;

  public ParseRCC(String id, byte[] rawData) {
    super(id);
    setRawData(rawData);
  }

  @Override
  protected void isValidData() throws InvalidDataException {
    // The tag is read and the position then moves 2 bytes further; any tag other than 0x15 is
    // rejected.
    int tag = parseTag();
    setCurrentPosition(getCurrentPosition() + 2);
    if (tag != 0x15) {
      throw new InvalidDataException("Invalid RCC Tag - " + tag);
    }
  }

  @Override
  protected void parseTagData() {
    setRawDataSize(parseTagSize());
    List<ReferenceSetData.Content> contentList = new ArrayList<>();
    while (getRawDataSize() > 0) {
      int tag = parseTag();
      switch (tag) {
        case 210:
          StrTagData strTagData = parseStrDataSection();
          // Each entry is built from the string alone; other fields are set later by separate
          // parsing.
          contentList.add(new ReferenceSetData.Content(strTagData.getData()));
          break;
        default:
          logger.info("Skipping unsupported RCC tag: {}", tag);
          skipUnknowSection();
          break;
      }
    }
    // The list is stored even when empty, replacing any earlier list.
    this.getCompData().setCompList(contentList);
  }

  @Override
  protected void parseTagParam() {

  }

}

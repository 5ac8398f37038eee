/*
 * Reads a package node from a tagged byte buffer and fills its PackageData. isValidData checks the
 * leading tag and moves past it. parseTagData turns each 210 section into a component unit and
 * stores the list. parseTagParam sets titles, overrides, review parameters, help screens and
 * toolbar buttons. While it runs, it tracks the last button group tag it saw, and the image tags
 * that follow are sent to that group's button.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParsePackage extends ParseNodeBase {

  private static final Logger logger = LoggerFactory.getLogger(ParsePackage.class);
  private static final long serialVersionUID = 8923194801406178275L;

	/**
	 * Only keeps the id and the bytes; no parsing is done here.
	 */
	public ParsePackage( String id, byte[] rawData ) {
	  super(id);
		setRawData(rawData);
	}

	@Override
	protected void isValidData() throws InvalidDataException {
	  // The leading value is read with parseInt and the position then moves forward 2 bytes; any
	  // value other than 2 rejects the package.
	  int tag = parseInt();
	  setCurrentPosition( getCurrentPosition() + 2);
	  if (tag != 2) {
      throw new InvalidDataException("Invalid Package Tag: " + tag);
	  }
  }

  @Override
  protected void parseTagData() {
    // The section size read here is what the loop below counts down to zero.
    setRawDataSize( parseTagSize() );
    ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
    // The loop ends when the size reaches zero, so each parse call must reduce the remaining size;
    // tags other than 210 are skipped as whole sections.
    while (getRawDataSize() > 0) {
      switch(parseTag()) {
        case 210:
          // A null unit is dropped, so the list holds only units that parsed.
          CompDataBase comp = parseCompUnit(this);
          if (comp != null) {
            compList.add(comp);
          }
          break;
        default:
          skipUnknowSection();
          break;
      }
    }
    // The list is stored even when it is empty, replacing any earlier list.
    getCompData().setCompList( compList );
  }

  @Override
  protected void parseTagParam() {
    // newHelpScreen holds the screen built by tag 945 until tag 955 adds it. lastTag starts at 0,
    // so image tags before any group tag fall to the default branch and are skipped.
    HelpScreenData newHelpScreen = null;
    int lastTag = 0;
    // The cast requires the component data of a package parser to be PackageData.
    PackageData data = (PackageData)getCompData();
    this.setRawDataSize( this.parseTagSize() );
    while( this.getRawDataSize() > 0 ) {
      int tag = parseTag();
      // Review parameter tags are checked first; the ReviewParameter is created on the first such
      // tag and shared by all later ones.
      if (this.isReviewParameter(tag)) {
        if (data.getReviewParam() == null) {
          data.setReviewParam(new ReviewParameter());
        }
        this.parseReviewParameter(tag, data.getReviewParam());
        continue;
      }
      // Button image tags belong to the button group tag seen last
      if ((tag >= 829)
         && (tag <= 832)) {
        // Example: the sequence 964 then 830 creates the zoom-up button at 964, and the 830 images
        // are then applied to that button.
        switch (lastTag) {
          case 890:
            this.parseButtonImages(tag,
              data.getReviewParam().getProcessButton());
            continue;

          case 955:
            this.parseButtonImages(tag, newHelpScreen.getButton());
            continue;

          case 957:
            this.parseButtonImages(tag, data.getAdaBreakButton());
            continue;

          case 961:
            this.parseButtonImages(tag, data.getAdaOptionButton());
            continue;

          case 964:
            this.parseButtonImages(tag, data.getZoomLevelUpButton());
            continue;

          case 965:
            this.parseButtonImages(tag, data.getZoomLevelDownButton());
            continue;

          default:
            this.skipUnknowSection();
            continue;
        }
      }
      switch (tag) {
        case 312:
          data.addMessageOverride(this.parseMessageOverride());
          break;

        case 700:
          data.addMessageOverride(this.parseExtMessageOverride());
          break;

        case 900:
          data.addHelpOverride(this.parseHelpOverride());
          break;

        case 345:
          HelpLookupData helpOverride = new HelpLookupData();
          // Tag 345 adds a help override that has only its component id set.
          String compId = this.parseStrDataSection().getData();
          helpOverride.setCompId(compId);
          data.addHelpOverride(helpOverride);
          break;

        case 313:
          data.setTitle(this.parseStrDataSection().getData());
          break;

        case 314:
          // Only the value 1 turns restart on; any other value turns it off.
          data.setRestart(this.parseIntDataSection().getData() == 1);
          break;

        case 956:
          data.setEtsLogoImageId(this.parseStrDataSection().getData());
          break;

        case 962:
          data.setVolumeSliderImagerId(this.parseStrDataSection().getData());
          break;

        case 963:
          data.setVolumeSliderKnobImagerId(this.parseStrDataSection().getData());
          break;

        case 969:
          data.setButtonTextCompId(this.parseStrDataSection().getData());
          break;

        case 964:
          // The int value is read only to consume it. A repeated 964 replaces the button and drops
          // any images set on the old one.
          this.parseIntDataSection();
          lastTag = 964;
          data.setZoomLevelUpButton(new ButtonAttributes(ToolbarButton.ZOOM_PLUS));
          break;

        case 965:
          this.parseIntDataSection();
          lastTag = 965;
          data.setZoomLevelDownButton(new ButtonAttributes(ToolbarButton.ZOOM_MINUS));
          break;

        case 890:
          // Tag 890 creates no button; the image tags after it go to the review parameter's
          // process button.
          this.parseIntDataSection();
          lastTag = 890;
          break;

        case 945:
          // The int value picks the toolbar button through findByID; the screen is kept pending
          // and is not added until tag 955.
          newHelpScreen = new HelpScreenData(new ButtonAttributes(ToolbarButton.findByID(this.parseIntDataSection().getData())));
          break;

        case 955:
          // Each 955 adds the pending screen, so two 955 tags with no 945 between them add the
          // same instance twice.
          this.parseIntDataSection().getData();
          data.addHelpScreen(newHelpScreen);
          lastTag = 955;
          break;

        case 961:
          this.parseIntDataSection();
          data.setAdaOptionButton(new ButtonAttributes(ToolbarButton.ADA_OPTIONS));
          lastTag = 961;
          break;

        case 957:
          this.parseIntDataSection();
          data.setAdaBreakButton(new ButtonAttributes(ToolbarButton.ADA_BREAK));
          lastTag = 957;
          break;

        default:
          logger.debug("Unhandled tag = {}", tag);
          this.skipUnknowSection();
      }
    }
    // This runs after the loop, so every override from tags 900 and 345 gets its tool resolved
    // from its help id.
    if (data.hasHelpOverride()) {
      for (HelpLookupData item : data.getHelpOverride()) {
        item.setTool(ToolbarButton.findByPackagePosition(item.getHelpId()));
      }
    }
  }
}

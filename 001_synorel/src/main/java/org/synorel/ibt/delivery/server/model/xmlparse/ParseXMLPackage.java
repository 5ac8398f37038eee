/*
 * Fills a PackageData from a package XML object. Package-level settings are copied in: title,
 * restart flag, image ids, four toolbar buttons, and message, help and review overrides built by
 * inherited constructors. Each child component is then parsed through parseChildComponent and
 * appended. A command-line main reads an XML file, parses it into a new PackageData and prints the
 * title and each child's id and class.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.BtnIcon;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.PkgComponentDataObject;

/**
 * 
 * Parse <packageComponentDataObject> object
 * 
 * 
 */
public class ParseXMLPackage extends ParseXMLBase {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 9025702442546541924L;

	/**
	 * Stand-alone entry point that parses the package component XML file given on the command line
	 * (package id optional, empty by default) and lists the child components read.
	 */
	public static void main(String args[]) throws Exception {
		// The XML file path is required; without it a usage line is printed and nothing is parsed.
		if (args.length < 1) {
			System.out.println("usage: ParseXMLPackage <package component XML file> [package id]");
			return;
		}
		String xml = ParseXMLUtilities.readXMLFile(args[0]);
		// A null result from readXMLFile ends the run quietly.
		if (xml == null) {
			// readXMLFile has logged why
			return;
		}

		// The package id defaults to an empty string when the second argument is absent.
		ParseXMLPackage parse = new ParseXMLPackage(args.length > 1 ? args[1] : "", xml);

		PackageData pkgData = new PackageData();
		parse.parseXML(pkgData);
		// getCompList may return null when nothing was added, so both the count and the listing
		// guard against it. The count then prints 0.
		CompDataBase[] children = pkgData.getCompList();
		System.out.println("Package \"" + pkgData.getTitle() + "\": "
				+ (children == null ? 0 : children.length) + " child component(s)");
		if (children != null) {
			for (CompDataBase child : children) {
				System.out.println("  " + child.getCompId() + " " + child.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param pkgId
	 * @param xml
	 */
	public ParseXMLPackage(String pkgId, String xml) {
		super(pkgId, xml);
	}

	/**
	 * 
	 * parseXML
	 * 
	 * Parse <packageComponentDataObject> node
	 * 
	 * @throws XMLParseException
	 */
	public void parseXML(NodeCompDataBase compData) throws XMLParseException {

		// The cast requires the XML to unmarshal to a PkgComponentDataObject.
		PkgComponentDataObject pkgXML = (PkgComponentDataObject) initial(getXML());

		PackageData pkgData = (PackageData) compData;

		// initial package data
		pkgData.setTitle(pkgXML.getTitle());
		pkgData.setRestart(pkgXML.isRestartAllowedOnQuit());
		pkgData.setEtsLogoImageId(pkgXML.getEtsLogoGifId());
		pkgData.setVolumeSliderImagerId(pkgXML.getVolumeSliderGifId());
		pkgData.setVolumeSliderKnobImagerId(pkgXML.getVolumeSliderKnobGifId());

		// Each toolbar button pairs its XML icon with a fixed ToolbarButton constant: break,
		// display options, zoom in and zoom out.
		BtnIcon uubButton = pkgXML.getUntimedUnschedBreakBtn();
		pkgData.setAdaBreakButton(constructButton(uubButton,
				ToolbarButton.ADA_BREAK));

		BtnIcon adjButton = pkgXML.getAdjustDisplayBtn();
		pkgData.setAdaOptionButton(constructButton(adjButton,
				ToolbarButton.ADA_OPTIONS));

		BtnIcon zoomUpButton = pkgXML.getIncreaseZoomLevelBtn();
		pkgData.setZoomLevelUpButton(constructButton(zoomUpButton,
				ToolbarButton.ZOOM_PLUS));

		BtnIcon zoomDownButton = pkgXML.getDecreaseZoomLevelBtn();
		pkgData.setZoomLevelDownButton(constructButton(zoomDownButton,
				ToolbarButton.ZOOM_MINUS));

		// The message, help lookup, help screen and review settings are each converted by an
		// inherited construct method and stored as package-level overrides.
		pkgData.setMessageOverride(constructMessage(pkgXML.getMessages()));
		pkgData.setHelpOverride(constructHelpLookupData(pkgXML
				.getHelpSelection()));
		pkgData
				.setHelpScreen(constructHelpScreen(pkgXML.getHelpButtons()));
		pkgData.setReviewParam(constructReview(pkgXML.getReview()));

		// Find <childList>
		List<ChildComponentObject> childList = pkgXML.getChildList();

		if (childList != null) {
			for (ChildComponentObject child : childList) {
				CompDataBase data = parseChildComponent(pkgData, child);

				// A null result from parseChildComponent is skipped rather than added, so the
				// component list holds only parsed children.
				if (data != null)
					pkgData.addCompList(data);
			}
		}
	}

}

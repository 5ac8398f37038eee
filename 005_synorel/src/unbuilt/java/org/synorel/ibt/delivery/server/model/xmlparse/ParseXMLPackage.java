/*
 * Copies package-level settings from the object that initial builds out of the stored XML onto a
 * PackageData. It sets the title, the restart flag, image ids, four toolbar buttons and the
 * message, help, help-screen and review overrides through the inherited construct helpers. It then
 * parses each child component with parseChildComponent and appends the non-null results in
 * document order. The main method runs the parser on a file read through ParseXMLUtilities.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.PkgComponentDataObject;

public class ParseXMLPackage extends ParseXMLBase {
    private static final long serialVersionUID = 9025702442546541924L;

    public ParseXMLPackage(String testId, String xml) {
        super(testId, xml);
    }

    @Override
    public void parseXML(NodeCompDataBase compdata) throws XMLParseException {
        // The cast assumes the XML describes a package; any other root object fails here with a
        // ClassCastException.
        PkgComponentDataObject pkgcomp = (PkgComponentDataObject) initial(getXML());
        PackageData pkg = (PackageData) compdata;
        pkg.setTitle(pkgcomp.getTitle());
        pkg.setRestart(pkgcomp.isRestartAllowedOnQuit());
        pkg.setEtsLogoImageId(pkgcomp.getEtsLogoGifId());
        pkg.setVolumeSliderImagerId(pkgcomp.getVolumeSliderGifId());
        pkg.setVolumeSliderKnobImagerId(pkgcomp.getVolumeSliderKnobGifId());

        // Each button pairs the icon data from the XML with a fixed ToolbarButton constant, so the
        // role of a button comes from which getter it is read from, not from the XML content.
        pkg.setAdaBreakButton(constructButton(pkgcomp.getUntimedUnschedBreakBtn(), ToolbarButton.ADA_BREAK));
        pkg.setAdaOptionButton(constructButton(pkgcomp.getAdjustDisplayBtn(), ToolbarButton.ADA_OPTIONS));
        pkg.setZoomLevelUpButton(constructButton(pkgcomp.getIncreaseZoomLevelBtn(), ToolbarButton.ZOOM_PLUS));
        pkg.setZoomLevelDownButton(constructButton(pkgcomp.getDecreaseZoomLevelBtn(), ToolbarButton.ZOOM_MINUS));

        // Overrides are built by the shared ParseXMLBase helpers, so packages, sections and
        // sessions turn these XML blocks into data in the same way.
        pkg.setMessageOverride(constructMessage(pkgcomp.getMessages()));
        pkg.setHelpOverride(constructHelpLookupData(pkgcomp.getHelpSelection()));
        pkg.setHelpScreen(constructHelpScreen(pkgcomp.getHelpButtons()));
        pkg.setReviewParam(constructReview(pkgcomp.getReview()));

        // A missing child list leaves the package's component list untouched.
        List<ChildComponentObject> children = pkgcomp.getChildList();
        if (children != null) {
            for (ChildComponentObject child : children) {
                
                 CompDataBase cd = parseChildComponent(pkg, child);
                // Children for which parseChildComponent yields null are skipped rather than added
                // as empty entries.
                if (cd != null) {
                    pkg.addCompList(cd);
                }
                
            }
        }
    }

    /**
     * Reads one XML file and parses it into a fresh PackageData with an empty test id; the result
     * is not kept or printed.
     */
    public static void main(String[] args) throws Exception {
        String f = "C:\\iBT\\pkgschema\\java\\xsd\\pkg.xml";
        String parm = ParseXMLUtilities.readXMLFile(f);

        ParseXMLPackage p = new ParseXMLPackage("", parm);
        p.parseXML(new PackageData());
    }
}

package org.synorel.ibt.delivery.server.model.xmlparse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;

/**
 * The package component XML shipped as sample (the README's ParseXMLPackage command reads it)
 * gives the package settings and one data object per child, of the kind its type names.
 */
class ParseXMLPackageTest {

    private static String sample() throws Exception {
        File file = new File(ParseXMLPackageTest.class.getResource("sample-package.xml").toURI());
        return ParseXMLUtilities.readXMLFile(file.getPath());
    }

    @Test
    void samplePackageGivesSettingsAndChildren() throws Exception {
        PackageData pkg = new PackageData();
        new ParseXMLPackage("SAMPLE0000000000PKG001", sample()).parseXML(pkg);

        assertEquals("Sample package", pkg.getTitle());
        assertTrue(pkg.isRestart());
        assertEquals("GIF0001", pkg.getEtsLogoImageId());
        CompDataBase[] children = pkg.getCompList();
        assertEquals(3, children.length);
        assertTrue(children[0] instanceof SessionData);
        assertTrue(children[1] instanceof BreakUnitData);
        assertTrue(children[2] instanceof ScoreReportData);
        assertEquals("SAMPLE0000000000SES001", children[0].getCompId());
        assertEquals("SAMPLE0000000000PKG001", children[0].getPkgId());
    }

    @Test
    void unknownRootIsAParseError() {
        assertThrows(XMLParseException.class,
                () -> new ParseXMLPackage("", "<notAComponent/>").parseXML(new PackageData()));
    }
}

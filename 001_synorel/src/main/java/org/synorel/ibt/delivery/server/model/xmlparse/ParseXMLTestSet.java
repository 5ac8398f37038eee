/*
 * Fills a TestSetData record from test-set XML. parseXML copies the sub-form code mapping and
 * decodes the avatar map's packed string values into CombAssignData lists keyed by form code. It
 * then converts each child XML component through parseChildComponent and appends the non-null
 * results to the test set.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.TssComponentDataObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseXMLTestSet extends ParseXMLBase {
    private static final Logger Log = LoggerFactory.getLogger(ParseXMLTestSet.class);

    private static final long serialVersionUID = -3096159653477031154L;

    public ParseXMLTestSet(final String pkgId,
                           final String xml) {
        super(pkgId, xml);
    }

    @Override
    public void
            parseXML(final NodeCompDataBase compData) throws XMLParseException {

        TssComponentDataObject tssXML =
                (TssComponentDataObject) initial(getXML());

        // The caller must pass a TestSetData, or this cast throws ClassCastException.
        TestSetData testSetData = (TestSetData) compData;

        testSetData.setFormMapping(tssXML.getIbisSubFormCodeToItbMappings());
        TssComponentDataObject.AvatarFormCodeForSubFormCodeMap
                avatarMap =
                        tssXML.getAvatarFormCodeForSubFormCodeMap();

        // The comb map is set only when the avatar map exists and has entries; otherwise the test
        // set's comb map is left as it was.
        if ((avatarMap != null)
                && !avatarMap.getEntry().isEmpty()) {

            Map<String, List<CombAssignData>> map =
                    new HashMap<String, List<CombAssignData>>();

            for (TssComponentDataObject.AvatarFormCodeForSubFormCodeMap.Entry entry : avatarMap.getEntry()) {
                String formCode = entry.getKey();
                String values = entry.getValue();
                Log.info("parseXML(): formCode = {}, avatar = {}", formCode, values);

                List<CombAssignData> list = new ArrayList<CombAssignData>();
                // Each value is a run of bracketed groups. For example,
                // "[Comb1|d1|m1|a1,d2|m2|a2],[d3|m3|a3]" splits on "]" into
                // "[Comb1|d1|m1|a1,d2|m2|a2" and ",[d3|m3|a3". String.split drops the trailing
                // empty piece, and each group becomes one CombAssignData.
                for (String value : values.split("\\]")) {
                    // Later groups start with ",[" and the first starts with "[", so either two
                    // characters or one are cut to leave the bare group text.
                    if (value.startsWith(",[")) {
                        value = value.substring(2, value.length());
                    } else {
                        value = value.substring(1, value.length());
                    }

                    CombAssignData data = new CombAssignData(formCode, "Comb");
                    // Within a group, entries are comma-separated and fields are pipe-separated.
                    // An entry whose first field starts with "Comb" sets the comb id and shifts
                    // the rest: "Comb1|d1|m1|a1" gives id Comb1, desc d1, measure m1 and avatar
                    // a1. A following "d2|m2|a2" keeps that id and adds desc d2, measure m2 and
                    // avatar a2.
                    for (String v : value.split(",")) {
                        String[] s = v.split("\\|");
                        int index = 0;
                        if (s[index].startsWith("Comb")) {
                            data.setCombId(s[index]);
                            index++;
                        }
                        CombAssignData.AssignAvatarData d = new CombAssignData.AssignAvatarData();
                        d.setDesc(s[index]);
                        // Each entry needs three fields after the optional comb id. With fewer,
                        // this indexing throws ArrayIndexOutOfBoundsException, which this method
                        // does not catch.
                        d.setIbisTestMeasure(s[index + 1]);
                        d.setAvatar(s[index + 2]);

                        data.addAssignAvatar(d);
                    }
                    list.add(data);
                }
                // A repeated form code replaces the list stored for it earlier.
                map.put(formCode, list);
            }
            testSetData.setFormCombMap(map);
        }

        List<ChildComponentObject> childList = tssXML.getChildList();
        if (childList != null) {
            for (ChildComponentObject child : childList) {
                CompDataBase data = parseChildComponent(testSetData, child);
                if (data != null) {
                    testSetData.addCompList(data);
                }
            }
        }
    }
}

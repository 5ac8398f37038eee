/*
 * Builds, at construction, a cache for one test set by walking its component tree once. The
 * constructor stores the package cache, the ids and the test set data, sets the package reader,
 * then calls constructChildren from the root. Leaves end the walk. Each section gets its own
 * SectionXMLCache in sectionMap and is not walked further here. Every other child is either
 * swapped for the instance already in the package cache's component map or built by
 * constructCompData, registered there and walked in turn, so that map is shared with anything else
 * using the package cache.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSetXMLCache extends CacheableImpl
{
    private static final Logger logger = LoggerFactory.getLogger(TestSetXMLCache.class);
    private static final long serialVersionUID = -7505756782756953598L;

    protected TestSetData                 testSetData;
    private PackageXMLCache               pkgXMLCache;
    private String                        pkgId;
    private String                        pkgStructure;
    /**
     * Keyed by the section's test id and component id joined with a colon; for example, test "T1"
     * and section "S2" give "T1:S2".
     */
    protected HashMap<String, SectionXMLCache> sectionMap = new HashMap<String, SectionXMLCache>();

    protected TestSetXMLCache(PackageXMLCache         pkgXMLCache,
                              String                  pkgId,
                              String                  pkgStructure,
                              TestSetData             testSetData,
                              PackageReaderIF         prif)
    {
        this.pkgXMLCache = pkgXMLCache;
        this.pkgId = pkgId;
        this.pkgStructure = pkgStructure;
        this.testSetData = testSetData;

        // Must run before constructChildren, because each SectionXMLCache built there receives
        // getPackageReader().
        this.setPackageReader(prif);

        this.constructChildren(this.testSetData, "");
    }

    @Override
    public boolean isLoaded()
    {
        return (this.testSetData != null);
    }

    @Override
    public String getIdentifier()
    {
        return "TEST_SET";
    }

    /**
     * Takes the composite "testId:sectionId" key built in constructChildren, not a bare section
     * id; an unknown key returns null.
     */
    public SectionXMLCache getSectionCache(String compId)
    {
        return this.sectionMap.get(compId);
    }

    /**
     * logPrefix grows by two spaces per level, so the logged ids show nesting depth.
     */
    protected void constructChildren(CompDataBase compData, String logPrefix)
    {
        if (compData instanceof LeafCompDataBase)
        {
            return;
        }
        else if (compData instanceof SectionData)
        {
            SectionData sectionData = (SectionData)compData;
            String sectionKey = sectionData.getTestCompId() + ":" + sectionData.getCompId();
            this.sectionMap.put(sectionKey, new SectionXMLCache(this.pkgXMLCache, this.pkgId, this.pkgStructure, sectionData, this.getPackageReader()));
            return;
        }

        // Anything that is neither a leaf nor a section reaches this cast, so it must be a
        // NodeCompDataBase or a ClassCastException results.
        CompDataBase[] compList = ((NodeCompDataBase)compData).getCompList();

        for (int i = 0; i < compList.length; i++)
        {
            if (!(compList[i] instanceof ItemData))
            {
                logger.info("\t{}", logPrefix + compList[i].getCompId());
            }

            if (this.pkgXMLCache.getComponentCacheMap().get(compList[i].getCompId()) == null)
            {
                // Writes the built data back into the parent's array, so the tree holds the
                // constructed object from here on.
                compList[i] = this.pkgXMLCache.constructCompData(compList[i]);

                // GIS, direction, break unit and section data are not shared through the component cache
                if (!(compList[i] instanceof GisData) &&
                    !(compList[i] instanceof DirectionData) &&
                    !(compList[i] instanceof BreakUnitData) &&
                    !(compList[i] instanceof SectionData))
                {
                    this.pkgXMLCache.getComponentCacheMap().put(compList[i].getCompId(), compList[i]);
                }

                this.constructChildren(compList[i], logPrefix + "  ");
            }
            else
            {
                // Reuses the cached instance, so repeated ids share one object and its subtree is
                // not walked again.
                compList[i] = (CompDataBase)this.pkgXMLCache.getComponentCacheMap().get(compList[i].getCompId());
            }
        }
    }
}

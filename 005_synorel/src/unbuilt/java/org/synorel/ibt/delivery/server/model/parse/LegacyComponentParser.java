/*
 * Parses the raw bytes of one component into a component object that already exists. parseCompData
 * checks the object's runtime type and builds the matching parser from the key's package id and
 * the component's bytes. That parser then fills the object. The method returns true once a parser
 * has run, and false, with a debug log, when no branch matches. An InvalidDataException from a
 * parser is logged with the component id and rethrown as an unchecked EJBException; other runtime
 * exceptions pass through unchanged.
 */
package org.synorel.ibt.delivery.server.model.parse;

import javax.ejb.EJBException;

import org.synorel.ibt.delivery.server.common.componentdata.CatItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.ReferenceSetData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestCompSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyComponentParser implements ComponentParserIF {

	private static final Logger log = LoggerFactory.getLogger(LegacyComponentParser.class);

	private static final long serialVersionUID = 4863249024661434982L;

	/**
	 * Each call builds a new parser, so no parse state carries over from one component to the
	 * next. The instanceof checks run top to bottom and stop at the first match. If a type here
	 * extends another listed type, its objects go to whichever branch comes first, so reordering
	 * the branches can change which parser runs.
	 */
	@Override
	public boolean parseCompData(ComponentKey compKey, ComponentData compData,
			NodeCompDataBase tmpComp) {

		try {

			if (tmpComp instanceof PackageData) {
				PackageData compPackage = (PackageData) tmpComp;

				ParsePackage pkgParser = new ParsePackage(compKey.getPkgId(),
						compData.getData());
				pkgParser.parseData(compPackage);

			} else if (tmpComp instanceof SessionData) {

				ParseSession sessionParser = new ParseSession(
						compKey.getPkgId(), compData.getData());
				sessionParser.parseData(tmpComp);

			} else if (tmpComp instanceof TestSetData) {

				ParseTestSet tstSetParser = new ParseTestSet(
						compKey.getPkgId(), compData.getData());
				tstSetParser.parseData(tmpComp);

			} else if (tmpComp instanceof TestData) {

				ParseTest tstParser = new ParseTest(compKey.getPkgId(),
						compData.getData());
				tstParser.parseData(tmpComp);

			} else if (tmpComp instanceof TestCompSetData){

				ParseTestCompSet tstCompSetParser = new ParseTestCompSet(
						compKey.getPkgId(), compData.getData());
				tstCompSetParser.parseData(tmpComp);

			} else if (tmpComp instanceof SectionData) {

				SectionData section = (SectionData) tmpComp;

				ParseSection secParser = new ParseSection(compKey.getPkgId(),
						compData.getData());
				secParser.parseData(section);

			} else if (tmpComp instanceof MSTData) {

				ParseMST mstParser = new ParseMST(compKey.getPkgId(),
						compData.getData());
				mstParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemBlockSetData) {

				ParseItemBlockSet itemBlockSetParser = new ParseItemBlockSet(
						compKey.getPkgId(), compData.getData());
				itemBlockSetParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemBlockData) {

				ParseItemBlock itemBlockParser = new ParseItemBlock(compKey.getPkgId(),
						compData.getData());
				itemBlockParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemTableSetData) {

				ParseItemTableSet tmpParser = new ParseItemTableSet(compKey.getPkgId(),
						compData.getData());
				tmpParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemTableData) {

				ParseItemTable itemTbParser = new ParseItemTable(compKey.getPkgId(),
						compData.getData());
				itemTbParser.parseData(tmpComp);

			} else if (tmpComp instanceof CatItemTableData) {

				ParseCatItemTable catItemTbParser = new ParseCatItemTable(compKey.getPkgId(),
						compData.getData());
				catItemTbParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemSetData) {

				ParseItemSet tmpParser = new ParseItemSet(compKey.getPkgId(),
						compData.getData());
				tmpParser.parseData(tmpComp);

			} else if (tmpComp instanceof ItemGroupData) {

				ParseItemGroup tmpParser = new ParseItemGroup(compKey.getPkgId(),
						compData.getData());
				tmpParser.parseData(tmpComp);

			} else if (tmpComp instanceof ReferenceSetData) {

				ParseRCC rccSetParser = new ParseRCC(compKey.getPkgId(),
						compData.getData());
				rccSetParser.parseData(tmpComp);

			} else if (tmpComp instanceof ReferenceSetData.Content) {

				ParseRLC rlcContentParser = new ParseRLC(compKey.getPkgId(),
						compData.getData());
				rlcContentParser.parseData(tmpComp);

			} else {

				// A null tmpComp fails every instanceof test and lands here, where getCompId
				// throws NullPointerException, so callers must pass a non-null component.
				log.debug(
						"parseCompData(): unknown component type - {}",
						tmpComp.getCompId());

				// False tells the caller that no parser ran and the component object was left
				// untouched.
				return false;
			}

		} catch (InvalidDataException ide) {

			log.error("parseCompData(): {}", tmpComp.getCompId(),
					ide);

			// The message carries the component id, so the failing component can be identified
			// from the exception alone; the cause keeps the parser's own detail.
			throw new EJBException(
					"LegacyComponentParser.parseCompData(): " + tmpComp
							.getCompId(), ide);
		}

		// Reached only after a branch's parseData returns without throwing.
		return true;
	}
}

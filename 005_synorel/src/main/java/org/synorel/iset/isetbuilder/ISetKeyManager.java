package org.synorel.iset.isetbuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.synorel.iset.common.DisplayerResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemDataManager;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class extends the ISetDataManger class and associates it with the
 * InstructionSetKeyPlayer class to be able to fetch the correct data structures
 * used to build a response.
 */
public class ISetKeyManager extends ISetDataManager
{
	/**
	 * Kept here because createTree needs the resolver. With the no-argument constructor it stays
	 * null.
	 */
	private DataResolver resolver;

	/** Tree of the last partial instruction set, read for the item attributes below. */
	private ItemNode partialTree;

	public ISetKeyManager()
	{
		super();
	}

	public ISetKeyManager(final DataResolver resolver)
	{
		super(resolver, ISetDataManager.XML_TYPE);
		this.resolver = resolver;
	}

	/**
	 * Reads the partial instruction set and keeps its tree for the item attribute queries.
	 * @param is stream containing the partial instruction set
	 */
	public void getPartialIset(InputStream is) throws Exception
	{
		// The stream is read fully into memory so the same bytes can be parsed twice: once by the
		// superclass and once to build partialTree.
		byte[] data = IsetUtil.readAllData(is);
		super.getPartialIset(new ByteArrayInputStream(data));
		// Runs after the superclass parse. If that parse throws, partialTree keeps the tree from
		// the previous call.
		partialTree = ItemDataManager.createTree(new ByteArrayInputStream(data), resolver, true, true);
	}

	/**
	 * @return audio file name to audio type (entity notation) of each audio_file of the item,
	 * or null if no item was read
	 */
	public HashMap<String, String> getAudioFileNameMap()
	{
		// Returns null only when no partial set has been read. An item with no audio gives an
		// empty map.
		if (partialTree == null)
		{
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		NodeList audioFiles = partialTree.getDocument().getElementsByTagName("audio_file");
		for (int i = 0; i < audioFiles.getLength(); i++)
		{
			String source = ((Element) audioFiles.item(i)).getAttribute("source");
			// Audio sources that are not declared entities are skipped. Two sources resolving to
			// the same file leave the later notation in the map.
			if (partialTree.getEntity(source) != null)
			{
				map.put(partialTree.getEntity(source), partialTree.getEntityNotation(source));
			}
		}
		return map;
	}

	/**
	 * @return true if the item is the leader of a combined set
	 */
	public boolean isCombinedSet()
	{
		return hasElement("combined_set");
	}

	/**
	 * @return true if the item has a rationale
	 */
	public boolean hasRationale()
	{
		return hasElement("rationale");
	}

	/**
	 * @return the item's difficulty_level attribute, 0 if it has none
	 */
	public long itemDifficultyLevel()
	{
		String level = getItemAttribute("difficulty_level");
		// Surrounding spaces are trimmed, so " 3 " gives 3. A non-numeric value throws
		// NumberFormatException.
		return (level == null) ? 0L : Long.parseLong(level.trim());
	}

	/**
	 * @return the item's name, or null
	 */
	public String getItemName()
	{
		return getItemAttribute("item_name");
	}

	/**
	 * @return accession numbers of the members of a combined set, from its set_members list,
	 * or null if the item is not a combined set
	 */
	public Vector<String> getCSLAccnums()
	{
		// The attribute is taken from the first element in the item that has set_members. It need
		// not be on the combined_set element.
		String members = getItemAttribute("set_members");
		if (!isCombinedSet() || members == null)
		{
			return null;
		}
		Vector<String> accnums = new Vector<String>();
		// Spaces, commas and semicolons all separate members, and empty tokens are dropped. For
		// example, "A1, A2;A3" gives [A1, A2, A3].
		StringTokenizer tokens = new StringTokenizer(members, " ,;");
		while (tokens.hasMoreTokens())
		{
			accnums.add(tokens.nextToken());
		}
		return accnums;
	}

	private boolean hasElement(String name)
	{
		return partialTree != null && partialTree.getDocument().getElementsByTagName(name).getLength() > 0;
	}

	/** Value of the first element attribute of that name in the item, or null. */
	private String getItemAttribute(String name)
	{
		if (partialTree == null)
		{
			return null;
		}
		// "*" lists every element in document order, so the first element carrying the attribute
		// wins, whatever its tag.
		NodeList elements = partialTree.getDocument().getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++)
		{
			if (((Element) elements.item(i)).hasAttribute(name))
			{
				return ((Element) elements.item(i)).getAttribute(name);
			}
		}
		return null;
	}

	/**
	 * This method calls the getCorrectItemResponse(selectionIndex) with
	 * selectIndex=0
	 * @return ItemResponse object
	 */
	public ItemResponse getCorrectItemResponse()
	{
		return this.getCorrectItemResponse(0);
	}

	/**
	 * Return the correct ItemResponse for the scored item.
	 * selectIndex is used when en element contains multiple groups. Usually only the
	 * first is used.
	 * @param selectIndex - selection index
	 * @return ItemResponse response object
	 */
	public ItemResponse getCorrectItemResponse(int selectIndex)
	{
		ScoringData sdo = getScoringInformation();

		// Scoring Data and group check
		if ((sdo != null) && (selectIndex < sdo.getKeysetCount()))
		{
			ItemResponse ir;
			DisplayerResponse dr;
			GenericItemResponse gir;

			dr = new DisplayerResponse(
				sdo.getKeyset(selectIndex), sdo.getResponseClass(),
				sdo.getResponseType(), sdo.isResponseSortAllowed());

			// Copy over the info to create a generic object
			gir = new GenericItemResponse( sdo.getResponseClass(),
				 sdo.getResponseType(), sdo.isResponseSortAllowed());

			// The keyset is expanded through DisplayerResponse, then copied into a
			// GenericItemResponse with the same class, type and sort flag. Callers always receive
			// the generic type.
			for (int i=0; i<dr.getResponseCount(); i++)
			{
				gir.addResponse(dr.getResponse(i));
			}

			ir = gir;

			return ir;
		}
		else
		{
			return null;
		}
	}
}

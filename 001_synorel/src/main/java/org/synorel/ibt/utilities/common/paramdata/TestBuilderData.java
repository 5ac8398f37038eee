/*
 * Carries the data for a test-builder view: a parent component id, a display name derived from
 * that id's type code, a description, an array of child entries, and the index of the selected
 * entry. CompDataInfo describes one child entry and builds its display text from its id,
 * attributes and status. Both classes base equals and hashCode on their toString output, so two
 * objects count as equal exactly when that output matches.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.str.StringHelper;

public class TestBuilderData implements Serializable
{
	/**
	 * Display names that setParentCompId stores in parentName for the matching type code.
	 */
	public static final String			PACKAGE					= "Package";
	public static final String			SESSION					= "Session";
	public static final String			TEST_SET				= "Test Set";
	public static final String			TEST					= "Test";
	public static final String			TEST_COMPONENT_SET		= "Test Component Set";
	public static final String			ECS						= "ECS";
	public static final String			ECP						= "ECP";
	public static final String			SECTION					= "Section";
	public static final String			ITEM_BLOCKS_SET			= "Item Block Set";
	public static final String			ITEM_BLOCK				= "Item Block";
	public static final String			ITEM_TABLE_SET			= "Item Table Set";
	public static final String			ITEM_TABLE				= "Item Table";
	public static final String			ITEM					= "Item";

	private static final long			serialVersionUID		= 5167388450615428196L;
	/**
	 * Starts at -1, which is not a valid index into compList.
	 */
	private int							selectedIndex			= -1;
	private CompDataInfo[]				compList;

	private String						parentName;
	private String						parentCompId;
	private String						desc;

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	public CompDataInfo[] getCompList()
	{
		return compList;
	}

	public void setCompList(CompDataInfo[] compList)
	{
		this.compList = compList;
	}

	public String getParentName()
	{
		return parentName;
	}

	public String getParentCompId()
	{
		return parentCompId;
	}

	/**
	 * parentName has no setter and is set only here: the type code from ServerUtility.getCompType
	 * picks the name, e.g. 103 gives "Section" and 111 gives "Test Component Set". A code with no
	 * case, such as 110, leaves parentName as it was: null on a new object, or the name from an
	 * earlier call.
	 */
	public void setParentCompId(String parentCompId)
	{
		this.parentCompId = parentCompId;
		// map the component type code to its display name
		int type = ServerUtility.getCompType(parentCompId);
		switch (type)
		{
		case 99:
			this.parentName = PACKAGE;
			break;
		case 100:
			this.parentName = SESSION;
			break;
		case 101:
			this.parentName = TEST_SET;
			break;
		case 102:
			this.parentName = TEST;
			break;
		case 103:
			this.parentName = SECTION;
			break;
		case 104:
			this.parentName = ITEM_BLOCKS_SET;
			break;
		case 105:
			this.parentName = ITEM_BLOCK;
			break;
		case 106:
			this.parentName = ITEM_TABLE_SET;
			break;
		case 107:
			this.parentName = ITEM_TABLE;
			break;
		case 108:
			this.parentName = ECS;
			break;
		case 109:
			this.parentName = ECP;
			break;
		case 111:
			this.parentName = TEST_COMPONENT_SET;
			break;
		}
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String toString()
	{
		// The text built here is what equals and hashCode compare, so a field left out of it is
		// ignored by both.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\tdesc = " + desc + "\n");
		sbuf.append("\tparentCompId = " + parentCompId + "\n");
		sbuf.append("\tparentName = " + parentName + "\n");
		sbuf.append("\tselectedIndex = " + selectedIndex + "\n");
		sbuf.append("\t" + StringHelper.arrayToString("compList", compList) + "\n");
		return sbuf.toString();
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		else if ((obj.toString()).compareTo(this.toString()) == 0)
		{
			return true;
		}
		return false;
	}

	public int hashCode()
	{
		// Changes whenever any printed field changes, so an instance should not be altered while
		// it sits in a hash-based set or map.
		return this.toString().hashCode();
	}

	/**
	 * One child entry of compList; its display text and equality come from its own fields, the
	 * same way as in the outer class.
	 */
	public static class CompDataInfo implements Serializable
	{
		private String	status;
		private String	compId;
		private String	parentCompId;
		private String[]	attribute;
		private int		nodeIndex;
		private boolean	isEnabled;
		private int		index;

		public String getStatus()
		{
			return status;
		}

		public void setStatus(String status)
		{
			this.status = status;
		}

		public String getCompId()
		{
			return compId;
		}

		public void setCompId(String compId)
		{
			this.compId = compId;
		}

		public String getParentCompId()
		{
			return parentCompId;
		}

		public void setParentCompId(String parentCompId)
		{
			this.parentCompId = parentCompId;
		}

		public String[] getAttribute()
		{
			return attribute;
		}

		public String getAttributeDisplay()
		{
			String att = "";
			// Null or empty attributes give an empty string; otherwise entries are joined with ",
			// ", e.g. {"A", "B"} gives "A, B". The length check keeps substring from getting a
			// negative end index.
			if (this.attribute != null && attribute.length > 0)
			{
				for (int i = 0; i < attribute.length; i++)
				{
					att += this.attribute[i] + ", ";
				}
				att = att.substring(0, att.length() - 2);
			}
			return att;
		}

		public void setAttribute(String[] attribute)
		{
			this.attribute = attribute;
		}

		public int getNodeIndex()
		{
			return nodeIndex;
		}

		public void setNodeIndex(int nodeIndex)
		{
			this.nodeIndex = nodeIndex;
		}

		public boolean isEnabled()
		{
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled)
		{
			this.isEnabled = isEnabled;
		}

		public int getIndex()
		{
			return index;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		/**
		 * For example, compId "C1", attributes {"x"} and status "Locked" give "C1; Attributes = x;
		 * Blocking = Locked"; a null, empty or "Available" status adds nothing.
		 */
		public String getCompDisplay()
		{
			String displayString = compId;
			if (!getAttributeDisplay().equals(""))
			{
				displayString += "; Attributes = " + getAttributeDisplay();
			}
			// if the item is not available, its status is added as "; Blocking = <status>"
			if (status != null && !status.equals("") && !status.equals("Available"))
			{
				displayString += "; Blocking = " + status;
			}
			return displayString;
		}

		public String toString()
		{
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("\t" + StringHelper.arrayToString("attribute", attribute) + "\n");
			sbuf.append("\tcompId = " + compId + "\n");
			sbuf.append("\tindex = " + index + "\n");
			sbuf.append("\tnodeIndex = " + nodeIndex + "\n");
			sbuf.append("\tparentCompId = " + parentCompId + "\n");
			sbuf.append("\tstatus = " + status + "\n");
			sbuf.append("\tisEnabled = " + isEnabled + "\n");
			return sbuf.toString();
		}

		public boolean equals(Object obj)
		{
			if (obj == null)
			{
				return false;
			}
			else if ((obj.toString()).compareTo(this.toString()) == 0)
			{
				return true;
			}
			return false;
		}

		public int hashCode()
		{
			return this.toString().hashCode();
		}

	}

}

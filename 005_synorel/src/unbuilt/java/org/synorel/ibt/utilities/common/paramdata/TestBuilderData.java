package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.str.StringHelper;

/**
 * This class encapsulate the data displayed in the multi-select drop drown
 * list. These are the data used  when user is creating test data.
 */
public class TestBuilderData implements Serializable
{
	// node name. These constants are used to display parent info in drop down list
	public static final String PACKAGE = "Package";
	public static final String SESSION = "Session";
	public static final String TEST_SET = "Test Set";
	public static final String TEST = "Test";
	public static final String TEST_COMPONENT_SET = "Test Component Set";
	public static final String ECS = "ECS";
	public static final String ECP = "ECP";
	public static final String SECTION = "Section";
	public static final String ITEM_BLOCKS_SET = "Item Block Set";
	public static final String ITEM_BLOCK = "Item Block";
	public static final String ITEM_TABLE_SET = "Item Table Set";
	public static final String ITEM_TABLE = "Item Table";
	public static final String ITEM = "Item";
		
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 5167388450615428196L;
	
	/**
	 * Index of the selected component; -1 when nothing is selected.
     */ 
	private int selectedIndex = -1;
	
	/**
	 * Contains data to be displayed in drop down list.
	 */	
	private CompDataInfo[] compList; 
	
	/**
	 * parent name. One of the above constants
	 */
	private String parentName;
	
	
	/**
	 * parent component id.
	 */
	private String parentCompId;
		
	/**
	 * Friendly name of the component
	 */
	private String desc;

	/**
	 * Creates a new instance of <code>TestBuilderData</code>
	 */
	public TestBuilderData()
	{
		
	}
	/**
	 * Returns the selectedIndex.
	 * @return int
	 */
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Sets the selectedIndex.
	 * @param selectedIndex The selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Returns the compList.
	 * @return CompDataInfo[]
	 */
	public CompDataInfo[] getCompList()
	{
		return compList;
	}

	/**
	 * Sets the compList.
	 * @param compList The compList to set
	 */
	public void setCompList(CompDataInfo[] compList)
	{
		this.compList = compList;
	}

	/**
	 * Returns the parentName.
	 * @return String
	 */
	public String getParentName()
	{
		return parentName;
	}
	
	/**
	 * Returns the parentCompId.
	 * @return String
	 */
	public String getParentCompId()
	{
		return parentCompId;
	}

	/**
	 * Sets the parentCompId and derives the parentName from its component type.
	 * @param parentCompId The parentCompId to set
	 */
	public void setParentCompId(String parentCompId)
	{
		this.parentCompId = parentCompId;
		
		// Maps the component type code to a display name. An unlisted code leaves the previous
		// parentName unchanged, and that is null on a new object.
		int type = ServerUtility.getCompType(parentCompId);
		
		switch(type)
		{
			case 99:
				parentName = PACKAGE;
				break;
			case 100:
				parentName = SESSION;
				break;
			case 101:
				parentName = TEST_SET;
				break;
			case 111:
				parentName = TEST_COMPONENT_SET;
				break;
			case 103:
				parentName = SECTION;
				break;
			case 104:
				parentName = ITEM_BLOCKS_SET;
				break;
			case 105:
				parentName = ITEM_BLOCK;
				break;
			case 106:
				parentName = ITEM_TABLE_SET;
				break;
			case 107:
				parentName = ITEM_TABLE;
				break;
			case 102:
				parentName = TEST;
				break;
			case 108:
				parentName = ECS;
				break;
			case 109:
				parentName = ECP;
				break;
		}
	}
	/**
	 * Returns the desc.
	 * @return String
	 */
	public String getDesc()
	{
		return desc;
	}

	/**
	 * Sets the desc.
	 * @param desc The desc to set
	 */
	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\tdesc = " + desc + "\n");
		sb.append("\tparentCompId = " + parentCompId + "\n");
		sb.append("\tparentName = " + parentName + "\n");
		sb.append("\tselectedIndex = " + selectedIndex + "\n");
		sb.append("\t" + StringHelper.arrayToString("compList", compList) + "\n");
		return sb.toString();
	}

    /**
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
    
        String s = obj.toString();
        if (s.compareTo(toString()) == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public  int hashCode()
    {
        return this.toString().hashCode();
    }
    
	/**
	 * This class encapsulate the data to be displayed in drop down list
	 * data. These are the data used  when user is creating test data.
	 */
	public static class CompDataInfo implements Serializable
	{
	    /**
	     * Blocking status of the component
	     */
	    private String status;
	    
	    /**
	     * Component id
	     */
	    private String compId;
	    
	    /**
	     * Parent comp id
	     */
	    private String parentCompId;
	    
	    /**
	     * Array of string with each entry describing 
	     * a component attribute and its corresponding 
	     * value.
	     */
	    private String[] attribute;
	    
	    /**
	     * Node index in semantic tree
	     */
	    private int nodeIndex;

	    /**
	     * Indicates if the component is enabled for selection
	     */
	    private boolean isEnabled;
	    
	    /**
	     * indicate the selected index with in the array of compId
	     * for a particular parent	     
	     */
	    private int index;
	    
	    /**
	     * Constructore for this object
	     */
	    public CompDataInfo()
	    {    	
	    	
	    }

		/**
		 * Returns the status.
		 * @return String
		 */
		public String getStatus()
		{
			return status;
		}

		/**
		 * Sets the status.
		 * @param label The status to set
		 */
		public void setStatus(String label)
		{
			this.status = label;
		}

		/**
		 * Returns the compId.
		 * @return String
		 */
		public String getCompId()
		{
			return compId;
		}
		/**
		 * Sets the compId.
		 * @param compId The compId to set
		 */
		public void setCompId(String compId)
		{
			this.compId = compId;
		}

		/**
		 * Returns the parentId.
		 * @return String
		 */
		public String getParentCompId()
		{
			return parentCompId;
		}

		/**
		 * Sets the parentCompId.
		 * @param parentCompId The parentCompId to set
		 */
		public void setParentCompId(String parentCompId)
		{
			this.parentCompId = parentCompId;
		}

		/**
		 * Returns the attribute.
		 * @return String[]
		 */
		public String[] getAttribute()
		{
			return attribute;
		}

		/**
		 * Get attributes as a comma separated string.
		 * @return String
		 */
		public String getAttributeDisplay()
		{
			String retStr = "";
			if ((attribute != null) && (attribute.length > 0))
			{
				for (int i = 0; i < attribute.length; i++)
				{
					retStr += attribute[i] + ", ";
				}
				
				retStr = retStr.substring(0, retStr.length()-2);
				
			}
			return retStr;
		}
		
		/**
		 * Sets the attribute.
		 * @param attribute The attribute to set
		 */
		public void setAttribute(String[] attribute)
		{
			this.attribute = attribute;
		}

		/**
		 * Returns the nodeIndex.
		 * @return int
		 */
		public int getNodeIndex()
		{
			return nodeIndex;
		}

		/**
		 * Sets the nodeIndex.
		 * @param nodeIndex The nodeIndex to set
		 */
		public void setNodeIndex(int nodeIndex)
		{
			this.nodeIndex = nodeIndex;
		}
		
		/**
		 * Indicate fi this object is enabled for selection
		 * @return boolean	true indicates that this object is 
		 * can be selected
		 */
		public boolean isEnabled() 
		{
			return isEnabled;
		}

		/**
		 * Set the enable status of this object to indicate if
		 * this object can be selected or not
		 * @param isEnabled	true indicates that this object is 
		 * can be selected
		 */
		public void setEnabled(boolean isEnabled) 
		{
			this.isEnabled = isEnabled;
		}
		
		/**
		 * Returns the index.
		 * @return int
		 */
		public int getIndex()
		{
			return index;
		}

		/**
		 * Sets the index.
		 * @param index The index to set
		 */
		public void setIndex(int index)
		{
			this.index = index;
		}
		
		/**
		 * Get the component name be be displayed in tree
		 * @return	String
		 */
		public String getCompDisplay()
		{
			String temp = compId;
			if (!getAttributeDisplay().equals(""))
			{
				temp += "; Attributes = " + getAttributeDisplay(); 
			}
			// status has the blocking information
			if (status !=null && !status.equals(""))
			{
				if (!status.equals("Available"))
				{
					temp += "; Blocking = " + status; 
				}	
			}
			
			return temp;
		}

		/** 
		 * toString()
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("\t" + StringHelper.arrayToString("attribute", attribute) + "\n");
			sb.append("\tcompId = " + compId + "\n");
			sb.append("\tindex = " + index + "\n");
			sb.append("\tnodeIndex = " + nodeIndex + "\n");
			sb.append("\tparentCompId = " + parentCompId + "\n");
			sb.append("\tstatus = " + status + "\n");
			sb.append("\tisEnabled = " + isEnabled + "\n");
		
			return sb.toString();
		}

	    /**
	     * (non-Javadoc)
	     * @see java.lang.Object#equals(java.lang.Object)
	     */
	    public boolean equals(Object obj)
	    {
	        if (obj == null)
	        {
	            return false;
	        }
	    
	        String s = obj.toString();
	        if (s.compareTo(toString()) == 0)
	        {
	            return true;
	        } else
	        {
	            return false;
	        }
	    }

	    /**
	     * (non-Javadoc)
	     * @see java.lang.Object#hashCode()
	     */
	    public  int hashCode()
	    {
	        return this.toString().hashCode();
	    }
	}
}

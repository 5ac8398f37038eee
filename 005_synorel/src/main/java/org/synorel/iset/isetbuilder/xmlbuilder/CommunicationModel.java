/*
 * Collects mail models from an item node into three style-indexed lists and remembers the latest
 * model of each kind. updateData dispatches on the node's tag type: 3542 fills the letter slot,
 * 3550 the email slot and 3553 the memo slot, each after reading the node's style attribute. The
 * style field is shared state: readItemAttributes sets it, putStyledModel uses it as a 1-based
 * index, and it keeps its value between calls, so a node without a style attribute is filed under
 * the previous style. The style-indexed getters read back from these lists.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Vector;

public class CommunicationModel extends BoxInstructModel
{

	  /**
	   * Starts with empty lists and style 1, so a node read without a style attribute lands in the
	   * first slot.
	   */
	  public CommunicationModel()
	    {
		  letterModels = new Vector();
		  emailModels = new Vector();
		  memoModels = new Vector();
		  style = 1;
	    }

	    public CommunicationModel(ItemNode itemNode)
	        throws Exception
	    {
	        letterModels = new Vector();
	        emailModels = new Vector();
	        memoModels = new Vector();
	        style = 1;
	        // updateData is bracketed by pushState and popState, so reading the node does not move
	        // the caller's cursor.
	        itemNode.pushState();
	        updateData(itemNode);
	        itemNode.popState();
	    }

	    public void updateData(ItemNode itemNode) throws Exception
	    {
	    	
	        // Tag types other than the three below are ignored and change nothing, not even style.
	        switch(itemNode.getTagType())
	        {
	        case 3542: 
	            readItemAttributes(itemNode);
	            itemNode.pushState();
	            // MailModel reads from the pushed state, and the popState after it restores the
	            // cursor. The single-model field is set even when putStyledModel stores nothing.
	            letterModel = new MailModel(itemNode);
	            putStyledModel(letterModels, letterModel);
                itemNode.popState();
	            break;
	        case 3550: 
	            readItemAttributes(itemNode);
	            itemNode.pushState();
	            emailModel = new MailModel(itemNode);
	            putStyledModel(emailModels, emailModel);
	            itemNode.popState();
	            break;
	        case 3553:
	        	readItemAttributes(itemNode);
	        	itemNode.pushState();
	        	memoModel = new MailModel(itemNode);
	        	putStyledModel(memoModels, memoModel);
	        	itemNode.popState();
	        	break;
	        	
	            
	        }
	    }

	    // Stores the model at the 1-based position given by the current style.
	    @SuppressWarnings("unchecked")
	    private void putStyledModel(Vector<?> models, MailModel model) {
	        // A style below 1, such as a non-positive integer attribute value, leaves the list
	        // untouched.
	        if(style < 1)
	            return;
	        Vector<MailModel> typed = (Vector<MailModel>) models;
	        // The list is padded with nulls up to the style. For example, style 6 on an empty list
	        // gives size 6 and fills index 5, leaving indexes 0 to 4 null.
	        if(typed.size() < style)
	            typed.setSize(style);
	        typed.set(style - 1, model);
	    }

	    private void readItemAttributes(ItemNode itemNode) throws Exception {
	       itemNode.setItemAttrib();
	       // Only attribute 2249 matters. If it appears more than once the last value wins, and if
	       // it is absent style keeps its earlier value.
	       for(ItemAttribute itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute())
	         {
	         	switch(itemAttribute.getTagType())
	         	{
	         	case 2249:
	         		style = parseStyle(itemAttribute);
	         		break;
	         	}
	       
	         }
			
		}

	    /**
	     * parseStyle builds this map on first use. The plain names 1 to 4 keep their number, and
	     * the b variants follow as 5 to 8.
	     */
	    private void initStyleMap()
	    {
	    	
	        styleMap = new HashMap(8);
	        styleMap.put("1", Integer.valueOf(1));
	        styleMap.put("2", Integer.valueOf(2));
	        styleMap.put("3", Integer.valueOf(3));
	        styleMap.put("4", Integer.valueOf(4));
	        styleMap.put("1b", Integer.valueOf(5));
	        styleMap.put("2b", Integer.valueOf(6));
	        styleMap.put("3b", Integer.valueOf(7));
	        styleMap.put("4b", Integer.valueOf(8));
	    }

		private int parseStyle(ItemAttribute itemAttribute) throws Exception {
	    	
			if(styleMap == null)
		        initStyleMap();
			

			String style = itemAttribute.getStringValue();
			int newStyle = -1;
			// Strings outside the map fall back to the attribute's integer value. For example,
			// "3b" yields 7 from the map, while any other string goes through getIntValue.
			if(styleMap.get(style) == null)
				newStyle = itemAttribute.getIntValue();
			else 
				newStyle = styleMap.get(style).intValue();
			
					
			return newStyle;
		}
		
		
		/**
		 * Returns the most recently read letter model, whatever its style. It is null until a 3542
		 * node has been read.
		 */
		public MailModel getLetterModel() throws Exception {
			return letterModel;
		}
		
		/**
		 * Latest email model, null until a 3550 node has been read.
		 */
		public MailModel getEmailModel() throws Exception {
			return emailModel;
		}
		
		/**
		 * Latest memo model, null until a 3553 node has been read.
		 */
		public MailModel getMemoModel() throws Exception {
			return memoModel;
		}
		
		/**
		 * style is 1-based, so style 7 reads index 6. An empty list throws with a message, an
		 * index past the end throws from Vector.elementAt, and a padded slot returns null.
		 */
		public  MailModel getLetterModel(int style) throws Exception {
			MailModel mailModel = null;
			
			if(letterModels.size() != 0)//not empty
				mailModel = (MailModel) letterModels.elementAt(style -1);
			else
				throw new Exception("Could not find letter Model with style="+style);
			
			return mailModel;
		}
		
		

		/**
		 * Same lookup as getLetterModel(int), applied to the memo list.
		 */
		public MailModel getMemoModel(int  style) throws Exception {
			 MailModel mailModel = null;
				
				if(memoModels.size() != 0)//not empty
					mailModel = (MailModel) memoModels.elementAt(style -1);
				else
					throw new Exception("Could not find Memo Model with style="+style);
				
				return mailModel;
		}
		
		/**
		 * Same lookup as getLetterModel(int), applied to the email list.
		 */
		public MailModel getEmailModel(int  style) throws Exception {
			 MailModel mailModel = null;
				
				if(emailModels.size() != 0)//not empty
					mailModel = (MailModel) emailModels.elementAt(style -1);
				else
					throw new Exception("Could not find Email Model with style="+style);
				
				return mailModel;
		}


	    private MailModel letterModel;
	    							 
		/**
		 * Raw wildcard vectors; putStyledModel casts them to hold MailModel entries.
		 */
		private Vector<?> letterModels;
	    private MailModel memoModel;
		private Vector<?> memoModels;
	    private MailModel emailModel;
		private Vector<?> emailModels;
	    /**
	     * Last style read, shared across updateData calls; it starts at 1.
	     */
	    private int style;
		private HashMap<String, Integer> styleMap;
	
	
}

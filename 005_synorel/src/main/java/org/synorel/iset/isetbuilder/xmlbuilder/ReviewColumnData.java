/*
 * Builds one column of a review table from an item node. updateData walks the node's children: a
 * header child adds a header cell and a data cell, explanatory text is attached to the current
 * data cell, and each review status kind stores either a text or a graphic read by
 * parseReviewStatus. After the walk, the constructor sets the instruction task and builds a
 * ReviewColumnModel from the format node, which supplies cell width and column order. cleanText
 * normalises status text and reports every character to the item data manager.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class ReviewColumnData extends XmlInstructionBase 
{
	/**
	 * The column code passed in by the caller, which getColumnType returns unchanged.
	 */
	private int     columnType;
	/**
	 * Each status kind has a string field and a graphic field; one child fills only one of the
	 * pair, and a later child of the same kind overwrites only the field its result type selects.
	 */
	private String  answeredString;
	private GraphicData  answeredGraphic;
	private String  markedString;
	private GraphicData  markedGraphic;
	private String  unmarkedString;
	private GraphicData  unmarkedGraphic;
	private String  seenString;
	private GraphicData  seenGraphic;
	private String  unseenString;
	private GraphicData  unseenGraphic;
	private String incompleteString;
	private GraphicData incompleteGraphic;
	private String correctScoreString;
	private GraphicData correctScoreGraphic;
	private String incorrectScoreString;
	private GraphicData incorrectScoreGraphic;
	private String omitScoreString;
	private GraphicData omitScoreGraphic;
	private String unseenScoreString;
	private GraphicData unseenScoreGraphic;
	
	public ReviewColumnData(XmlInstructionBase p_oPrntInstn , ItemNode p_oItemNd,
		                 ItemNode p_oFrmtNd, int p_iRcode)  throws Exception
	{
		this.columnType = p_iRcode;
		setParent(p_oPrntInstn);
		updateData(p_oItemNd, p_oFrmtNd);
	
		setInstructionTask(1104);
		setInstructModel(new ReviewColumnModel(p_oFrmtNd));

	}
	public void updateData(ItemNode p_oItemNd,ItemNode p_oFrmtNd)  throws Exception
	{
		p_oItemNd.pushState();
		int iTagType;
		// Holds the data cell of the most recent header child, so later explanatory text children
		// attach to it.
		CellData oCellData = null;
		HeaderCell oHeaderCell;
		// Children are visited in document order, and tag types not listed below are skipped.
		for( boolean bTmp =	p_oItemNd.setToChild() ;bTmp;bTmp = p_oItemNd.setToNext())
		{
			 iTagType = p_oItemNd.getTagType();
			 switch(iTagType)
			 {
				 case 3464:
				 {
					 p_oFrmtNd.pushState();
				     // The header model is looked up under the format node's parent, while the
				     // data cell model below is looked up under the current node; each lookup has
				     // its own push and pop, so the next one starts from the same format position.
				     p_oFrmtNd.setCurrentTag("headercellmodel",
												p_oFrmtNd.getParentNode());
					 oHeaderCell = new HeaderCell(this, p_oItemNd, p_oFrmtNd);

					 addItemData(oHeaderCell);
					 p_oFrmtNd.popState();
					 p_oFrmtNd.pushState();

					 // Each header child creates a fresh data cell, which replaces the one that
					 // earlier text children were attached to.
					 oCellData = new CellData(this,1062);

					 p_oFrmtNd.popState();
					 p_oFrmtNd.pushState();
					 p_oFrmtNd.setCurrentTag("datacellmodel",
						 p_oFrmtNd.getCurrentNode());

					 oCellData.setInstructModel(new CellModel(p_oFrmtNd));
					 p_oFrmtNd.popState();
					 addItemData(oCellData);

					 break;
				 }
				 case 3466:
				 {
					 // When the status child has neither text nor a graphic, parseReviewStatus
					 // returns null, and the string field stays unset.
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
					    answeredGraphic = (GraphicData)p_ResponseCell;
					 else
						answeredString = (String)p_ResponseCell;
					 break;
				 }
				 case 2714:
				 {
					 // Text that comes before any header child gets a new data cell created here
					 // instead.
					 if(oCellData == null)
					 {
						oCellData = new CellData(this,1062);
					 }
					 oCellData.addItemData(new XmlVoiceExplanatoryTextData(this,1119,p_oItemNd));
					 break;
				 }
				 case 3470:
				 {
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
						markedGraphic = (GraphicData)p_ResponseCell;
					 else
                        markedString = (String)p_ResponseCell;

					 break;
				 }
				case 3463:
				 {
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
						 unmarkedGraphic = (GraphicData)p_ResponseCell;
					 else
						 unmarkedString = (String)p_ResponseCell;
					 break;
				 }
				 case 3467:
				 {
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
						 seenGraphic = (GraphicData)p_ResponseCell;
					 else
						 seenString = (String)p_ResponseCell;
					 break;
				 }
				 case 3468:
				 {
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
						 unseenGraphic = (GraphicData)p_ResponseCell;
					 else
						 unseenString = (String)p_ResponseCell;
					 break;
				 }
				 case 2730:
				 {
					 Object p_ResponseCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ResponseCell instanceof GraphicData)
						 incompleteGraphic = (GraphicData)p_ResponseCell;
					 else
						 incompleteString = (String)p_ResponseCell;
					 break;
				 }
				 case 2732:
				 {
					 // The score status kinds follow the same text-or-graphic rule as the response
					 // status kinds above.
					 Object p_ScoreCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ScoreCell instanceof GraphicData)
						 correctScoreGraphic = (GraphicData)p_ScoreCell;
					 else
					    correctScoreString = (String)p_ScoreCell;
					 break;
				 }
				 case 2733:
				 {
					 Object p_ScoreCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ScoreCell instanceof GraphicData)
						 incorrectScoreGraphic = (GraphicData)p_ScoreCell;
					 else
					    incorrectScoreString = (String)p_ScoreCell;
					 break;
				 }
				 case 2734:
				 {
					 Object p_ScoreCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ScoreCell instanceof GraphicData)
						 omitScoreGraphic = (GraphicData)p_ScoreCell;
					 else
					    omitScoreString = (String)p_ScoreCell;
					 break;
				 }
				 case 2735:
				 {
					 Object p_ScoreCell = parseReviewStatus(p_oItemNd, p_oFrmtNd);
					 if(p_ScoreCell instanceof GraphicData)
						 unseenScoreGraphic = (GraphicData)p_ScoreCell;
					 else
					    unseenScoreString = (String)p_ScoreCell;
					 break;
				 }
			 }
		}
		p_oItemNd.popState();
	}

			/**
			Reads a review status element and returns its text or its graphic.
			@param p_oStatusItemNd, status Item node for this item.
			@param p_oFrmtNd, Pre-tagged format node.
			*/
			public Object parseReviewStatus(ItemNode p_oStatusItemNd,
												ItemNode p_oFrmtNd) throws Exception
			{
				// Stays null when no child has a graphic or text tag; when several do, the last
				// one read wins.
				Object l_ResponseCell = null;
				p_oStatusItemNd.pushState();
				p_oFrmtNd.pushState();
				int iTagType;
				for( boolean bTmp =	p_oStatusItemNd.setToChild();
					bTmp; bTmp = p_oStatusItemNd.setToNext())
				{
					iTagType = p_oStatusItemNd.getTagType();
					switch(iTagType)
					{
						 case 4018:
						 {
						   // The graphic is built from the status child and the format node, whose
						   // state is saved and restored around the whole walk.
						   l_ResponseCell = new GraphicData(this, p_oStatusItemNd, p_oFrmtNd);
						   break;
						 }
						case 2736:
						case 3455:
						{
							// This descends into the text child. The state is pushed first and popped
							// after reading, so the sibling loop continues from its position.
							p_oStatusItemNd.pushState();
							p_oStatusItemNd.setToChild();

							// cleanText receives the item data manager, so each character read
							// here also updates the manager's previous-character record.
							l_ResponseCell = cleanText(p_oStatusItemNd.getNodeValue(), super.getItemDataManager());
							p_oStatusItemNd.popState();

							//An empty text value gives null from cleanText(), so it is replaced with a " ".
							if((String)l_ResponseCell == null)
							{
								l_ResponseCell = " ";
							}

							break;
						}
					}
				 }
				 p_oFrmtNd.popState();
				 p_oStatusItemNd.popState();
			return l_ResponseCell;
			}

			public int getCellWidth()
			{
				// Returns 0 when no model is set; the constructor sets the model only after
				// updateData has run.
				if(getInstructModel() != null)
					return ((ReviewColumnModel)getInstructModel()).getCellWidth();
				else
					return 0;
			}

			public int getColumnOrder()
			{
				if(getInstructModel() != null)
					return ((ReviewColumnModel)getInstructModel()).getColumnOrder();
				else
					return 0;
			}

			public int getColumnType()
			{
				return columnType;
			}

			public String getAnsweredString()
			{
				return answeredString;
			}

			public GraphicData getAnsweredGraphic()
			{
				return answeredGraphic;
			}

			public String getMarkedString()
			{
				return markedString;
			}

			public GraphicData getMarkedGraphic()
			{
				return markedGraphic;
			}

			public String getUnmarkedString()
			{
				return unmarkedString;
			}

			public GraphicData getUnmarkedGraphic()
			{
				return unmarkedGraphic;
			}

			public String getSeenString()
			{
				return seenString;
			}

			public GraphicData getSeenGraphic()
			{
				return seenGraphic;
			}

			public String getUnseenString()
			{
				return unseenString;
			}

			public GraphicData getUnseenGraphic()
			{
				return unseenGraphic;
			}

			public String getIncompleteString()
			{
				return incompleteString;
			}

			public GraphicData getIncompleteGraphic()
			{
				return incompleteGraphic;
			}
	      public String getCorrectScoreString()
	      {
		     return correctScoreString;
	      }

	      public String getIncorrectScoreString()
	      {
		      return incorrectScoreString;
	      }

	      public String getOmitScoreString()
	      {
		      return omitScoreString;
	      }

	      public String getUnseenScoreString()
	      {
		      return unseenScoreString;
	      }

	      public GraphicData getCorrectScoreGraphic()
	      {
		     return correctScoreGraphic;
	      }

  	     public GraphicData getIncorrectScoreGraphic()
	     {
		      return incorrectScoreGraphic;
	      }

	    public GraphicData getOmitScoreGraphic()
	    {
		      return omitScoreGraphic;
	    }

		public GraphicData getUnseenScoreGraphic()
		{
		      return unseenScoreGraphic;
		}

			public boolean hasAnsweredString()
			{
				// Empty status text is stored as a single space, so these string checks are true
				// whenever a text child was read, even an empty one.
				return (answeredString!=null);
			}

			public boolean hasAnsweredGraphic()
			{
				return (answeredGraphic!=null);
			}

			public boolean hasMarkedString()
			{
				return (markedString!=null);
			}

			public boolean hasMarkedGraphic()
			{
				return (markedGraphic!=null);
			}

			public boolean hasUnmarkedString()
			{
				return (unmarkedString!=null);
			}

			public boolean hasUnmarkedGraphic()
			{
				return (unmarkedGraphic!=null);
			}

			public boolean hasSeenString()
			{
				return (seenString!=null);
			}

			public boolean hasSeenGraphic()
			{
				return (seenGraphic!=null);
			}

			public boolean hasUnseenString()
			{
				return (unseenString!=null);
			}

			public boolean hasUnseenGraphic()
			{
				return (unseenGraphic!=null);
			}

			public boolean hasIncompleteString()
			{
				return (incompleteString!=null);
			}

			public boolean hasIncompleteGraphic()
			{
				return (incompleteGraphic!=null);
			}
			public boolean hasCorrectScoreString()
			{
				return (correctScoreString != null);
			}

		   public boolean hasCorrectScoreGraphic()
		   {
				 return (correctScoreGraphic!=null);
		   }

		   public boolean hasIncorrectScoreString()
		   {
				return (incorrectScoreString != null);
		   }
		   public boolean hasIncorrectScoreGraphic()
		   {
				return (incorrectScoreGraphic!=null);
		   }

		   public boolean hasOmitScoreString()
		   {
				return (omitScoreString != null);
		   }

		   public boolean hasOmitScoreGraphic()
		   {
				return (omitScoreGraphic != null);
		   }
		   public boolean hasUnseenScoreString()
		   {
				return (unseenScoreString != null);
		   }
		   public boolean hasUnseenScoreGraphic()
		   {
			   return (unseenScoreGraphic != null);
		   }

	protected String cleanText(String text, ItemDataManager manager) 
	{	
		  // Null input gives null before the manager is updated.
		  if ( text == null ) 
		      return null;
	
		  StringBuffer buffer = new StringBuffer();
		  char nextChar;
		   
		  for (int i=0; i<text.length(); i++) 
		  {
			  nextChar = text.charAt(i);		  
			  //
			  // Treat carriage return and new line as blanks.
			  //
			  if (nextChar == '\n' || nextChar == '\r' )  
			      nextChar = ' ';
				
			  // Characters in these Unicode categories are dropped: "a\tb_c" becomes "abc", since
			  // tab is a control character and underscore is connector punctuation, while "A\r\nB"
			  // becomes "A  B" because line breaks were already turned into spaces.
			  int type = Character.getType(nextChar);
			  switch (type) 
			  {
				case Character.CONTROL:
					case Character.PRIVATE_USE: case Character.LINE_SEPARATOR:
					case Character.UNASSIGNED:
					case Character.SURROGATE:
					case Character.COMBINING_SPACING_MARK:
					case Character.CONNECTOR_PUNCTUATION:
						break;
			  	default:
			  	{
					buffer.append(nextChar);
					break;        	
			  	}
			  }
		
			// The manager sees every character after the newline mapping, dropped ones included,
			// so after "x\n" the recorded previous character is a space.
			if ( manager != null )
			{
			  manager.setPreviousCharacter(nextChar);
			}
		}
		
		// Empty or fully dropped text gives null rather than "", and parseReviewStatus turns that
		// null into a single space.
		if (buffer.length() > 0)
		  return buffer.substring(0, buffer.length());
		else
		  return null;
	}


 	public char getPreviousCharacter(ItemDataManager manager)
	{
		// Without a manager there is no record, so the null character is returned.
		if ( manager != null )
			return manager.getPreviousCharacter();
		else
			return '\0';
	}

}

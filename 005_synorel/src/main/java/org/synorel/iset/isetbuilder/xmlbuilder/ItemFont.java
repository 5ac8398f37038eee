/*
 * Holds an item font as a face name, style, size and language, and one inherit flag per property
 * that says whether the value comes from a parent instruction. Style is read as bits by isBold and
 * isItalic: 1 is bold, 2 is italic and 3 is both. updateData parses attributes and records the
 * parsed values as defaults. setInheritValues walks up XmlInstructionBase parents to fill the
 * inherited properties. getItemFont and resetFont build cachedFont from each property's own value
 * or its default, and the setters clear cachedFont so it is built again.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * This class represents information about a Font to use for an item.
 *
 */

public class ItemFont extends InstructModel
{
	private String fontName;
	/**
	 * A size of -1 means no size, and the constructors treat it as inherited.
	 */
	private int size = -1;
	private int style;
	private int extra;
	private String fontLang;

	/**
	 * Field initialisers run in order, so the defaults begin as size -1, style 0 and null name and
	 * language until updateData or setInheritValues replace them.
	 */
	private int defaultSize = size;
	private int defaultStyle = style;
	private String defaultFontName = fontName;
	private String defaultLang = fontLang;
	private boolean inheritSize = true;
	private boolean inheritWeight = true;
	private boolean inheritStyle = true;
	private boolean inheritFaceName = true;
	private boolean inheritXmlLang = true;
	private XmlInstructionBase inheritBase;

	/**
	 * The resolved font returned by getItemFont and used by toString; null until it is built, and
	 * reset to null by the setters.
	 */
	private ItemFont cachedFont;

	public ItemFont(String language)
	{
		fontLang = language;
		inheritXmlLang = false;
	}

	/**
	 * A size of -1 or a null name turns on inheritance of that property, while weight and style
	 * are always taken as given and the language is inherited.
	 */
	public ItemFont(String fontName, int style, int size)
	{
		this.fontName = fontName;
		this.style = style;
		this.size = size;
		inheritSize = (size == -1);
		inheritWeight = false;
		inheritStyle = false;
		inheritXmlLang = true;
		inheritFaceName = (fontName == null);
	}

	public ItemFont(String fontName, int style, int size, String language)
	{
		this(fontName, style, size);
		fontLang = language;
		inheritXmlLang = false;
	}
	/**
	 * Copy
	 * @param copy
	 */
	public ItemFont(ItemFont copy)
	{
		if(copy != null)
		{
			cachedFont = copy.cachedFont;
			fontName = copy.fontName;
			style = copy.style;
			size = copy.size;
			extra = copy.extra;
			fontLang = copy.fontLang;
			inheritSize = copy.inheritSize;
			inheritWeight = copy.inheritWeight;
			inheritFaceName = copy.inheritFaceName;
			inheritStyle = copy.inheritStyle;
			inheritXmlLang = copy.inheritXmlLang;
			inheritBase = copy.inheritBase;
			defaultSize = copy.defaultSize;
			defaultStyle = copy.defaultStyle;
			defaultFontName = copy.defaultFontName;
			defaultLang = copy.defaultLang;
		}
	}

	/**
	 * default.
	 */
	public ItemFont()
	{
	}

	/**
	 *
	 * @param data
	 */
	public ItemFont(ItemNode data)
	{
		updateData(data);
	}

	/**
	 * setInheritValues may change style, and defaultStyle is then reset to that style. A new
	 * cachedFont is built only when some property is inherited and the base is non-null; otherwise
	 * the existing cachedFont is returned, which can be null.
	 */
	public ItemFont getItemFont(XmlInstructionBase inheritBase)
	{
		setInheritValues(inheritBase);

		defaultStyle = style;
		if((inheritSize || inheritStyle || inheritWeight || inheritFaceName || inheritXmlLang) && inheritBase != null)
		{
			cachedFont=new ItemFont((inheritFaceName)? defaultFontName:fontName,(inheritStyle)? defaultStyle:style,(inheritSize)? defaultSize:size,(inheritXmlLang)? defaultLang:fontLang);
			return cachedFont;
		}
        return cachedFont;
	}

	/**
	 * updates itemfont with data from parser.
	 * @param data
	 */
	public void updateData(ItemNode data)
	{
		// Attribute reading is bracketed by pushState/popState, so the node state saved here is
		// restored at the end.
		data.pushState();
		data.setItemAttrib();
		for(ItemAttribute ia = data.getFirstAttribute(); ia != null; ia = data.getNextAttribute())
		{
			switch(ia.getTagType())
			{
			// font name / face
			case 3099:
			case 3157:
				switch(ia.getValueTagType())
				{
				case 3242:
					fontName = "Arial";
					inheritFaceName = false;
					break;
				case 3243:
					fontName = "ArialBlack";
					inheritFaceName = false;
					break;
				case 3244:
					fontName = "Times New Roman";
					inheritFaceName = false;
					break;
				case 3245:
					fontName = "Courier";
					inheritFaceName = false;
					break;
				case 3246:
					fontName = "Georgia";
					inheritFaceName = false;
					break;
				case 3247:
					fontName = "Verdana";
					inheritFaceName = false;
					break;
				case 3248:
					fontName = "ComicSansSerif";
					inheritFaceName = false;
					break;
				case 3249:
					fontName = "Andale Mono";
					inheritFaceName = false;
					break;
				case 3250:
					fontName = "Trebuchet";
					inheritFaceName = false;
					break;
				case 3251:
					fontName = "Impact";
					inheritFaceName = false;
					break;
				case 3494:
					fontName = "MSMincho";
					inheritFaceName = false;
					break;
				case 3493:
					fontName = "MSGothic";
					inheritFaceName = false;
					break;
				case 3492:
					fontName = "SimSun";
					inheritFaceName = false;
					break;
				case 3564:
                	fontName = "MS Sans Serif Regular";
                	inheritFaceName = false;
                	break;
                case 3565:
                	fontName = "MS Serif Regular";
                	inheritFaceName = false;
                	break;
				// inherit
				case 3267:
					inheritFaceName = true;
					break;
				default:
					inheritFaceName = true;
					fontName = null;
					break;
				}
				break;
			// font weight
			case 3433:
				switch(ia.getValueTagType())
				{
				// bold
				case 3153:
					// Bold adds 1 and italic adds 2, so a fresh font with style 0 that gets bold
					// and then italic ends at style 3.
					style++;
					inheritWeight = false;
					break;
				// normal leaves the style unchanged
				case 3444:
					style += style - style;
					inheritWeight = false;
					break;
				// inherit
				case 3267:
					inheritWeight = true;
					break;
				}
				break;
			// xml:lang
			case 4083:
				switch(ia.getValueTagType())
				{
					case 4084:
						fontLang = "zh";
						inheritXmlLang = false;
						break;
					case 4090:
						fontLang= "en";
						inheritXmlLang = false;
						break;
					case 4088:
						fontLang = "ja";
						inheritXmlLang = false;
						break;
					// inherit
					case 3267:
						inheritXmlLang = true;
						break;
				}
				break;
			// font style
			case 3159:
				switch(getNodeType(ia.getStringValue()))
				{
					// normal leaves the style unchanged
					case 3154:
						style += style - style;
						inheritStyle = false;
						break;
					// italic
					case 3155:
						style += 2;
						inheritStyle = false;
						break;
					// inherit
					case 3267:
						inheritStyle = true;
						break;
				};
				break;
			// size
			case 3158:
				// The text "inherit" in any case keeps the current size and marks it inherited;
				// any other value is read as an int.
				if(ia.getStringValue().equalsIgnoreCase("inherit"))
				{
					inheritSize = true;
				}
				else{
				  size = ia.getIntValue();
				  inheritSize = false;
				}
				break;
			default:
				break;
			}
		}
	    // Runs after every attribute is read, so fontLang is already known. Example: face MSGothic
	    // with no language clears the name and marks the face inherited.
	    checkForForeignFonts(fontName);
		// A resolved font is built at once only when all five properties were given explicitly.
		if(!inheritSize && !inheritStyle && !inheritWeight && !inheritFaceName && !inheritXmlLang)
		{
			cachedFont = new ItemFont(fontName,style,size,fontLang);
		}
		// The parsed values become the defaults that getItemFont and resetFont use for inherited
		// properties.
		defaultFontName = fontName;
		defaultStyle = style;
		defaultSize = size;
		defaultLang = fontLang;

		data.popState();
	}

	public void setItemFont(ItemFont font)
	{
		cachedFont = font;
	}

	@Override
	public String toString()
	{
		if(cachedFont == null) return "null";
		return cachedFont.toString();
	}

	public boolean isInheritFaceName() {
		return inheritFaceName;
	}

	public boolean isInheritWeight()
	{
		return inheritWeight;
	}

	public boolean isInheritStyle()
	{
		return inheritStyle;
	}

	public boolean isInheritSize()
	{
		return inheritSize;
	}

	public boolean isInheritXmlLang()
	{
		return inheritXmlLang;
	}

	public void setFontSize(int val)
	{
		// A size of -1 marks the size as inherited.
		size = val;
		inheritSize = (size == -1);
		cachedFont = null;
	}

	/**
	 * Sets or clears bit 1 and leaves the italic bit alone, for example style 2 becomes 3 and
	 * style 3 becomes 2 when cleared. Weight then counts as explicit.
	 */
	public void setFontBold(boolean sel)
	{
		if(sel)
		{
			if(style == 1 || style == 3)
			{
				//nothing
			}
			else
			{
				style++;
			}
		}
		else
		{
			if(style == 1 || style == 3)
			{
				style--;
			}
			else
			{
				//nothing
			}
		}
		inheritWeight = false;
		cachedFont = null;
	}

	/**
	 * Sets or clears bit 2 and leaves the bold bit alone, for example style 1 becomes 3 and style
	 * 3 becomes 1 when cleared.
	 */
	public void setFontItalic(boolean sel)
	{
		if(sel)
		{
			if(style == 2 || style == 3)
			{
				//nothing
			}
			else
			{
				style += 2;
			}
		}
		else
		{
			if(style == 2 || style == 3)
			{
				style -= 2;
			}
			else
			{
				//nothing
			}
		}
		inheritStyle = false;
		cachedFont = null;
	}

	/**
	 * The Arial variant names are folded to "Arial". A name set here is kept; a null name is
	 * inherited.
	 */
	public void setFontName(String fontName)
	{
		this.fontName = fontName;
		if((this.fontName != null) &&
		   (this.fontName.equals("Arial Bold") ||
  		   this.fontName.equals("Arial Italic") ||
		   this.fontName.equals("Arial Bold Italic")))
		{
			this.fontName = "Arial";
			inheritFaceName = false;
		}
		inheritFaceName=(this.fontName == null);
		cachedFont = null;
	}

	public void resetFont()
	{
		// Builds cachedFont from the defaults for inherited properties and from the own values
		// otherwise, without looking at any parent.
		cachedFont =new ItemFont((inheritFaceName)? defaultFontName:fontName,(inheritStyle)? defaultStyle:style,(inheritSize)? defaultSize:size,(inheritXmlLang)? defaultLang:fontLang);
	}

	public String getFontName()
	{
		return fontName;
	}

	public int getSize()
	{
		return size;
	}

	public int getStyle()
	{
		return style;
	}

	public String getFontLang()
	{
		return fontLang;
	}

	public boolean isBold()
	{
		return ((style == 1) || (style == 3));
	}

	public boolean isItalic()
	{
		return ((style == 2) || (style == 3));
	}

	public void setInheritFaceName(boolean value)
	{
		inheritFaceName = value;
	}
	public void setInheritSize(boolean value)
	{
		inheritSize = value;
	}
	public void setInheritLanguage(boolean value)
	{
		inheritXmlLang = value;
	}
	/**
	 * Get the parent node and get it's fonts to set in.
	 * @param nd
	 */
	 public void setInheritValues(XmlInstructionBase nd)
	 {
		 // The work runs only when the base differs from the last one passed in, so repeated calls
		 // with the same base change nothing. Resolution starts from the base's parent, or from
		 // the base itself when it has no parent.
		 if(inheritBase != nd)
		{
			 inheritBase = nd;

			 XmlInstructionBase newBase = (inheritBase.getParent() == null)? nd:inheritBase.getParent();

			 if(inheritFaceName)
			 {
			 	XmlInstructionBase n = newBase;
			 	boolean bl = true;
			 	// Walks upward until an ancestor font has a name and, when both fonts have a
			 	// language, the same language. If the walk passes the top, a RuntimeException is
			 	// thrown.
			 	while(bl)
				{
					bl = n.getItemFont().getFontName() == null;
					if(!bl && n.getItemFont().getFontLang() != null && fontLang != null)
					{
						bl = !n.getItemFont().getFontLang().equals(fontLang);
					}
					if(!bl)
					{
						newBase = n;
						break;
					}
					n = n.getParent();
					if(n == null)
					{
						throw new RuntimeException("Base Font not found.");
					}
				}
			 	defaultFontName=newBase.getItemFont().getFontName();
			 	fontName = defaultFontName;
			 }
			 if(inheritXmlLang)
			 {
			 	XmlInstructionBase b = newBase;
			 	// Stops at the first ancestor font with a language or at an ItemInfoData instance,
			 	// so the language can come out null there.
			 	while(b.getItemFont().getFontLang() == null && !(b instanceof ItemInfoData))
				{
					b = b.getParent();
					if(b == null)
					{
						throw new RuntimeException("Base Font not found.");
					}
				}
			 	defaultLang =b.getItemFont().getFontLang();
				fontLang =defaultLang ;
			 }
			 // Copies the base's bold bit into defaultStyle and keeps its italic bit. Example:
			 // base style 1 with defaultStyle 2 gives 3.
			 if(inheritWeight)
			 {
			 	if(!(newBase.getItemFont().style == 1 || newBase.getItemFont().style == 3))
				{
					if(!(defaultStyle == 1 || defaultStyle == 3))
					{
						//nothing
					}
					else
					{
						defaultStyle--;
					}
				}
				else
				{
					if(!(defaultStyle == 1 || defaultStyle == 3))
					{
						defaultStyle++;
					}
					else
					{
						//nothing
					}
				}
            	style=defaultStyle;
			}
			 // Copies the base's italic bit the same way. Example: base style 0 with defaultStyle
			 // 3 gives 1.
			 if(inheritStyle)
			 {
			 	if(!(newBase.getItemFont().style == 2 || newBase.getItemFont().style == 3))
				{
					if(!(defaultStyle == 2 || defaultStyle == 3))
					{
						//nothing
					}
					else
					{
						defaultStyle -= 2;
					}
				}
				else
				{
					if(!(defaultStyle == 2 || defaultStyle == 3))
					{
						defaultStyle += 2;
					}
					else
					{
						//nothing
					}
				}
            	style=defaultStyle;
			 }
			 if(inheritSize)
			 {
			 	// Takes the base's size as it is, including -1.
			 	defaultSize = newBase.getItemFont().size;
			 	size =defaultSize;
			 }
         }
         if(fontName==null && defaultFontName==null && !inheritFaceName )
         {
			new Exception("").printStackTrace();

         }
	}
	/**
	 * Checks to see if the font is foreign and the language is not foreign.
	 *
	 */
	public boolean checkForForeignFonts(String fName)
	{
		// Compares the names ignoring case, and only a null or "en" language counts as
		// non-foreign. In that case the face name is cleared so it is inherited, and false is
		// returned.
		if(fName != null &&
			(fName.equalsIgnoreCase("msgothic") || fName.equalsIgnoreCase("msmincho") || fName.equalsIgnoreCase("simsun"))
		   &&
		   (fontLang == null || fontLang.equals("en")))
		{
			inheritFaceName = true;
			defaultFontName = null;
			fontName = null;
			return false;
		}
		return true;
	}

	/**
	 * Sets language and turns off language inheritance.
	 */
	public void setLanguage(String ln) {
		this.fontLang = ln;
		inheritXmlLang = false;
    }
}

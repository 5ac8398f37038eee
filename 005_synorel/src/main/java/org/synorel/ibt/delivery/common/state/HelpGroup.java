package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;

/**
 * The help buttons.
 */
public class HelpGroup implements Serializable
{
  /**
   * This value is kept fixed so that serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 5714971921457024151L;

  private HelpScreen[] helpScreens;
  private ButtonAttributes[] buttons;
  /**
   * The list starts empty and is never null, so getTestingToolsToDisplay can test its size
   * directly.
   */
  private ArrayList<ToolbarButton> testingToolsToDisplay = new ArrayList<ToolbarButton>();
  private Attribute attribute;

  /**
   * Constructor for HelpGroup.
   */
  public HelpGroup()
  {
    super();
  }

  /**
   * @return the helpScreens.
   */
  public HelpScreen[] getHelpScreens()
  {
    return helpScreens;
  }

  /**
   * @param helpScreens The helpScreens to set.
   */
  public void setHelpScreens(HelpScreen[] helpScreens)
  {
    this.helpScreens = helpScreens;
  }

  /**
   * @return the buttons.
   */
  public ButtonAttributes[] getButtons()
  {
    return buttons;
  }

  /**
   * @param buttons The buttons to set.
   */
  public void setButtons(ButtonAttributes[] buttons)
  {
    this.buttons = buttons;
  }

  /**
   * @return the attributes.
   */
  public Attribute getAttribute()
  {
    return attribute;
  }

  /**
   * @param attribute The attributes to set.
   */
  public void setAttribute(Attribute attribute)
  {
    this.attribute = attribute;
  }

  /**
   * Returns testingToolsToDisplay, or <code>null</code> if there are none.
   * @return testingToolsToDisplay.
   */
  public ToolbarButton[] getTestingToolsToDisplay()
  {
    // Callers must handle null rather than an empty array when no tools were added.
    if (testingToolsToDisplay.size() == 0)
    {
      return null;
    }
    // A fresh array is returned on each call, so changing it does not affect the stored list.
    ToolbarButton[] ttd = new ToolbarButton[testingToolsToDisplay.size()];
    ttd = testingToolsToDisplay.toArray(ttd);
    return ttd;
  }

  /**
   * Adds <var>ttd</var> to testingToolsToDisplay.
   * @param ttd The testing tools to add.
   */
  public void addTestingToolToDisplay(ToolbarButton[] ttd)
  {
    // Tools are appended and duplicates are kept. A null array throws, because Arrays.asList needs
    // an array.
    testingToolsToDisplay.addAll(Arrays.asList(ttd));
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // equals and hashCode compare this text, so a field added to the class only counts toward
    // equality once it is printed here.
    StringBuffer buf = new StringBuffer("HelpGroup:\n");
    buf.append("\t" + StringHelper.arrayToString("helpScreens", this.helpScreens) + "\n");
    buf.append("\t" + StringHelper.arrayToString("buttons", this.buttons) + "\n");
    buf.append("\t" + StringHelper.listToString("testingToolsToDisplay", this.testingToolsToDisplay) + "\n");
    buf.append("\tattribute = ");
    if (this.attribute == null)
    {
      buf.append("null");
    }
    else
    {
      // Each line break of the nested text gets a tab so it stays indented. trim then removes the
      // tab left after the last newline, e.g. "a\n" becomes "a\n\t" and then "a".
      buf.append(this.attribute.toString().replaceAll("\n", "\n\t").trim());
    }
    buf.append("\n");

    return buf.toString();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    // Equality is textual, so any object with an identical string form counts as equal.
    return obj != null && obj.toString().compareTo(this.toString()) == 0;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    return this.toString().hashCode();
  }

  /**
   * Help screens data.
   */
  public static class HelpScreen implements Serializable
  {
    private static final long serialVersionUID = 4908056112273074291L;

    private String componentId;
    private ButtonAttributes button;
    /**
     * A help screen has priority 100 unless it is set otherwise.
     */
    private int displayPriority = 100;

    /**
     * Constructor for HelpScreen.
     */
    public HelpScreen()
    {
      super();
    }

    /**
     * Constructor for HelpScreen.
     * @param button the help screen button
     * @param componentId the id of the help screen component
     */
    public HelpScreen(ButtonAttributes button, String componentId)
    {
      super();
      this.button = button;
      this.componentId = componentId;
    }

    /**
     * @return the button.
     */
    public ButtonAttributes getButton()
    {
      return button;
    }

    /**
     * @param button The button to set.
     */
    public void setButton(ButtonAttributes button)
    {
      this.button = button;
    }

    /**
     * @return the componentId.
     */
    public String getComponentId()
    {
      return componentId;
    }

    /**
     * @param componentId The componentId to set.
     */
    public void setComponentId(String componentId)
    {
      this.componentId = componentId;
    }

    /**
     * Returns the displayPriority.
     * @return the displayPriority.
     */
    public int getDisplayPriority()
    {
      return displayPriority;
    }

    /**
     * Sets the displayPriority to <var>priority</var>.
     * @param priority The displayPriority to set.
     */
    public void setDisplayPriority(int priority)
    {
      this.displayPriority = priority;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      StringBuffer buf = new StringBuffer("HelpGroup.HelpScreen: ");
      buf.append("\tcomponentId = " + this.componentId + "\n");
      buf.append("\tbutton = " + this.button + "\n");
      buf.append("\tdisplayPriority = " + this.displayPriority + "\n");

      return buf.toString();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
      // Equality and hashing both rest on toString, so they stay consistent with each other.
      return obj != null && obj.toString().compareTo(this.toString()) == 0;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
      return this.toString().hashCode();
    }

  }

  /**
   * Help group attributes data.
   */
  public static class Attribute implements Serializable
  {
    private static final long serialVersionUID = 1629999837305517664L;

    /**
     * Boxed Boolean fields use null to mean "not set", which lets setAttribute skip them when
     * merging. The getters report null as false.
     */
    private Boolean keyboard;
    private Boolean typing;
    private Boolean highResolution;
    private String calcType;
    private int timelimit;
    private Boolean playAudio;

    /**
     * Constructor for Attributes.
     */
    public Attribute()
    {
      super();
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      try
      {
        // Any failure from the reflective copy is rethrown as CloneNotSupportedException, keeping
        // only the message text.
        return ReflectionUtil.clone(this);
      }
      catch (Exception e)
      {
        throw new CloneNotSupportedException ("Could not clone:" + e.getMessage());
      }
    }

    /**
     * Returns keyboard.
     * @return keyboard.
     */
    public boolean isKeyboard()
    {
      return keyboard != null && keyboard.booleanValue();
    }

    /**
     * Sets keyboard to <var>k</var>.
     * @param k The keyboard to set.
     */
    public void setKeyboard(boolean k)
    {
      this.keyboard = k;
    }

    /**
     * Returns typing.
     * @return typing.
     */
    public boolean isTyping()
    {
      return typing != null && typing.booleanValue();
    }

    /**
     * Sets typing to <var>t</var>.
     * @param t The typing to set.
     */
    public void setTyping(boolean t)
    {
      this.typing = t;
    }

    /**
     * Returns highResolution.
     * @return highResolution.
     */
    public boolean isHighResolution()
    {
      return highResolution != null && highResolution.booleanValue();
    }

    /**
     * Sets highResolution to <var>h</var>.
     * @param h The highResolution to set.
     */
    public void setHighResolution(boolean h)
    {
      this.highResolution = h;
    }

    /**
     * Returns calcType.
     * @return calcType.
     */
    public String getCalcType()
    {
      return calcType;
    }

    /**
     * Sets calcType to <var>ct</var>.
     * @param ct The calcType to set.
     */
    public void setCalcType(String ct)
    {
      this.calcType = ct;
    }

    /**
     * Returns timelimit.
     * @return timelimit.
     */
    public int getTimelimit()
    {
      return timelimit;
    }

    /**
     * Sets timelimit to <var>timelimit</var>.
     * @param timelimit The timelimit to set.
     */
    public void setTimelimit(int timelimit)
    {
      this.timelimit = timelimit;
    }

    /**
     * Returns playAudio.
     * @return playAudio.
     */
    public boolean isPlayAudio()
    {
      return playAudio != null && playAudio.booleanValue();
    }

    /**
     * Sets playAudio to <var>playAudio</var>.
     * @param playAudio The playAudio to set.
     */
    public void setPlayAudio(boolean playAudio)
    {
      this.playAudio = playAudio;
    }

    /**
     * Sets the attribute fields to <var>attribute</var>,
     * but only for the fields that are set.
     * @param attribute the fields to set.
     */
    public void setAttribute(Attribute attribute)
    {
      // Only fields the source has set overwrite this object, so several partial attributes can be
      // layered. A null argument throws here.
      if (attribute.keyboard != null)
      {
        this.keyboard = attribute.keyboard;
      }
      if (attribute.typing != null)
      {
        this.typing = attribute.typing;
      }
      if (attribute.highResolution != null)
      {
        this.highResolution = attribute.highResolution;
      }
      if (attribute.calcType != null)
      {
        this.calcType = attribute.calcType;
      }
      // For the primitive timelimit, 0 stands for "not set". A merge can therefore never reset a
      // non-zero limit back to 0; merging 0 into 45 leaves 45.
      if (attribute.timelimit != 0)
      {
        this.timelimit = attribute.timelimit;
      }
      if (attribute.playAudio != null)
      {
        this.playAudio = attribute.playAudio;
      }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      StringBuffer buf = new StringBuffer("HelpGroup.Attribute: ");
      // The getters print unset flags as false, so an unset flag and an explicit false give the
      // same text and compare equal.
      buf.append("\tkeyboard = " + this.isKeyboard() + "\n");
      buf.append("\ttyping = " + this.isTyping() + "\n");
      buf.append("\thighResolution = " + this.isHighResolution() + "\n");
      buf.append("\tcalcType = " + this.getCalcType() + "\n");
      buf.append("\ttimelimit = " + this.getTimelimit() + "\n");
      buf.append("\tplayAudio = " + this.isPlayAudio() + "\n");

      return buf.toString();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
      // This relies on toString, so two attributes that differ only in unset versus false are
      // equal.
      return obj != null && obj.toString().compareTo(this.toString()) == 0;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
      return this.toString().hashCode();
    }

  }

}

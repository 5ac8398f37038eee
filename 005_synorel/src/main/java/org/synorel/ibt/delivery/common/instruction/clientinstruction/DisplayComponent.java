/*
 * Asks the client to show the component named by componentId, as instruction type 1047. A flag
 * says whether client-side audio for that component is suppressed.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Command to provoke the showing of Component screens on the client window.
 * 
 */
public class DisplayComponent extends Displayable {
   private static final long serialVersionUID = -3810470625612663457L;

   private String componentId;
   /**
    * Whether client-side audio playback is suppressed for this component.
    */
   private boolean suppressAudio;

   public DisplayComponent(String componentId, boolean suppressAudio) {
      this.componentId = componentId;
      this.suppressAudio = suppressAudio;
   }

   /**
    * Leaves componentId null and suppressAudio false.
    */
   public DisplayComponent(){
   }

   public String getComponentId() {
      return componentId;
   }

   public boolean isSuppressAudio() {
      return this.suppressAudio;
   }

   @Override
   public int getType() {
      return 1047;
   }

   @Override
   public String myToString() {
      // Lists componentId and suppressAudio, then appends Displayable's own text followed by an
      // extra newline.
      StringBuffer buffer = new StringBuffer();
      buffer.append("\tcomponentId = ").append(componentId).append("\n");
      buffer.append("\tsuppressAudio = ").append(suppressAudio).append("\n");
      buffer.append(super.myToString()).append("\n");
      return buffer.toString();
   }
}

/*
 * Break-window instruction that reuses DisplayMessage's message data and index. It differs only in
 * its type code 1006 and in the log event numbers it reports: 15 when started and 16 when
 * finished.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.componentdata.MessageData;

/**
 * Command to provoke display of a scheduled break timer window on the client screen.
 * 
 */
public class DisplayBreak extends DisplayMessage {

   private static final long serialVersionUID = -2023042395890055300L;

   public DisplayBreak(MessageData data, int index) {
      super(data,index);
   }

   public DisplayBreak(){
   }

   @Override
   public int getType() {
      return 1006;
   }

   @Override
   public int getStartedInstructionLogEvent() {
      return 15;
   }

   @Override
   public int getFinishedInstructionLogEvent() {
      return 16;
   }

   @Override
   public String myToString() {
      return super.myToString();
   }
}

package org.synorel.iset.isetdisplayer;

/**
 *
 * <pre>
 *
 * Creates a Response Area for Multiple Numeric response handler.
 *
 * </pre>
 *
 *
 * @see ItemRespAreaDraw
 */
public class MultipleNumericRespDraw extends ItemRespAreaDraw {

   /**
    * Constructs an MultipleNumericRespDraw with a Response Handler.
    * @param respHandler Response Handler
    */
   public MultipleNumericRespDraw(BaseRespHandler respHandler) {
      super(respHandler);
   }

   /**
    * Constructs an MultipleNumericRespDraw with a draw type.
    * @param drawType type.
    */
   public MultipleNumericRespDraw(int drawType) throws DisplayException {
      super(drawType);
   }

   /**
    * Constructs an MultipleNumericRespDraw with response handler and part id.
    * @param respHandler response handler.
    * @param partId part id.
    */
   public MultipleNumericRespDraw(MultipleNumericRespHandler respHandler, String partId) {
      // Same as the handler-only form, but also carries the composite part ID.
      super(respHandler, partId);
   }

}

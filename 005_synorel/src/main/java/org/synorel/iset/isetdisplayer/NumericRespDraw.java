package org.synorel.iset.isetdisplayer;

/**
 *
 * <pre>
 *
 * Creates a Response Area for Numeric response handler.
 *
 * </pre>
 *
 *
 * @see ItemRespAreaDraw
 */
public class NumericRespDraw extends ItemRespAreaDraw {

   /**
    * Constructs an NumericRespDraw with a Response Handler.
    * @param respHandler Response Handler
    */
   public NumericRespDraw(BaseRespHandler respHandler) {
      super(respHandler);
   }

   /**
    * Constructs an NumericRespDraw with a draw type.
    * @param drawType type.
    */
   public NumericRespDraw(int drawType) throws DisplayException {
      super(drawType);
   }

   /**
    * Constructs an NumericRespDraw with response handler and part id.
    */
   public NumericRespDraw(BaseRespHandler respHandler, String partId) {
      // Same as the handler-only form, but also carries the composite part ID.
      super(respHandler, partId);
   }

}

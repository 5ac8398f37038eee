/*
 * Wraps either a plain message or another exception. When an exception is wrapped, that
 * exception's message and stack trace replace this one's.
 */
package org.synorel.skm.itemscoring;

public final class ItemScoringException extends Exception {
    private Exception internalException;
    private static String CONTAINED_EXCEPTION_PREFIX =  "ItemScoringException-Contained exception: ";
    private ItemScore _itemScore;

    public ItemScoringException(String msg) {
        super(msg);
    }

    public ItemScoringException(Exception e) {
        super(e);
        this.internalException = e;
    }
    /**
     * Attaches an ItemScore that getItemScore returns; the other constructors leave it null.
     */
    public ItemScoringException(Exception e, ItemScore is) {
        this(e);
        _itemScore = is;
    }
    public ItemScore getItemScore(){
        return _itemScore;
    }
    public String getMessage(){
      return (internalException == null) ? super.getMessage() :
                                           internalException.getMessage();
    }
    public void printStackTrace(){
       if(internalException==null){
	 super.printStackTrace();
       } else {
	 System.err.println(CONTAINED_EXCEPTION_PREFIX);
	 internalException.printStackTrace();
       }
    }
}

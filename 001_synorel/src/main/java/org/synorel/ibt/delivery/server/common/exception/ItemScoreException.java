/*
 * Checked exception that can carry the ItemScoreDataIF being processed when it was raised, next to
 * a message, a cause or both.
 */
package org.synorel.ibt.delivery.server.common.exception;

import org.synorel.ibt.delivery.server.controller.itemscore.ItemScoreDataIF;

public class ItemScoreException extends Exception
{
    private static final long serialVersionUID = 4758321911260495229L;
    
    /**
     * Stays null when one of the three constructors without an ItemScoreDataIF argument is used.
     */
    private ItemScoreDataIF itemScore;

    public ItemScoreException(String msg)
    {
        super(msg);
    }
    
    public ItemScoreException(String msg, ItemScoreDataIF itemScore)
    {
        // Each score-taking constructor first chains to its matching plain constructor, then
        // attaches the score, so message and cause handling lives in one place.
        this(msg);
        this.itemScore = itemScore;
    }
    
    public ItemScoreException(Exception e)
    {
        super(e);
    }
    
    public ItemScoreException(Exception e, ItemScoreDataIF itemScore)
    {
        this(e);
        this.itemScore = itemScore;
    }
    
    public ItemScoreException(String msg, Exception e)
    {
        super(msg, e);
    }
    
    public ItemScoreException(String msg, Exception e, ItemScoreDataIF itemScore)
    {
        this(msg, e);
        this.itemScore = itemScore;
    }

    public ItemScoreDataIF getItemScore()
    {
        return itemScore;
    }
}

/*
 * Holds one on/off flag per test tool, all enabled by default, and offers static factories that
 * build fixed ReviewItem and ReviewData objects. HelpToolSelector copies fifteen of these flags to
 * and from its check boxes; myAnswer and correctAnswer are not among them. createReviewData builds
 * its twenty items through constructReviewItem, so the two factories work as one fixed review
 * list.
 */
package org.synorel.isetviewer.tcs;

import java.util.Vector;

import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ReviewItem;

public class HelpToolBean 
{
    /**
     * Every flag starts true, so the no-argument constructor leaves all seventeen tools enabled.
     */
    private boolean quitTest = true;
    private boolean mark = true;
    private boolean timer = true;
    private boolean exit = true;
    private boolean quitWithSave = true;
    private boolean review = true;
    private boolean reference = true;
    private boolean volume = true;
    private boolean play = true;
    private boolean help = true;
    private boolean previous = true;
    private boolean erase = true;
    private boolean calculator = true;
    private boolean confirm = true;
    private boolean next = true;
    /**
     * HelpToolSelector neither reads nor writes this flag or correctAnswer, so they keep whatever
     * the constructor or their own setters give them.
     */
    private boolean myAnswer = true;
    private boolean correctAnswer = true;
    
    public HelpToolBean() {}
    /**
     * Parameters run in a near-alphabetical order that differs from the field order. All are
     * boolean, so a swapped argument still compiles, and callers must follow this list exactly.
     */
    public HelpToolBean(boolean calculator, boolean confirm, boolean erase, boolean exit, boolean help, boolean mark, boolean next,
                        boolean play, boolean previous, boolean quitTest, boolean quitWithSave, boolean reference, boolean review, boolean timer, boolean volume,
                        boolean myAnswer,boolean correctAnswer)
    {
        this.calculator = calculator;
        this.confirm = confirm;
        this.erase = erase;
        this.exit = exit;
        this.help = help;
        this.mark = mark;
        this.next = next;
        this.play = play;
        this.previous = previous;
        this.quitTest = quitTest;
        this.quitWithSave = quitWithSave;
        this.reference = reference;
        this.review = review;
        this.timer = timer;
        this.volume = volume;
        this.myAnswer = myAnswer;
        this.correctAnswer = correctAnswer;
    }
    
    public boolean isQuitTest() 
    {
        return quitTest;
    }

    public void setQuitTest(boolean quitTest) 
    {
        this.quitTest = quitTest;
    }
    
    public boolean isCorrectAnswer() 
    {
        return correctAnswer;
    }

    public void setCorrectAnswer(boolean correctAnswer) 
    {
        this.correctAnswer = correctAnswer;
    }
    
    public boolean isMyAnswer() 
    {
        return myAnswer;
    }

    public void setMyAnswer(boolean myAnswer) 
    {
        this.myAnswer = myAnswer;
    }

    public boolean isMark() 
    {
        return mark;
    }

    public void setMark(boolean mark) 
    {
        this.mark = mark;
    }

    public boolean isTimer() 
    {
        return timer;
    }

    public void setTimer(boolean timer) 
    {
        this.timer = timer;
    }
    
    public boolean isExit() 
    {
        return exit;
    }

    public void setExit(boolean exit) 
    {
        this.exit = exit;
    }
    
    public boolean isQuitWithSave() 
    {
        return quitWithSave;
    }

    public void setQuitWithSave(boolean quitWithSave) 
    {
        this.quitWithSave = quitWithSave;
    }
        
    public boolean isReview() 
    {
        return review;
    }

    public void setReview(boolean review) 
    {
        this.review = review;
    }
    
    public boolean isReference() 
    {
        return reference;
    }

    public void setReference(boolean reference) 
    {
        this.reference = reference;
    }
    
    public boolean isVolume() 
    {
        return volume;
    }

    public void setVolume(boolean volume) 
    {
        this.volume = volume;
    }
    
    public boolean isPlay() 
    {
        return play;
    }

    public void setPlay(boolean play) 
    {
        this.play = play;
    }
    
    public boolean isHelp() 
    {
        return help;
    }

    public void setHelp(boolean help) 
    {
        this.help = help;
    }
    
    public boolean isPrevious() 
    {
        return previous;
    }

    public void setPrevious(boolean previous) 
    {
        this.previous = previous;
    }
    
    public boolean isErase() 
    {
        return erase;
    }

    public void setErase(boolean erase) 
    {
        this.erase = erase;
    }
    
    public boolean isCalculator() 
    {
        return calculator;
    }

    public void setCalculator(boolean calculator) 
    {
        this.calculator = calculator;
    }
    
    public boolean isConfirm() 
    {
        return confirm;
    }

    public void setConfirm(boolean confirm) 
    {
        this.confirm = confirm;
    }
    
    public boolean isNext() 
    {
    	return next;
    }
    
    public void setNext(boolean next) 
    {
    	this.next = next;
    }
        
    
    /**
     * Returns an anonymous ReviewItem whose getters hand back the captured final parameters. The
     * values are fixed once built, since the item has no setters. Strings, including null, pass
     * through unchanged.
     */
    public static ReviewItem constructReviewItem(final int positionInTest, 
                final boolean seen, 
                final boolean answered, 
                final boolean partiallyAnswered, 
                final boolean marked, 
                final String itemParaphrase, 
                final String score, 
                final String groupParaphrase, 
                final String itemSetParaphrase)
    {
    	
        return new ReviewItem() 
        {
            public boolean isSeenStatus()
            {
                return seen;
            }

            public boolean isAnsweredStatus()
            {
                return answered;
            }
            
            public boolean isPartiallyAnsweredStatus()
            {
                return partiallyAnswered;
            }

            public boolean isMarkedStatus()
            {
                return marked;
            }

            public String getItemParaphrase()
            {
                return itemParaphrase;
            }

            public String getGroupParaphrase() 
            {
            	return groupParaphrase;
            }
            

            public String getItemSetParaphrase() 
            {
              return itemSetParaphrase;
            }
            
            public int getPositionInTest()
            {
                return positionInTest;
            }
            
            public String getScore()
            {
                return score;
            }
        };
    }
    
    public static ReviewData createReviewData() 
    {
        // Each call builds a new object with its own vector of items, filled once by the instance
        // initializer below.
        return new ReviewData() 
        {
            private Vector<ReviewItem> items = new Vector<ReviewItem>();
        
            {
                items.removeAllElements();
                
                // For index i from 0 to 19, the position is i+1. Seen and answered are true for
                // items 1 to 10, partially answered for items 1 to 15, and marked for all twenty.
                // For example, i = 12 gives position 13, "item 13": not seen, not answered,
                // partially answered and marked, with score "0" and null group and item-set
                // paraphrases.
                for( int i = 0; i < 20; i++ )
                {
                    items.add( constructReviewItem(i+1, i < 10, i < 10, i < 15, i < 20, "item " + (i+1), "0", null, null));
                }
            }
            
            public int getNumberOfItems() 
            {
                return items.size();
            }

            public int getCurrentItemIndex() 
            {
                // This is a constant and does not follow getItem or any selection.
                return 1;    
            }
            
            public ReviewItem[] getItems() 
            {
                // Returns a new array on each call, so reordering it leaves the vector as it is;
                // the ReviewItem objects themselves are shared.
                return items.toArray( new ReviewItem[items.size()]);
            }

            public ReviewItem getItem(int i) 
            {
                // The index is zero-based, so getItem(0) is the item at position 1. Any index
                // outside 0 to 19 makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
                return items.elementAt(i); 
            }

            public boolean isNotSeenSelectable() 
            {
                // Both flags are constants. This one reports unseen items as not selectable, and
                // sorting is always allowed.
                return false;
            }

            public boolean isSortingAllowed() 
            {
                return true;
            }
        };
    }
}

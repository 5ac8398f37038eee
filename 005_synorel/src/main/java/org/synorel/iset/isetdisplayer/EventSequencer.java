package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p>Description: This is Generic Class that maintains the Event Instruction
 *                 Sequence. The Children of the Event classes can become active
 *                 by registering Instruction objects with this class. Whenever an
 *                 object becomes inactive it must call the child finished event to
 *                 notify the sequencer object. The childFinished event of the sequencer
 *                 will send the next child object a activation request according to the
 *                 order of the registration.
 *
 *                 A Sequencer object at the top of the hierarchy may not publish a
 *                 activation Request Instruction. If this object is registered with
 *                 a parent object, the parent object must ensure that sequencer gets
 *                 a child finished. (A object registering the Sequencer instance itself
 *                 with the parent is responsible becoming the highest level parent.)
 * </p>
 *
 *
 */


public class EventSequencer implements ChildSequence,ParentSequence{

    private Vector<ChildSequence> childSequences;
    private ParentSequence parent;
    private boolean active;
    private int eventOrderNo;
    private ChildSequence activeChild;
    private String sequenceId;

    private static final Logger logger = LoggerFactory.getLogger(EventSequencer.class);

    EventSequencer(){
        this.childSequences=new Vector<ChildSequence>();
    }
    EventSequencer(int eventOrderNo)
    {
        this();
        this.eventOrderNo=eventOrderNo;
    }

    public int getEventOrderNo(){
        return eventOrderNo;
    }

    public void setEventOrder(int eventOrder){
        this.eventOrderNo=eventOrder;
    }

    public synchronized void addToSequenceList(ChildSequence c){
        if(!this.childSequences.contains(c)){
            c.setActive(false);
            c.setSequenceParent(this);
            c.setSequnceId(this.sequenceId+(getChildCount()+1));
            this.childSequences.add(c);
        }
    }

    public int getChildCount(){
      return  this.childSequences.size();
    }

    public void addToSequenceList(Vector v){
        for(int i=0;i<v.size();i++)
            this.addToSequenceList((ChildSequence)v.get(i));
    }

    public void setSequenceParent(ParentSequence ps){
        this.parent=ps;
    }

    public synchronized void setActive(boolean flag){
        if(flag){
            this.active=true;
            ChildSequence child=null;
            if(this.childSequences.size()>0){
               child=this.childSequences.get(0);
                this.activeChild=child;
               child.setActive(true);
            }else{
                if(this.parent!=null)
                    this.parent.childFinished(this);
            }
        }
        else {
            if(this.active){
		logger.info("Interrupt in Event Sequencer");
		this.childSequences.removeAllElements();
		this.active=false;
		if(this.activeChild!=null){
		    this.activeChild.setActive(false);
		}
	    }else{
		this.active=false;
	    }
        }
    }

    public void childFinished(ChildSequence child){
        ParentSequence finishedParent=null;
        synchronized(this){
        // If Event has been killed abruptly we should not proceed further
	if(!this.isActive()){
	    logger.error("Child Finished in Event Sequencer while it is inactive");
	    return;
	}
        int size=this.childSequences.size();
        if(size>0 && this.childSequences.get(0)==child){
            this.childSequences.remove(0); // Remove that child that has finished
            child.setSequenceParent(null);// Child must not refer to its parent
            size=this.childSequences.size(); // get new count
            if(size>0){
                // Get the next child and act on that child
                this.activeChild=this.childSequences.get(0);
		this.activeChild.setActive(true);
            }else{
                // No more children in the sequence. finish yourself
                if(this.parent!=null){
                    this.active=false;// Important to set the active flag to false
                    this.activeChild=null;
                    finishedParent=this.parent;
                }
            }
        }
        } // synchronized
        // Told outside this sequencer's lock: an interrupt locks the parent first and then this one
        if(finishedParent!=null)
            finishedParent.childFinished(this);
    }

    public void emptySequnceList(){
        this.childSequences.removeAllElements();
    }
    public synchronized boolean isActive(){
        return this.active;
    }

    public synchronized void setSequnceId(String sequnceId){
        this.sequenceId=sequnceId;
        int count=this.childSequences.size();
        for(int i=0;i<count;i++){
            this.childSequences.elementAt(i).setSequnceId(this.sequenceId+(i+1));
        }
    }

    public String getSequenceId(){
        return this.sequenceId;
    }
}

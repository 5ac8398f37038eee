package org.synorel.iset.isetdisplayer;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class EssayUndoManager implements UndoableEditListener {
	public static final int STACK_SIZE=10;
	/**
	 * Each entry groups the edits that go between one boundary and the next, so one undo reverses
	 * the whole group.
	 */
	private Vector<CompoundEdit> edits = new Vector<CompoundEdit>(); //list of edits
	private CompoundEdit currentEdit;
	/**
	 * Index of the newest edit that has not been undone; -1 after every edit is undone.
	 */
	private int stackPointer;
	private UndoManagerStatusListener statusListener;
	
	private void notifyStatus() {
		if(statusListener != null) {
			statusListener.undoAvailable(canUndo());
			statusListener.redoAvailable(canRedo());
		}
	}
	
	//Allows a client to end an active compound edit.
	public void endCurrentEdit() {
		if(currentEdit != null && currentEdit.isInProgress()) {
			currentEdit.end();
		}
		currentEdit = null;
	}
	
	//Create a new compound edit and add to the manager
	public void createEdit() {
		endCurrentEdit();
		currentEdit = new CompoundEdit();
		edits.add(currentEdit);
		//we should only hold the current number of edits in the stack
		//so remove any edits greater than the stackPointer.
		int i = edits.size() - 1;
		// The check runs before the decrement, so indexes from size-2 down to stackPointer+1 are
		// removed and the new edit at the end stays. Example: 4 old edits with stackPointer 1,
		// plus the new one (size 5), removes indexes 3 and 2.
		while(i-- > (stackPointer + 1) ) {
			((UndoableEdit)edits.remove(i)).die();
		}		
		
		//For this implementation we only want to deal with a maximum of X edits
		//if the current size of the stack > X then remove the edit at position 0
		//first edit in, first edit out.
		if (edits.size() > STACK_SIZE) {
			// At most STACK_SIZE groups are kept; the oldest is dropped first.
			edits.remove(0);
		}
		
		//Set the position of the stackpoint to the "end" of the list
		stackPointer = edits.size() - 1;
	}

	public void discardAllEdits() {
		Enumeration<CompoundEdit> enu = edits.elements();
		while (enu.hasMoreElements()) {
			UndoableEdit e = enu.nextElement();
			e.die();
		}
		edits.removeAllElements();
		currentEdit = null;
		// Emptying the list makes canUndo and canRedo false whatever the pointer is.
		stackPointer = 0;
		notifyStatus();
	}
	
	/* Overridden Methods for UndoableEditListener */
	public void undoableEditHappened(UndoableEditEvent event) {
		// An edit arriving after the group ended, including after undo, starts a new group.
		if(currentEdit == null || !currentEdit.isInProgress()) {
			createEdit();
		}
		currentEdit.addEdit(event.getEdit());
		notifyStatus();
	}
	
	/* Methods for undo functionality */
	/**
	 * Is there something we can undo?
	 * @return true if there is something to undo
	 */
	public boolean canUndo() {
		return !edits.isEmpty() && stackPointer >= 0;
	}
	
	/**
	 * Is there something we can redo?
	 * @return true if there is something to redo
	 */
	public boolean canRedo() {
		return !edits.isEmpty() && edits.size() > (stackPointer + 1);
	}

	/**
	 * move the "position" of the undo and redo pointer to the next position
	 * call that edit's undo method.
	 */
	public void undo() {
		// In case the current compound edit is active.
		endCurrentEdit();
		if(canUndo()) {
			// grab the compound edit at the stackpoint
			CompoundEdit ce = edits.get(stackPointer);
			// The pointer moves before the undo runs, so it already points at the new top.
			stackPointer--;
			ce.undo();
		}
		notifyStatus();
	}

	
	/**
	 * move the "position" of the undo and redo pointer to the last position
	 * call that edit's redo method.
	 */
	public void redo() {
		if (canRedo()) {
			// Redo reapplies the group just above the pointer and makes that group the top.
			stackPointer++;
			edits.get(stackPointer).redo();
		}
		notifyStatus();
	}
	
	public int getCurStackSize() {
		return edits.size();
	}

	public void setStatusListener(UndoManagerStatusListener statusListener) {
		this.statusListener = statusListener;
	}
	
	public static interface UndoManagerStatusListener {
		void undoAvailable(boolean v);
		void redoAvailable(boolean v);
	}
}

package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;

/**
 * Stack of open events. The top of the stack is the most recently pushed event.
 */
public class TimingStack {
	private Stack<Event> stack = new Stack<Event>();

	/**
	 * Gets the timing stack
	 * 
	 * @return Stack
	 */
	public Stack<Event> getTimingStack() {
		return stack;
	}

	/**
	 * add a timing event to every timing container on the stack
	 * 
	 * @param event,
	 *            Event
	 * @param isc,
	 *            String
	 * @return boolean, isFound.
	 */
	public boolean addEventTiming(Event event, String isc) {
		boolean isFound = false;
		// Walks the stack from top to bottom and gives the event to every timing container, not
		// just the nearest one. For example, with containers at indexes 0 and 2, both receive the
		// event, index 2 first.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Event stackEvent = stack.get(i);
			if (stackEvent.isTimingContainer()) {
				stackEvent.addTiming(event, isc);
				isFound = true;
			}
		}
		return isFound;
	}

	/**
	 * push event to stack
	 * 
	 * @param event,
	 *            Event
	 */
	public void push(Event event) {
		stack.push(event);
	}

	/**
	 * peek at stack.
	 * 
	 * @return Event.
	 */
	public Event peek() {
		// Unlike pop(), this throws EmptyStackException on an empty stack instead of returning
		// null.
		return stack.peek();
	}

	/**
	 * pop event at top of stack
	 * 
	 * @return Event, or null if the stack is empty
	 */
	public Event pop() {
		try {
			return stack.pop();
		} catch (EmptyStackException e) {
			return null;
		}
	}

	/**
	 * pop event from stack which has matching componentid
	 * 
	 * @param compId,
	 *            String.
	 * @return Event, or null if no event has that component ID
	 */
	public Event pop(String compId) {
		// Scans from the bottom of the stack, so the oldest matching event is removed. If nothing
		// matches, or the stack is empty, null is returned. A null compId, or an event with a null
		// component ID, throws NullPointerException.
		Event event = null;

		for (Enumeration<Event> events = stack.elements(); events
				.hasMoreElements();) {
			event = events.nextElement();
			if (event.getComponentID().compareTo(compId) == 0) {
				// Removes the first element equal to this event; removal during enumeration is
				// safe here only because the method returns immediately afterwards.
				stack.remove(event);
				return event;
			}
		}
		return null;
	}

	/**
	 * Check if stack is empty
	 * 
	 * @return boolean, true if stack is empty.
	 */
	public boolean isEmpty() {
		return stack.empty();
	}

}

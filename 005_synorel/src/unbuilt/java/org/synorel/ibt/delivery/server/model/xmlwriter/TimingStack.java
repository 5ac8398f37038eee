package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Stack;

/**
 * Stack of open events; the top is the most recently opened.
 */
public class TimingStack
{
  private Stack<Event> eventStack;

  public TimingStack()
  {
    eventStack = new Stack<Event>();
  }

  public Stack<Event> getTimingStack()
  {
    return eventStack;
  }

  /**
   * Every open timing container on the stack gets the child's timing, from the top down, not only
   * the nearest one. Returns false if none is open.
   */
  public boolean addEventTiming(Event event, String componentID)
  {
    boolean status = false;
    Event stackEvent;

    for(int ii = eventStack.size() - 1;  ii >= 0; ii--)
    {
      stackEvent = (Event)eventStack.get(ii);
      if(stackEvent.isTimingContainer())
      {
        stackEvent.addTiming(event, componentID);
        status = true;
      }
    }

    return status;
  }

  public void push(Event event)
  {
    eventStack.push(event);
  }

  public Event peek()
  {
    return eventStack.peek();
  }

  /**
   * Returns null on an empty stack instead of throwing.
   */
  public Event pop()
  {
    Event event = null;
    try
    {
      event = eventStack.pop();
    }
    catch(EmptyStackException ese)
    {
      //Assume an EMPTY_STACK and return null
    }
    return event;
  }

  /**
   * Searches from the bottom, oldest first, and removes the first event whose component ID
   * matches. An empty stack, or one with no matching event, returns null.
   */
  public Event pop(String componentID)
  {
    Event event = null;

    Enumeration eventStackElements = eventStack.elements();
    while(eventStackElements.hasMoreElements())
    {
      event = (Event)eventStackElements.nextElement();
      if(event.getComponentID().compareTo(componentID) == 0)
      {
        eventStack.remove(event);
        return event;
      }
    }

    return null;
  }

  public boolean isEmpty()
  {
    return eventStack.empty();
  }
}

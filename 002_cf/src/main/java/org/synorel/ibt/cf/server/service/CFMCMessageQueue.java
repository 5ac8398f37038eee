/*
 * A LinkedList used as a message queue, where offer wakes threads blocked in blockingPoll. Both
 * methods synchronize on the list itself, while the other add and poll overrides only delegate and
 * take no lock.
 */
package org.synorel.ibt.cf.server.service;

import java.util.Collection;
import java.util.LinkedList;

class CFMCMessageQueue<E> extends LinkedList<E>
{
	public boolean offer(E e)
	{
		synchronized(this)
		{
			boolean r = super.offer(e);
			notifyAll();
			return r;
		}
	}


	public E blockingPoll(long timeout)
		throws InterruptedException
	{
		long start = System.currentTimeMillis();
		// Each round polls under the lock and, if the queue is empty, waits at most 1000 ms, which
		// releases the lock so offer can add. With a 30000 ms timeout and no offers, that is about
		// 30 rounds before null is returned.
		while (System.currentTimeMillis() - start < timeout)
		{
			Object o = null;
			synchronized(this)
			{
				o = super.poll();
				if (o == null)
				{
					wait(1000);
					continue;
				}
			}
			return (E)o;
		}
		return null;
	}



	@Override
	public boolean add(E e)
	{
		return super.add(e);
	}



	@Override
	public void add(int index, E element)
	{
		super.add(index, element);
	}



	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		return super.addAll(c);
	}



	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		return super.addAll(index, c);
	}



	@Override
	public void addFirst(E o)
	{
		super.addFirst(o);
	}



	@Override
	public void addLast(E o)
	{
		super.addLast(o);
	}



	@Override
	public E peek()
	{
		return super.peek();
	}



	@Override
	public E poll()
	{
		return super.poll();
	}


}

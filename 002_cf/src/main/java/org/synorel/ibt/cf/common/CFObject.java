/*
 * Base class that reports each instance's construction and finalization to a static list of
 * listeners shared by all instances. Listeners receive the instance itself when no type string is
 * set, otherwise only the type string. Each add or remove replaces the array with a new copy
 * rather than editing it in place.
 */
package org.synorel.ibt.cf.common;

public class CFObject {

	private static CFObjectListener[] listeners = new CFObjectListener[0];
	private String type;

	/**
	 * The type is always null in this constructor, so listeners receive this object itself.
	 */
	public CFObject() {
		for (CFObjectListener listener : listeners) {
			if (listener != null) {
				if (type == null) {
					listener.notifyConstruction(this);
				} else {
					listener.notifyConstruction(type);
				}
			}
		}
	}
	
	public CFObject(String type) {
		this.type = type;
		for (CFObjectListener listener : listeners) {
			if (listener != null) {
				if (type == null) {
					listener.notifyConstruction(this);
				} else {
					listener.notifyConstruction(type);
				}
			}
		}
	}

	protected void finalize() throws Throwable {
		for (CFObjectListener listener : listeners) {
			if (listener != null) {
				if (type == null) {
					listener.notifyDestruction(this);
				} else {
					listener.notifyDestruction(type);
				}
			}
		}
		super.finalize();
	}
	
	public static interface CFObjectListener {
		void notifyConstruction(Object obj);
		void notifyDestruction(Object obj);
		void notifyConstruction(String type);
		void notifyDestruction(String type);
	}

	public static void addObjectListener(CFObjectListener listener) {
		CFObjectListener[] temp = new CFObjectListener[listeners.length + 1];
		System.arraycopy(listeners, 0, temp, 0, listeners.length);
		temp[listeners.length] = listener;
		listeners = temp;
	}

	/**
	 * Removes only the first entry equal to the argument, copying the elements before and after
	 * index i into an array one shorter.
	 */
	public static void removeObjectListener(CFObjectListener listener) {
		for (int i = 0; i < listeners.length; i++) {
			if (listener.equals(listeners[i])) {
				CFObjectListener[] temp = new CFObjectListener[listeners.length - 1];
				if (i > 0) {
					System.arraycopy(listeners, 0, temp, 0, i);
				}
				if (listeners.length > i + 1) {
					System.arraycopy(listeners, i + 1, temp, i, listeners.length - i - 1);
				}
				listeners = temp;
				break;
			}
		}
	}

}

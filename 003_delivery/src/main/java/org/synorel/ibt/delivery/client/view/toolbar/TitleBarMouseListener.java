/*
 * Lets a window be moved by dragging the component this listener is registered on. mousePressed
 * stores the press event, and mouseDragged reads it, so a press must come before any drag. With
 * keepOnScreen set, a move that would push the window past a screen edge is dropped instead of
 * clamped.
 */
package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TitleBarMouseListener implements MouseListener, MouseMotionListener {

	private Point lastLocation;
	private MouseEvent pressEvent;
	private Window window;
	private boolean keepOnScreen;

	public TitleBarMouseListener(Window window) {
		this(window, false);
	}

	public TitleBarMouseListener(Window window, boolean keepOnScreen) {
		this.window = window;
		this.keepOnScreen = keepOnScreen;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Passing lastLocation back in lets getLocation reuse the same Point on each drag.
		lastLocation = window.getLocation(lastLocation);
		// The offset keeps the pressed point under the cursor. Example: window at (100,50), press
		// at (10,5), drag at (30,5) gives x = 100 - 10 + 30 = 120, y = 50, a 20-pixel move right.
		int x = lastLocation.x - pressEvent.getX() + e.getX();
		int y = lastLocation.y - pressEvent.getY() + e.getY();
		// ignore moves that would put any part of the window off screen
		if (keepOnScreen) {
			if (y < 0 || x < 0) {
				return;
			}
			// Bounds come from the Toolkit's overall screen size, not from the window's own
			// display.
			if (y + window.getHeight() > window.getToolkit().getScreenSize().height) {
				return;
			}
			if (x + window.getWidth() > window.getToolkit().getScreenSize().width) {
				return;
			}
		}
		window.setLocation(x, y);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressEvent = e;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}

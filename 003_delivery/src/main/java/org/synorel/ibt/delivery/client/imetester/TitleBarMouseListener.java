/*
 * Lets the user move a window by dragging a component. mousePressed records the press, and each
 * drag moves the window by the pointer's offset from that press. For example, with the window at
 * (100,50), a press at (10,5) and a drag event at (30,8), the window moves to (120,53). The event
 * coordinates are relative to a component that moves with the window, so the press offset stays
 * valid across drags. mouseDragged relies on a press having been recorded first.
 */
package org.synorel.ibt.delivery.client.imetester;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TitleBarMouseListener implements MouseListener, MouseMotionListener{
    Point windowLocation;
    MouseEvent pressEvent;
    Window window;

    public TitleBarMouseListener(Window window) {
        this.window = window;
    }
    
    @Override
    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        pressEvent = event;
    }

    @Override
    public void mouseReleased(MouseEvent arg0) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        windowLocation = window.getLocation(windowLocation);
        int x = windowLocation.x - pressEvent.getX() + event.getX();
        int y = windowLocation.y - pressEvent.getY() + event.getY();
        window.setLocation(x,y);
    }

    @Override
    public void mouseMoved(MouseEvent arg0) {
    }

}

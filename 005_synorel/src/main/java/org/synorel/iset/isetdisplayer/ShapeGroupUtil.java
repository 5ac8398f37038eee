package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;

/**
 * Operations on a group of shapes held in a draw object list. Elements that are
 * {@link GeneralShapeDraw}s are measured, moved and painted as shapes; other draws in the list
 * are painted with their own draw method and otherwise ignored.
 */
final class ShapeGroupUtil {

	private ShapeGroupUtil() {
	}

	/** Smallest x and y of the shapes' relative top left corners; (0,0) for no shapes. */
	static Point getGroupTopLeft(List objects) {
		Point result = null;
		for (Object o : objects) {
			if (o instanceof GeneralShapeDraw) {
				Point p = ((GeneralShapeDraw) o).getRelativeTopLeft();
				if (p == null) {
					continue;
				}
				if (result == null) {
					result = new Point(p);
				} else {
					result.x = Math.min(result.x, p.x);
					result.y = Math.min(result.y, p.y);
				}
			}
		}
		return result == null ? new Point(0, 0) : result;
	}

	/** Largest x and y of the shapes' relative bottom right corners; (0,0) for no shapes. */
	static Point getGroupBottomRight(List objects) {
		Point result = null;
		for (Object o : objects) {
			if (o instanceof GeneralShapeDraw) {
				Point p = ((GeneralShapeDraw) o).getRelativeBottomRight();
				if (p == null) {
					continue;
				}
				if (result == null) {
					result = new Point(p);
				} else {
					result.x = Math.max(result.x, p.x);
					result.y = Math.max(result.y, p.y);
				}
			}
		}
		return result == null ? new Point(0, 0) : result;
	}

	/** Sets the origin of every shape to (x, y). */
	static void translateAll(List objects, int x, int y) {
		for (Object o : objects) {
			if (o instanceof GeneralShapeDraw) {
				((GeneralShapeDraw) o).translate(x, y);
			}
		}
	}

	/** Sets the origin of every shape to p; each shape gets its own copy of the point. */
	static void translateAll(List objects, Point p) {
		for (Object o : objects) {
			if (o instanceof GeneralShapeDraw) {
				((GeneralShapeDraw) o).translate(new Point(p));
			}
		}
	}

	/** Paints the group in list order. */
	static void drawAll(List objects, Graphics g) {
		for (Object o : objects) {
			if (o instanceof GeneralShapeDraw) {
				((GeneralShapeDraw) o).drawShape(g);
			} else if (o instanceof ItemDraw) {
				((ItemDraw) o).draw(g);
			}
		}
	}
}

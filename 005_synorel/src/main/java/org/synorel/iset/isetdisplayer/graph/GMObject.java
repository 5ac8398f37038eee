/*
 * Holds one drawn object: an ordered list of integer coordinates, plus a type code, label, scoring
 * label, color, icon number, read-only flag and status. The count field mirrors the list size.
 * push, pop, removeAt and clearAll change the list and count together, and getAt, setAt and
 * removeAt check indexes against count.
 */
package org.synorel.iset.isetdisplayer.graph;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMObject {

	/**
	 * getCoordinates hands out this live list, so changes made through it bypass count.
	 */
	private List<Coordinate> coordinates = new Vector<Coordinate>();

	private int count = 0;

	private int objType;

	private String label;

	private String scoringLabel;

	private Color color;

	private int icon;
	
	private boolean readOnly;

	private GMObjectStatus gmObjectStatus;

	/**
	 * setObjType accepts any int, not only these codes.
	 */
	public static final int INCOMPLETE_OBJECT = -1;

	public static final int POINT_OBJECT = 0;

	public static final int LINE_OBJECT = 1;

	public static final int CURVE_OBJECT = 2;

	public static final int POLYLINE_OBJECT = 3;

	public static final int POINTSET_OBJECT = 15;

	private static final Logger logger = LoggerFactory.getLogger(GMObject.class);

	GMObject(int objType, String label, String scoringLabel, Color color,
			int icon) {
		this.objType = objType;
		this.label = label;
		this.scoringLabel = scoringLabel;
		this.color = color;
		this.icon = icon;
		this.readOnly = false;
	}

	public int getLen() {
		return count;
	}

	public int getObjType() {
		return objType;
	}

	public String getLabel() {
		return label;
	}

	public String getScoringLabel() {
		return scoringLabel;
	}

	public Color getColor() {
		return color;
	}

	public int getIcon() {
		return icon;
	}

	/**
	 * Returns a copy, so changing it leaves the stored point alone; an index outside 0 to count-1
	 * throws.
	 */
	public Coordinate getAt(int idx) {
		if (idx < 0 || idx >= count) {
			throw new IndexOutOfBoundsException();
		}
		Coordinate coordinate = coordinates.get(idx);
		return new Coordinate(coordinate.getX(), coordinate.getY());
	}

	public List<Coordinate> getCoordinates() {
		return coordinates;
	}

	public void setObjType(int type) {
		objType = type;
	}

	public void setReadOnly(boolean isReadOnly) {
		readOnly = isReadOnly;
	}

	public int push(int x, int y) {
		Coordinate coordinate = new Coordinate(x, y);
		coordinates.add(coordinate);
		++count;
		return count;
	}

	/**
	 * Returns the new length, or -1 if the object is already empty.
	 */
	public int pop() {
		if (count < 1) {
			return -1;
		}
		coordinates.remove(--count);
		return count;
	}

	public int clearAll() {
		coordinates.removeAll(coordinates);
		count = 0;
		return 0;
	}

	/**
	 * Changes the stored point in place and returns count, or returns -1 for a bad index without
	 * changing anything.
	 */
	public int setAt(int idx, int x, int y) {
		if (idx >= 0 && idx < count) {
			Coordinate coordinate = coordinates.get(idx);
			coordinate.setX(x);
			coordinate.setY(y);
			return count;
		}
		return -1;
	}

	public int removeAt(int idx) {
		if (idx >= 0 && idx < count) {
			coordinates.remove(idx);
			--count;
			return count;
		}
		return -1;
	}

	/**
	 * The argument is ignored.
	 */
	public void print(int dummy) {
		int i;
		logger.info("iCount = " + count);
		for (i = 0; i < count; i++) {
			Coordinate coordinate = coordinates.get(i);
			String result = "i=" + i + ", x=" + coordinate.getX() + ", y=" + coordinate.getY();
			logger.info(result);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("iCount = " + count + "[");
		for (int i = 0; i < count; i++) {
			Coordinate coordinate = coordinates.get(i);
			sb.append("(" + coordinate.getX() + "," + coordinate.getY() + ") ");
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public Object clone() {

		// The copy gets its own Coordinate objects, but it starts with readOnly false and no
		// status, whatever this object holds.
		GMObject copy = new GMObject(objType, label, scoringLabel, color, icon);
		for (Coordinate coordinate : coordinates) {
			copy.push(coordinate.getX(), coordinate.getY());
		}
		return copy;
	}

	/**
	 * @return Returns the readOnly.
	 */

	public boolean isRead0nly() {
		// Reads the same readOnly field that setReadOnly and setRead0nly write.
		return readOnly;
	}

	/**
	 * @param readOnly The readOnly to set.
	 */
	public void setRead0nly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public GMObjectStatus getGmObjectStatus() {
		return gmObjectStatus;
	}

	public void setGmObjectStatus(GMObjectStatus gmObjectStatus) {
		this.gmObjectStatus = gmObjectStatus;
	}
}

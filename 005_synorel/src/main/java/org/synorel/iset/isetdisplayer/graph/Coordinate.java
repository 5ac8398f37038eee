package org.synorel.iset.isetdisplayer.graph;

/**
 * One integer point of a {@link GMObject}, in graph-component pixels.
 */
public class Coordinate {

	private int x;

	private int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Coordinate)) {
			return false;
		}
		Coordinate other = (Coordinate) o;
		return x == other.x && y == other.y;
	}

	public int hashCode() {
		return 31 * x + y;
	}

	public String toString() {
		return "(" + x + "," + y + ")";
	}
}

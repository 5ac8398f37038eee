package org.synorel.ibt.delivery.common.collector;

import java.io.Serializable;

import org.synorel.util.classutil.ConstantObject;

/**
 * Immutable outcome of a flush; build it only through create().
 */
public final class FlushResult implements Serializable{
	private static final long serialVersionUID = 1672157606232936298L;

	private final boolean _isFlushed;
	private final long _quietTime;
	private final ClogCause _clogCause;

	/**
	 * Fixed set of named clog reasons; the private constructor keeps the set closed.
	 */
	public static final class ClogCause extends ConstantObject{
		private static final long serialVersionUID = 834708919523608018L;

		private ClogCause(String name) {
			super(name);
		}

		/**
		 * Indicates that the content sent to the collector was packaged
		 * properly but before the last flush was sent the collector timed-out before
		 * the quiet time was reached.
		 */
		public static final ClogCause IN_QUIET_TIME = new ClogCause("inQuietTime"); 

		/**
		 * Indicates that there was an error communicating with the collector
		 */
		public static final ClogCause COMM_FAILURE = new ClogCause("commFailure"); 

		/**
		 * Indicates that the server side subsystem experienced an unrecoverable error
		 */
		public static final ClogCause SERVER_SIDE_FAILURE = new ClogCause("serverSideFailure"); 

		/**
		 * Indicates that the client side subsystem experienced an unrecoverable error
		 */
		public static final ClogCause CLIENT_SIDE_FAILURE = new ClogCause("clientSideFailure"); 

		/**
		 * Indicates that a LRC was unable to complete flushing data
		 */
		public static final ClogCause LRC_FAILURE = new ClogCause("lrcFailure"); 

		/**
		 * Indicates that a LRC is unavailable to flush data
		 */
		public static final ClogCause LRC_UNAVAILABLE = new ClogCause("lrcUnavailable");
	}

	/**
	 * Creates and populates a FlushResult object.
	 * 
	 * @param isFlushed True if the Local Rescue Cache (LRC) was quieted before clogging.  false otherwise.
	 * @param quietTime The number of seconds since the last activity was logged
	 * @param cause The cause if the LRC clogged.
	 */
	public static FlushResult create(boolean isFlushed, long quietTime, ClogCause cause){
		// Performs no validation: cause may be null, and quietTime is stored as given.
		return new FlushResult(isFlushed, quietTime, cause);
	}

	/**
	 * Do not instantiate, use the create method
	 */
	private FlushResult(boolean isFlushed, long quietTime, ClogCause cause) {
		_isFlushed = isFlushed;
		_quietTime = quietTime;
		_clogCause = cause;
	}

	public boolean isFlushed() {
		return _isFlushed;
	}

	public long getQuietTime() {
		return _quietTime;
	}

	public ClogCause getClogCause() {
		return _clogCause;
	}



	/**
	 * The result is also the basis of hashCode and equals, so a change here changes equality.
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("isFlushed: ").append(isFlushed());
		sb.append("; quietTime: ").append(getQuietTime());
		sb.append("; ClogCause: ").append(getClogCause());

		return sb.toString();
	}

	/**
	 * Derived from toString, so two results with equal flag, quiet time and cause text hash alike.
	 */
	@Override
	public int hashCode(){
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares hash codes only, so two different results whose strings collide would count as
		// equal.
		return (obj instanceof FlushResult) && (obj.hashCode() == hashCode());
	}

}

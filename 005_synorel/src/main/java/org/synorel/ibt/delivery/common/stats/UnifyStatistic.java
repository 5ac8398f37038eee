package org.synorel.ibt.delivery.common.stats;

import java.io.Serializable;
import java.util.Date;

/**
 * A named statistic of the server's health check, with the type of its value.
 */
public class UnifyStatistic implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Class<?> type;
	private final Object value;

	/**
	 * @param name  the name of the statistic
	 * @param type  one of String, Integer, Long, Double, Boolean and Date
	 * @param value the value, of that type
	 */
	public UnifyStatistic(String name, Class<?> type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public String getStringValue() {
		return (String) value;
	}

	public Integer getIntegerValue() {
		return (Integer) value;
	}

	public Long getLongValue() {
		return (Long) value;
	}

	public Double getDoubleValue() {
		return (Double) value;
	}

	public Boolean getBooleanValue() {
		return (Boolean) value;
	}

	public Date getDateValue() {
		return (Date) value;
	}

	/**
	 * @return the value alone, as text
	 */
	public String justValue() {
		return String.valueOf(value);
	}

	@Override
	public String toString() {
		return name + " = " + value;
	}
}

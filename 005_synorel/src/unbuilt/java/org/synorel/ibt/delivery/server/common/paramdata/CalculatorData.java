/*
 * Serializable settings for a calculator tool: which kind it is, where it sits on screen, and a
 * transfer flag.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class CalculatorData implements Serializable
{	
	
	/**
	 * Type codes run from 1 to 5 and position codes from 6 to 9, so the two sets never share a
	 * value.
	 */
	public static final int TYPE_CALC_SIMPLE  = 1;
	public static final int TYPE_CALC_SCIENT  = 2;
	public static final int TYPE_CALC_SCIRPN  = 3;
	public static final int TYPE_CALC_TRANSFER_EN  = 4;
	public static final int TYPE_CALC_NO_TRANSFER = 5;
	
	
	public static final int POSITION_BOTTOM_LEFT = 6; 
	
	
	public static final int POSITION_BOTTOM_RIGHT = 7; 

	
	public static final int POSITION_TOP_LEFT = 8; 

	
	public static final int POSITION_TOP_RIGHT = 9;

	
	
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = -8717679298720573717L;
	
	/**
	 * Both start at 0, which matches none of the TYPE_ or POSITION_ constants until a setter is
	 * called; isTransfer starts true.
	 */
	private int type;
	private int position;
	private boolean isTransfer = true;
	
	public CalculatorData()
	{
		
	}
	
	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
	}

	public int getPosition() 
	{
		return position;
	}

	public void setPosition(int position) 
	{
		this.position = position;
	}
	
	public boolean isTransfer() 
	{
		return isTransfer;
	}
	
	public void setTransfer(boolean isTransfer) 
	{
		this.isTransfer = isTransfer;
	}
}

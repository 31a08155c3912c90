/*
 * Plain X/Y coordinate pair used as a center point.
 */
package com.ixnonix.app.land;

public class PointCenterObj {
	public double X;
	public double Y;
	
	public PointCenterObj()
	{
		
	}
}

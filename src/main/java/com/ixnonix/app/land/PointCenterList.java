/*
 * Groups center points with the net ID, plant style, upload time and table they came from.
 */
package com.ixnonix.app.land;

import java.util.ArrayList;
import java.util.List;

public class PointCenterList {
	public String NetID;
	public int nPlantStyle;
	public String UploadTime;
	public String strUploadSickTable; 	
	public List<PointCenterObj> mListPointCenter;
	public  PointCenterList()
	{
		mListPointCenter = new ArrayList<PointCenterObj>();
	}
}

/*
 * Tests whether a point lies within a given reach of any center point held in mList, using plain
 * Euclidean distance.
 */
package com.ixnonix.app.land;

public class CalDistinceOpt {
	public double X,Y;//定义当前点的X,Y坐标
	public PointCenterList mList;
	
	public  CalDistinceOpt()
	{
		
	}
	
	public CalDistinceOpt(double x,double y)
	{
		this.X = x;
		this.Y = y;
	}
	//创建新的坐标点集合并保存到mList中
	public  PointCenterList GetLastUploadPosInfo(String strNetID,int nFlag,String strUploadTable)
	{
		/*
		 * strNetID 子网ID
		 * nFlag 植保作业类型 
		 * strUploadTable 最后一次上传的表
		 * */
		mList=new PointCenterList();
		
		return mList;
	}
	
	/*
	 * 判断点(X,Y)与mList中任一坐标点的距离是否小于 dX+dY
	 * */
	public  boolean IsInCircle(double X,double Y,double dX,double dY)
	{
		// mList must be set, for example by GetLastUploadPosInfo, before this is called.
		int nRecord = mList.mListPointCenter.size();
		for(int nIndex = 0; nIndex<nRecord;nIndex++)
		{
			double dValue = GetDistince(X,Y,mList.mListPointCenter.get(nIndex).X,mList.mListPointCenter.get(nIndex).Y);
			// Example: point (0,0) and center (3,4) give distance 5; with dX=2 and dY=2 the bound
			// is 4, so the result is false.
			if(dValue < dX+dY)
			{
				return true;
			}
		}
		return false;
	}
	
	public double GetDistince(double x1,double y1,double x2,double y2)
	{
		return Math.sqrt((x1-x2)*(x1-x2)+(y2-y1)*(y2-y1));
	}
	
}

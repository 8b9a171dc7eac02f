package jvc.web.action.utils;

public class ActionPoolManager {
	private static AsynActionPool asynPool	= null;
	
	public static AsynActionPool getActionPool(){		
		if (asynPool == null)
			asynPool = new AsynActionPool( );
		return asynPool;
	}
}

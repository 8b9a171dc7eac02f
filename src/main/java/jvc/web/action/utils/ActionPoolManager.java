/*
 * Creates the shared AsynActionPool on first use; synchronized so concurrent first callers get one
 * instance.
 */
package jvc.web.action.utils;

public class ActionPoolManager {
	private static AsynActionPool asynPool	= null;
	
	public static synchronized AsynActionPool getActionPool(){		
		if (asynPool == null)
			asynPool = new AsynActionPool( );
		return asynPool;
	}
}

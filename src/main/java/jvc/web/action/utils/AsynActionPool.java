/*
 * Queues asynchronous actions and runs them on a daemon thread that wakes every timeinterval
 * milliseconds, or at once when more than 50 are queued. add inserts at the head and batches
 * remove from the tail, so actions run in the order they were added. Each batch opens one MyDB,
 * passes it to every action in turn, then closes it, and isRunning keeps a second batch from
 * starting while one is in progress.
 */
package jvc.web.action.utils;

import java.util.LinkedList;
import java.util.List;

import jvc.util.AppUtils;
import jvc.util.db.MyDB;
import jvc.web.action.AsynBaseAction;

/**
 * 异步执行Action
 */
public class AsynActionPool extends Thread {
	private List<AsynBaseAction> ActionPool = new LinkedList<AsynBaseAction> ();
	private boolean isRunning = false;
	private boolean asynchronism = true;
	private int timeinterval = 10000;

	public AsynActionPool() {
		asynchronism = true;
	    if (asynchronism) {
	        // Read from property jvc.asys.timeinterval, default 10000 ms.
	        timeinterval = AppUtils.getPropertyInt("jvc.asys.timeinterval", 10000);
	    }
	 	setDaemon(true);
	 	start();
	}
	
	public boolean isAsynchronism() {
		return asynchronism;
	}
    public synchronized void synchronize( ) {
		if (isRunning)
			return;
    	if (asynchronism && ActionPool.size()>0 ) {
        		try {
    				batchExcuteActions(ActionPool.size());
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	}  
    }
    
	private synchronized void  batchExcuteActions(int actionCount) {
		if (actionCount==0)
			return ;
		if (isRunning)
			return ;
		isRunning = true;
 		MyDB mydb =new MyDB(false);
 		int ActionPoolSize = ActionPool.size();
 		try {
			// If an action throws, the loop ends and the actions not yet removed stay queued for
			// the next batch.
			for (int i=0;i<actionCount && ActionPoolSize>0 ;i++) {		 
				ActionPoolSize = ActionPoolSize-1;
				AsynBaseAction asynAction = ActionPool.remove(ActionPoolSize);
				asynAction.execute(mydb);
			}
		} catch (Exception e) {
			System.out.println(ActionPoolSize+"|"+ActionPool.size());
			e.printStackTrace();

		}
 
  		
		isRunning = false;
		mydb.close();
	}
	/**
	 * 往队列中添加一个Action
	 * @param asynAction
	 */
	public synchronized void add (AsynBaseAction asynAction ){
		ActionPool.add(0,asynAction);
		// synchronize runs the batch on the caller's thread while this lock is held, so add
		// returns only after the queue is drained.
		if (ActionPool.size()>50 )  //如果队列中元素超过50 则立即执行
			synchronize();
	}
	
	public void run(){
		while(true){
		 	if (asynchronism && ActionPool.size()>0 ) {
        		try {
    			  batchExcuteActions(ActionPool.size());  
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}  	 
	        try {
	    		sleep(timeinterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
	}
}

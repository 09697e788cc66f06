/*
 * Runs a multi-stage pipeline in which each stage is a fixed thread pool of cloned handlers linked
 * to the next stage by a queue. setFirstModeHandler must be called before any setModeHandler,
 * since each later stage reads the most recently added queue. start submits every handler and
 * blocks, polling stage by stage until each one finishes; finishing one stage marks the next
 * stage's handlers prevFinish. shutdown clears the queues and stops handlers and thread pools.
 */
package td.olap.computer.mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Logger;

import td.olap.computer.data.EmitItem;
import td.olap.computer.util.Util;

public class NewTopology {
	/**
	 * Queue 0 is the first stage's output; queue i+1 is the output of mode stage i, which reads
	 * queue i.
	 */
	public List<Queue<EmitItem>> messageQueueList;
	public FirstModeHandler[] firstModeHandlerGroup;
	public ExecutorService firstModeHandlerService;
	public List<ModeHandler[]> modeHandlerGroupList;
	public List<ExecutorService> modeHandlerServiceList;
	public boolean debug = false;
	/**
	 * Polling interval in milliseconds used by start.
	 */
	public long waitTime = 100;
	private Logger logger = Logger.getLogger("NewTopology");
	
	public NewTopology(){
		messageQueueList = new ArrayList<Queue<EmitItem>>();
		modeHandlerGroupList = new ArrayList<ModeHandler[]>();
		modeHandlerServiceList = new ArrayList<ExecutorService>();
	}
	public NewTopology setFirstModeHandler(FirstModeHandler readModeHandler,int handlerNum){
		
		// The queues are set on the template handler before it is cloned handlerNum times.
		Queue<EmitItem> sendMessageQueue = new LinkedBlockingDeque<EmitItem>();
		messageQueueList.add(sendMessageQueue);
		
		readModeHandler.setSendMessageQueue(sendMessageQueue);
		firstModeHandlerService =  Executors.newFixedThreadPool(handlerNum);
		firstModeHandlerGroup = new FirstModeHandler[handlerNum];
		for (int i=0;i<handlerNum;i++) {
			firstModeHandlerGroup[i] = readModeHandler.clone();
		}
		return this;
	}
	
	public NewTopology setModeHandler(ModeHandler handler,int handlerNum){
		// Throws if called before setFirstModeHandler, as the queue list is then empty.
		Queue<EmitItem> readMessageQueue =  messageQueueList.get(messageQueueList.size()-1);
		Queue<EmitItem> sendMessageQueue = new LinkedBlockingDeque<EmitItem>();
		messageQueueList.add(sendMessageQueue);
		
		handler.setReadMessageQueue(readMessageQueue);
		handler.setSendMessageQueue(sendMessageQueue);
		
		ExecutorService handlerService =  Executors.newFixedThreadPool(handlerNum);
		modeHandlerServiceList.add(handlerService);
		
		ModeHandler[] handlerGroup = new ModeHandler[handlerNum];
		for (int i=0;i<handlerNum;i++) {
			handlerGroup[i] = handler.clone();
		}

		modeHandlerGroupList.add(handlerGroup);
		return this;
	}
	
	
	public void prepare(){}
	
	public void start(){
		// Finish flags are reset before any handler is submitted, so a finish check cannot pass on
		// state left from an earlier run.
		long start = Util.getStart();
		for (int i = 0; i < firstModeHandlerGroup.length; i++) {
			if(firstModeHandlerGroup[i]!=null){
				firstModeHandlerGroup[i].setFinish(false);
			}else{
				logger.error("ReadModeHandler clone error.Index of "
						+ "["+i+"]");
			}
		}
		for (int i=0;i<modeHandlerGroupList.size();i++) {
			for (int j=0;j<modeHandlerGroupList.get(i).length;j++) {
				if(modeHandlerGroupList.get(i)[j]!=null){
					modeHandlerGroupList.get(i)[j].setFinish(false);
					modeHandlerGroupList.get(i)[j].setPrevFinish(false);
				}else{
					logger.error("ModeHandler clone error.Index of "
							+ "["+i+"]");
				}
			}
		}
		for (int i=0;i<firstModeHandlerGroup.length;i++) {
			if(firstModeHandlerGroup[i]!=null){
				firstModeHandlerService.submit(firstModeHandlerGroup[i]);
			}else{
				logger.error("ReadModeHandler clone error.Index of "
						+ "["+i+"]");
			}
		}
		for (int i=0;i<modeHandlerGroupList.size();i++) {
			for (int j=0;j<modeHandlerGroupList.get(i).length;j++) {
				if(modeHandlerGroupList.get(i)[j]!=null){
					modeHandlerServiceList.get(i).submit(modeHandlerGroupList.get(i)[j]);
				}else{
					logger.error("ModeHandler clone error.Index of "
							+ "["+i+"]");
				}
			}
		}
		
		// Stages are awaited in pipeline order. An interrupt restores the thread's interrupt flag
		// and returns without logging the running time.
		while(!this.firstModeHandlerFinish()){
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		for (int i=0;i<modeHandlerGroupList.size();i++) {
			while(!this.modeHandlerFinish(i)){
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		Util.useTime(start, "topology running");
	}
	
	/**
	 * Once every first-stage handler reports finished, the handlers of mode stage 0 are told that
	 * their input is complete.
	 */
	public boolean firstModeHandlerFinish(){
		for (int i=0;i<firstModeHandlerGroup.length;i++) {
			if(!firstModeHandlerGroup[i].isFinish()){
				if(debug)
					System.err.println("first handler group index ["+i+"] is not finish.");
				return false;
			}
		}
		if(modeHandlerGroupList.size()>0&&modeHandlerGroupList.get(0)!=null){
			for (int i=0;i<modeHandlerGroupList.get(0).length;i++) {
					modeHandlerGroupList.get(0)[i].setPrevFinish(true);
			}
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * Stage index counts as done only when its input queue is empty and every handler in it has
	 * finished; the next stage is then marked prevFinish. The last stage's output queue is not
	 * checked.
	 */
	public boolean modeHandlerFinish(int index){
		if(!messageQueueList.get(index).isEmpty())
			return false;
		for (int i=0;i<modeHandlerGroupList.get(index).length;i++) {
			if(!modeHandlerGroupList.get(index)[i].isFinish()){
				if(debug)
					System.err.println("handler group index ["+index+"]:["+i+"] is not finish and prevFinish:["+
							modeHandlerGroupList.get(index)[i].isPrevFinish()+"] and read message queue is empty:["+
							modeHandlerGroupList.get(index)[i].getReadMessageQueue().isEmpty()+"]");
				return false;
			}
		}
		if(  index < modeHandlerGroupList.size()-1 
				&& modeHandlerGroupList.get(index+1)!=null ){
			for (int i=0;i<modeHandlerGroupList.get(index+1).length;i++) {
				modeHandlerGroupList.get(index+1)[i].setPrevFinish(true);
			}
			return true;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Sums getNum over the first-stage handlers; it is 0 before setFirstModeHandler is called.
	 */
	public int getFirstProcessMessageNumber(){
		int num = 0;
		if(firstModeHandlerGroup!=null){
			for (FirstModeHandler fmh :firstModeHandlerGroup) {
				num += fmh.getNum();
			}
			return num;
		}
		return num;
	}
	
	public int getModeHandlerProcessMessageNumber(int index){
		int num = 0;
		if(modeHandlerGroupList.get(index)!=null){
			for (ModeHandler mh :modeHandlerGroupList.get(index)) {
				num += mh.getNum();
			}
			return num;
		}
		return num;
	}
	
	/**
	 * Queues are cleared first, then each handler and pool is stopped. ExecutorService.shutdown
	 * does not wait for running tasks to end.
	 */
	public void shutdown(){
		for (int i=0;i<messageQueueList.size();i++) {
			messageQueueList.get(i).clear();
		}
		for (int i=0;i<firstModeHandlerGroup.length;i++) {
			firstModeHandlerGroup[i].shutdown();
		}
		firstModeHandlerService.shutdown();
		for (int i=0;i<modeHandlerGroupList.size();i++)  {
			for (int j=0;j<modeHandlerGroupList.get(i).length;j++) {
				modeHandlerGroupList.get(i)[j].shutdown();
			}
		}
		for (int i=0;i<modeHandlerServiceList.size();i++) {
			modeHandlerServiceList.get(i).shutdown();
		}
	}

	public long getWaitTime() {
		return waitTime;
	}
	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}

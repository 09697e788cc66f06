package td.olap.computer.mode;

import java.util.Queue;

import org.apache.log4j.Logger;

import td.olap.computer.data.EmitItem;

/**
 * First stage of a NewTopology: each clone runs produce() once, which sends items with emit().
 * A clone shares the send queue and the subclass's fields (shallow copy), but has its own count
 * and flags.
 */
public abstract class FirstModeHandler implements Runnable, Cloneable {

	private static Logger logger = Logger.getLogger(FirstModeHandler.class);

	private Queue<EmitItem> sendMessageQueue;
	private volatile boolean finish = false;
	private volatile boolean shutdown = false;
	private volatile int num = 0;

	/** Produces this handler's items, sending each with emit(); may check isShutdown(). */
	public abstract void produce() throws Exception;

	protected void emit(EmitItem item) {
		sendMessageQueue.offer(item);
		num++;
	}

	public void run() {
		try {
			produce();
		} catch (Exception e) {
			logger.error("first mode handler failed", e);
		} finally {
			finish = true;
		}
	}

	@Override
	public FirstModeHandler clone() {
		try {
			FirstModeHandler h = (FirstModeHandler) super.clone();
			h.finish = false;
			h.shutdown = false;
			h.num = 0;
			return h;
		} catch (CloneNotSupportedException e) {
			logger.error("clone failed", e);
			return null;
		}
	}

	public void setSendMessageQueue(Queue<EmitItem> sendMessageQueue) {
		this.sendMessageQueue = sendMessageQueue;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public int getNum() {
		return num;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	public void shutdown() {
		shutdown = true;
	}

}

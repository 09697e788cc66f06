package td.olap.computer.mode;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import td.olap.computer.data.EmitItem;

/**
 * A later stage of a NewTopology: each clone takes items from the read queue and passes them to
 * handle(), which may send items on with emit(). A clone shares the queues and the subclass's
 * fields (shallow copy), but has its own count and flags.
 */
public abstract class ModeHandler implements Runnable, Cloneable {

	private static Logger logger = Logger.getLogger(ModeHandler.class);
	private static final long POLL_MILLIS = 10;

	private Queue<EmitItem> readMessageQueue;
	private Queue<EmitItem> sendMessageQueue;
	private volatile boolean finish = false;
	private volatile boolean prevFinish = false;
	private volatile boolean shutdown = false;
	private volatile int num = 0;

	public abstract void handle(EmitItem item) throws Exception;

	protected void emit(EmitItem item) {
		sendMessageQueue.offer(item);
	}

	public void run() {
		try {
			while (!shutdown) {
				EmitItem item = poll();
				if (item != null) {
					try {
						handle(item);
					} catch (Exception e) {
						logger.error("mode handler failed on an item", e);
					}
					num++;
				} else if (prevFinish && readMessageQueue.isEmpty()) {
					// prevFinish is read first: once it is set, nothing more enters the read queue.
					break;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			finish = true;
		}
	}

	private EmitItem poll() throws InterruptedException {
		if (readMessageQueue instanceof BlockingQueue) {
			return ((BlockingQueue<EmitItem>) readMessageQueue).poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
		}
		EmitItem item = readMessageQueue.poll();
		if (item == null) {
			Thread.sleep(POLL_MILLIS);
		}
		return item;
	}

	@Override
	public ModeHandler clone() {
		try {
			ModeHandler h = (ModeHandler) super.clone();
			h.finish = false;
			h.prevFinish = false;
			h.shutdown = false;
			h.num = 0;
			return h;
		} catch (CloneNotSupportedException e) {
			logger.error("clone failed", e);
			return null;
		}
	}

	public Queue<EmitItem> getReadMessageQueue() {
		return readMessageQueue;
	}

	public void setReadMessageQueue(Queue<EmitItem> readMessageQueue) {
		this.readMessageQueue = readMessageQueue;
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

	public boolean isPrevFinish() {
		return prevFinish;
	}

	public void setPrevFinish(boolean prevFinish) {
		this.prevFinish = prevFinish;
	}

	public int getNum() {
		return num;
	}

	public void shutdown() {
		shutdown = true;
	}

}

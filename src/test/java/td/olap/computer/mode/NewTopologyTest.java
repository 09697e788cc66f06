/*
 * Drives the NewTopology pipeline. A FirstModeHandler produces items, and each ModeHandler stage
 * reads from a queue and emits into the next. Numbers emits 1..|n| and then fails when n is
 * negative. Doubler doubles each value and fails on negatives, and Collect gathers values in a
 * concurrent queue. The second test wires one producer and one stage by hand to see how failures
 * and shutdown end a handler.
 */
package td.olap.computer.mode;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import td.olap.computer.data.EmitItem;

public class NewTopologyTest {

	static class Numbers extends FirstModeHandler {
		/**
		 * Number of items to emit; a negative value makes produce throw after emitting |n| items.
		 */
		int n;

		Numbers(int n) {
			this.n = n;
		}

		public void produce() throws Exception {
			for (int i = 1; i <= Math.abs(n); i++)
				emit(new EmitItem(i));
			if (n < 0)
				throw new Exception("produce failed");
		}
	}

	static class Doubler extends ModeHandler {
		public void handle(EmitItem item) throws Exception {
			int v = (Integer) item.getValue();
			if (v < 0)
				throw new Exception("negative");
			emit(new EmitItem(v * 2));
		}
	}

	static class Collect extends ModeHandler {
		/**
		 * A concurrent queue, because this stage runs on two threads.
		 */
		Queue<Integer> got = new ConcurrentLinkedQueue<Integer>();

		public void handle(EmitItem item) {
			got.add((Integer) item.getValue());
		}
	}

	@Test(timeout = 30000)
	public void twoStagePipelineProcessesEveryItemAndShutsDown() throws Exception {
		Collect collect = new Collect();
		// Two producer threads each emit 1..50, so 100 items pass every stage and Collect receives
		// each doubled value twice.
		NewTopology t = new NewTopology().setFirstModeHandler(new Numbers(50), 2)
				.setModeHandler(new Doubler(), 2).setModeHandler(collect, 2);
		t.setWaitTime(10);
		// The counts are read right after start, so the test expects start to return only once
		// every stage has drained.
		t.start();
		assertEquals(100, t.getFirstProcessMessageNumber());
		assertEquals(100, t.getModeHandlerProcessMessageNumber(0));
		assertEquals(100, t.getModeHandlerProcessMessageNumber(1));
		List<Integer> want = new ArrayList<Integer>();
		for (int i = 1; i <= 50; i++)
			Collections.addAll(want, 2 * i, 2 * i);
		List<Integer> got = new ArrayList<Integer>(collect.got);
		Collections.sort(got);
		assertEquals(want, got);
		t.shutdown();
		// The executor fields are reached directly, since the test shares the package.
		assertTrue(t.firstModeHandlerService.awaitTermination(5, TimeUnit.SECONDS));
		for (ExecutorService es : t.modeHandlerServiceList)
			assertTrue(es.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void failuresFinishHandlersAndShutdownStopsAWaitingStage() throws Exception {
		Numbers first = new Numbers(-3);
		Queue<EmitItem> q = new ConcurrentLinkedQueue<EmitItem>();
		first.setSendMessageQueue(q);
		// run is called on this thread; the exception after three emits still leaves the handler
		// finished with a count of 3.
		first.run();
		assertTrue(first.isFinish());
		assertEquals(3, first.getNum());
		// Three items from first plus this negative one: Doubler counts all four, although the
		// last throws.
		q.add(new EmitItem(-1));
		Doubler d = new Doubler();
		d.setReadMessageQueue(q);
		d.setSendMessageQueue(new ConcurrentLinkedQueue<EmitItem>());
		Thread th = new Thread(d);
		th.start();
		Thread.sleep(200);
		assertEquals(4, d.getNum());
		// After the failing item the handler keeps waiting for input and finishes only once
		// shutdown is called.
		assertFalse(d.isFinish());
		d.shutdown();
		// A timed join makes a stuck handler fail the assertion below instead of hanging the test.
		th.join(5000);
		assertTrue(d.isFinish());
	}
}

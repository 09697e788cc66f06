/*
 * Checks the in-memory bitmap layer. The fork-join AND and OR tasks must give the same bits as
 * folding the operands one by one. A tagged bitmap must survive the byte-array round trip through
 * BitmapHandler. The and, or and andNot methods must leave both operands unchanged. Every bitmap
 * here is built by bm, so each case runs on the Concise implementation.
 */
package td.olap.bitmap;

import static org.junit.Assert.*;

import com.bratarel.bitmap.Bitmap;
import com.bratarel.bitmap.impl.ConciseBitmapImpl;

import java.util.Random;

import jsr166y.ForkJoinPool;

import org.junit.Test;

import td.olap.bitmap.common.BitmapHandler;
import td.olap.bitmap.task.parallel.AndTask;
import td.olap.bitmap.task.parallel.OrTask;

public class BitmapOpsTest {

	/**
	 * Sets each given position on a new Concise bitmap; called with no arguments it yields an
	 * empty bitmap, which the serialization test uses to check an empty round trip.
	 */
	private static Bitmap bm(int... bits) {
		Bitmap b = new ConciseBitmapImpl();
		for (int i : bits)
			b.set(i);
		return b;
	}

	@Test
	public void parallelAndOrMatchSequential() {
		// A fixed seed gives the same random bits on every run.
		Random r = new Random(3);
		Bitmap[] bms = new Bitmap[7];
		for (int i = 0; i < bms.length; i++) {
			// Every bitmap holds 1 and 100000, so the AND of all seven keeps at least those two
			// bits, which the last assertion relies on; the random bits all fall below 20000.
			bms[i] = bm(1, 100000);
			for (int j = 0; j < 3000; j++)
				bms[i].set(r.nextInt(20000));
		}
		// Sequential reference; since and/or return new bitmaps, the fold leaves bms intact for
		// the parallel tasks below.
		Bitmap and = bms[0], or = bms[0];
		for (int i = 1; i < bms.length; i++) {
			and = and.and(bms[i]);
			or = or.or(bms[i]);
		}
		ForkJoinPool pool = new ForkJoinPool();
		assertArrayEquals(and.toArray(), pool.invoke(new AndTask(bms)).toArray());
		assertArrayEquals(or.toArray(), pool.invoke(new OrTask(bms)).toArray());
		// Guards against the comparisons above passing on empty or near-empty results.
		assertTrue(and.cardinary() >= 2 && or.cardinary() > 3000);
	}

	@Test
	public void serializationKeepsBitsAndTags() {
		Bitmap b = bm(0, 3, 70000);
		b.setTag("city", "t3");
		Bitmap back = BitmapHandler.byteArrayToBitmap(BitmapHandler.bitmapToByteArray(b));
		assertArrayEquals(new int[] { 0, 3, 70000 }, back.toArray());
		assertEquals("t3", back.getTag("city"));
		assertEquals(b.getTags(), back.getTags());
		// An empty bitmap round-trips to cardinality 0; null maps to null in both directions.
		assertEquals(0, BitmapHandler.byteArrayToBitmap(BitmapHandler.bitmapToByteArray(bm())).cardinary());
		assertNull(BitmapHandler.bitmapToByteArray(null));
		assertNull(BitmapHandler.byteArrayToBitmap(null));
	}

	@Test
	public void setOpsReturnNewBitmapsAndKeepOperands() {
		Bitmap a = bm(0, 2, 5), b = bm(2, 9);
		assertTrue(a.supportIndexZero());
		// set reports true only when the bit was not yet set, so a second set of 4 gives false.
		assertTrue(b.set(4));
		assertFalse(b.set(4));
		assertArrayEquals(new int[] { 2 }, a.and(b).toArray());
		assertArrayEquals(new int[] { 0, 2, 4, 5, 9 }, a.or(b).toArray());
		assertArrayEquals(new int[] { 0, 5 }, a.andNot(b).toArray());
		assertArrayEquals(new int[] { 0, 2, 5 }, a.toArray());
		assertArrayEquals(new int[] { 2, 4, 9 }, b.toArray());
		assertEquals(3, a.cardinary());
	}
}

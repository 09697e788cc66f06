/*
 * Turns a Bitmap into bytes and back with Java object serialization; both directions must use the
 * same Bitmap class to match.
 */
package td.olap.bitmap.common;

import com.bratarel.bitmap.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Bitmap to bytes and back through Java object streams; null gives null, IO errors come out as
 * RuntimeException.
 */
public class BitmapHandler {

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the stream at the end of the try flushes its buffered bytes into bos, so
		// toByteArray below sees the whole object.
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(bitmap);
		} catch (IOException e) {
			throw new RuntimeException("fail to serialize bitmap", e);
		}
		return bos.toByteArray();
	}

	public static Bitmap byteArrayToBitmap(byte[] bytes) {
		if (bytes == null)
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (Bitmap) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("fail to deserialize bitmap", e);
		}
	}
}

/*
 * Wraps a byte array as one object, holding the given array by reference.
 */
package unnamed;

public final class DataBlob {

	public byte[] data = null;

	public DataBlob(byte[] data) {
		this.data = data;
	}

}

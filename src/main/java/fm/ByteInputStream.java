/*
 * Works as a cursor over one array. Both reads advance position from zero, so fields come back in
 * written order. The array is held, not copied.
 */
package fm;

/**
 * Reads in order from a byte array.
 */
public class ByteInputStream
{
  private byte[] data;
  private int position;
  
  public ByteInputStream(byte[] data)
  {
    this.data = data;
  }
  
  public int read()
  {
    // The next byte as 0 to 255, or -1 at the end, which read8 and readOpaque8 pass on.
    if (position >= data.length) {
      return -1;
    }
    return data[position++] & 0xFF;
  }
  
  public int read(byte[] buffer, int offset, int count)
  {
    // Returns 0, not -1, when nothing is left, because NetworkBuffer.read(length, stream) shrinks
    // its result to this count.
    int copied = Math.min(count, data.length - position);
    BitAssistant.copy(data, position, buffer, offset, copied);
    position += copied;
    return copied;
  }
}

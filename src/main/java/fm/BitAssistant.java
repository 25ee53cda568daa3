/*
 * Every conversion goes through one decoder and one encoder that loop over a byte count. The
 * public methods differ only in width and in whether the result is narrowed to int.
 */
package fm;

/**
 * Static helpers for big-endian (network order) integers in byte arrays, and for copying ranges of
 * byte arrays.
 */
public class BitAssistant
{
  // Decodes count bytes at offset, most significant first, as a non-negative value for counts
  // below 8. A range past the end of data throws.
  private static long fromBytesNetwork(byte[] data, int offset, int count)
  {
    long result = 0;
    for (int i = 0; i < count; i++) {
      // Shift in the next byte; the 0xFF mask stops a negative byte from sign-extending over the
      // bits already gathered, so 12 34 becomes 0x12 and then 0x1234.
      result = (result << 8) | (data[offset + i] & 0xFF);
    }
    return result;
  }
  
  // Encodes the low count bytes of value, most significant first.
  private static byte[] toBytesNetwork(long value, int count)
  {
    byte[] result = new byte[count];
    for (int i = count - 1; i >= 0; i--) {
      // The cast keeps only the low 8 bits: for 0x12345 with count 2, this stores 45 and then 23,
      // and the 1 above them is dropped.
      result[i] = (byte)value;
      value >>= 8;
    }
    return result;
  }
  
  public static int toIntegerNetwork(byte[] data, int offset)
  {
    // The 4-byte value is unsigned, so the cast makes FF FF FF FF come out as -1.
    return (int)fromBytesNetwork(data, offset, 4);
  }
  
  public static long toLongNetwork(byte[] data, int offset)
  {
    return fromBytesNetwork(data, offset, 8);
  }
  
  public static int toIntegerFromShortNetwork(byte[] data, int offset)
  {
    // 0 to 65535, so FF FF decodes the same here as in the padded collection and stream forms.
    return (int)fromBytesNetwork(data, offset, 2);
  }
  
  public static long toLongFromIntegerNetwork(byte[] data, int offset)
  {
    // 0 to 4294967295: the 4 bytes are not sign-extended.
    return fromBytesNetwork(data, offset, 4);
  }
  
  public static byte[] getShortBytesFromIntegerNetwork(int value)
  {
    return toBytesNetwork(value, 2);
  }
  
  public static byte[] getIntegerBytesNetwork(int value)
  {
    return toBytesNetwork(value, 4);
  }
  
  public static byte[] getIntegerBytesFromLongNetwork(long value)
  {
    return toBytesNetwork(value, 4);
  }
  
  public static byte[] getLongBytesNetwork(long value)
  {
    return toBytesNetwork(value, 8);
  }
  
  public static byte[] subArray(byte[] array, int offset, int count)
  {
    // A range past the end throws rather than being padded with zeros.
    byte[] result = new byte[count];
    copy(array, offset, result, 0, count);
    return result;
  }
  
  public static byte[] subArray(byte[] array, int offset)
  {
    // An offset equal to the length gives an empty array.
    return subArray(array, offset, array.length - offset);
  }
  
  public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset,
    int count)
  {
    // System.arraycopy throws IndexOutOfBoundsException if either range runs past its array.
    System.arraycopy(source, sourceOffset, target, targetOffset, count);
  }
}

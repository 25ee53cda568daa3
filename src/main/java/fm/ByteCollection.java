/*
 * Appends an array's bytes one element at a time, and copies count of them out from offset,
 * unboxing each into a new array.
 */
package fm;

import java.util.ArrayList;

/**
 * A growable list of bytes. A position past the end throws.
 */
public class ByteCollection extends ArrayList<Byte>
{
  public byte[] getRange(int offset, int count)
  {
    byte[] result = new byte[count];
    for (int i = 0; i < count; i++) {
      result[i] = get(offset + i);
    }
    return result;
  }
  
  public void addRange(byte[] values)
  {
    for (byte value : values) {
      add(value);
    }
  }
}

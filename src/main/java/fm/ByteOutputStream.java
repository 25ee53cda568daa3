/*
 * NetworkBuffer writes into memory here, and toByteArray returns a copy, so writes made later do
 * not show in an array already taken.
 */
package fm;

import java.io.ByteArrayOutputStream;

/**
 * Collects what is written; toByteArray() takes the bytes out.
 */
public class ByteOutputStream extends ByteArrayOutputStream
{
  // Declares no checked exception: writing to memory cannot fail, and NetworkBuffer's callers
  // declare none.
  @Override
  public void write(byte[] value)
  {
    write(value, 0, value.length);
  }
}

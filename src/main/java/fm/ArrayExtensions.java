/*
 * Returns a byte array's length; a null array throws NullPointerException.
 */
package fm;

public class ArrayExtensions
{
  public static int getLength(byte[] array)
  {
    return array.length;
  }
}

/*
 * Stores any int unchecked; callers reset it with setValue before reading a buffer from its start.
 */
package fm;

/**
 * A mutable int, through which the array and collection forms of NetworkBuffer report the offset
 * just past the field they handled.
 */
public class IntegerHolder
{
  private int value;
  
  public IntegerHolder(int value)
  {
    this.value = value;
  }
  
  public int getValue()
  {
    return value;
  }
  
  public void setValue(int value)
  {
    this.value = value;
  }
}

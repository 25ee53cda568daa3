/*
 * Encodes five fields in each of NetworkBuffer's three forms: an 8-, 16-, 32- and 64-bit integer,
 * then an opaque string with an 8-bit length prefix. It then decodes them back into one printed
 * line per form. The array form takes an explicit offset and reports the next one through a shared
 * IntegerHolder. The collection form appends on write but reads at offsets through that same
 * holder. The stream form keeps its own position, so it needs no holder.
 */
import fm.ByteCollection;
import fm.ByteInputStream;
import fm.ByteOutputStream;
import fm.IntegerHolder;
import fm.NetworkBuffer;

/**
 * Writes integers of 1, 2, 4 and 8 bytes and one opaque string to a byte array, a ByteCollection
 * and a stream, then reads them back and prints them.
 */
public class Example
{
  public static void main(String[] args)
    throws Exception
  {
    // Five bytes, so the 8-bit prefix written before them counts 5.
    byte[] text = "hello".getBytes("UTF-8");
    
    // The holder carries the offset just past each field, so the fields chain.
    byte[] data = new byte[32];
    IntegerHolder offset = new IntegerHolder(0);
    // The offset runs 0, 1, 3, 7, 15 and then 21 after the 1-byte prefix and 5-byte body, which
    // fits in the 32-byte array.
    NetworkBuffer.write8(200, data, offset.getValue(), offset);
    NetworkBuffer.write16(65000, data, offset.getValue(), offset);
    NetworkBuffer.write32(4000000000L, data, offset.getValue(), offset);
    NetworkBuffer.write64(-2, data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque8(text, data, offset.getValue(), offset);
    // Reading must restart at 0; left at 21, the reads would decode the unused zero bytes at the
    // end of the array.
    offset.setValue(0);
    // Java evaluates the operands of + left to right, so the reads run in field order and each one
    // starts where the previous one left the holder.
    System.out.println("array:      " + NetworkBuffer.read8(data, offset.getValue(), offset) + " "
      + NetworkBuffer.read16(data, offset.getValue(), offset) + " "
      + NetworkBuffer.read32(data, offset.getValue(), offset) + " "
      + NetworkBuffer.read64(data, offset.getValue(), offset) + " "
      + new String(NetworkBuffer.readOpaque8(data, offset.getValue(), offset), "UTF-8"));
    
    ByteCollection buffer = new ByteCollection();
    NetworkBuffer.write8(200, buffer);
    NetworkBuffer.write16(65000, buffer);
    NetworkBuffer.write32(4000000000L, buffer);
    NetworkBuffer.write64(-2, buffer);
    NetworkBuffer.writeOpaque8(text, buffer);
    // The collection writes only appended and never touched the holder, so it still holds 21 from
    // the array reads.
    offset.setValue(0);
    System.out.println("collection: " + NetworkBuffer.read8(buffer, offset.getValue(), offset) + " "
      + NetworkBuffer.read16(buffer, offset.getValue(), offset) + " "
      + NetworkBuffer.read32(buffer, offset.getValue(), offset) + " "
      + NetworkBuffer.read64(buffer, offset.getValue(), offset) + " "
      + new String(NetworkBuffer.readOpaque8(buffer, offset.getValue(), offset), "UTF-8"));
    
    ByteOutputStream output = new ByteOutputStream();
    NetworkBuffer.write8(200, output);
    NetworkBuffer.write16(65000, output);
    NetworkBuffer.write32(4000000000L, output);
    NetworkBuffer.write64(-2, output);
    NetworkBuffer.writeOpaque8(text, output);
    // The stream reads consume bytes in the order written, so no offset is passed.
    ByteInputStream input = new ByteInputStream(output.toByteArray());
    System.out.println("stream:     " + NetworkBuffer.read8(input) + " "
      + NetworkBuffer.read16(input) + " "
      + NetworkBuffer.read32(input) + " "
      + NetworkBuffer.read64(input) + " "
      + new String(NetworkBuffer.readOpaque8(input), "UTF-8"));
  }
}

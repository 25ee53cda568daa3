/*
 * Round-trips every integer width from 8 to 64 bits, and every opaque length prefix, through
 * NetworkBuffer's three forms: an array with an IntegerHolder, a ByteCollection that is appended
 * to and read at offsets, and a stream pair. Expected bytes come from hex strings through bytes(),
 * so most assertions compare whole buffers. Further tests pin unsigned decoding below 64 bits, the
 * dropping of bits too wide for a field, end-of-stream results, and stream reads longer than the
 * data.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;

public class NetworkBufferTest
{
  // Integers of 1 to 8 bytes, top bit clear, in the network order each form must write.
  private static final String INTEGERS = "12" + "1234" + "123456" + "12345678" + "123456789A"
    + "123456789ABC" + "123456789ABCDE" + "123456789ABCDEF0";
  
  // One-byte bodies A2 to A8 behind prefixes of 2 to 8 bytes, written after the 8-bit one.
  private static final String OPAQUES_AFTER_8 = "0001A2" + "000001A3" + "00000001A4"
    + "0000000001A5" + "000000000001A6" + "00000000000001A7" + "0000000000000001A8";
  
  /**
   * Takes two hex digits per byte; parseInt gives 0 to 255, and the cast turns 80 to FF into
   * negative bytes, so FF becomes -1.
   */
  private static byte[] bytes(String hex)
  {
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return result;
  }
  
  @Test
  public void integersInAByteArrayChainThroughOneHolder()
  {
    // 2 zero bytes before and 2 after the 36 written bytes show that nothing lands outside the
    // fields.
    byte[] data = new byte[40];
    IntegerHolder offset = new IntegerHolder(0);
    // The explicit offset 2, not the holder's 0, places the first field, and the holder then
    // reports 3.
    NetworkBuffer.write8(0x12, data, 2, offset);
    NetworkBuffer.write16(0x1234, data, offset.getValue(), offset);
    NetworkBuffer.write24(0x123456, data, offset.getValue(), offset);
    NetworkBuffer.write32(0x12345678L, data, offset.getValue(), offset);
    NetworkBuffer.write40(0x123456789AL, data, offset.getValue(), offset);
    NetworkBuffer.write48(0x123456789ABCL, data, offset.getValue(), offset);
    NetworkBuffer.write56(0x123456789ABCDEL, data, offset.getValue(), offset);
    NetworkBuffer.write64(0x123456789ABCDEF0L, data, offset.getValue(), offset);
    // 2 + 36 = 38.
    assertEquals(38, offset.getValue());
    assertArrayEquals(bytes("0000" + INTEGERS + "0000"), data);
    
    // The explicit 2 restarts the chain, although the holder still holds 38.
    assertEquals(0x12, NetworkBuffer.read8(data, 2, offset));
    assertEquals(0x1234, NetworkBuffer.read16(data, offset.getValue(), offset));
    assertEquals(0x123456, NetworkBuffer.read24(data, offset.getValue(), offset));
    assertEquals(0x12345678L, NetworkBuffer.read32(data, offset.getValue(), offset));
    assertEquals(0x123456789AL, NetworkBuffer.read40(data, offset.getValue(), offset));
    assertEquals(0x123456789ABCL, NetworkBuffer.read48(data, offset.getValue(), offset));
    assertEquals(0x123456789ABCDEL, NetworkBuffer.read56(data, offset.getValue(), offset));
    assertEquals(0x123456789ABCDEF0L, NetworkBuffer.read64(data, offset.getValue(), offset));
    // The reads consume exactly as many bytes as the writes produced.
    assertEquals(38, offset.getValue());
  }
  
  @Test
  public void integersAppendedToACollectionReadBackAtOffsets()
  {
    ByteCollection buffer = new ByteCollection();
    NetworkBuffer.write8(0x12, buffer);
    NetworkBuffer.write16(0x1234, buffer);
    NetworkBuffer.write24(0x123456, buffer);
    NetworkBuffer.write32(0x12345678L, buffer);
    NetworkBuffer.write40(0x123456789AL, buffer);
    NetworkBuffer.write48(0x123456789ABCL, buffer);
    NetworkBuffer.write56(0x123456789ABCDEL, buffer);
    NetworkBuffer.write64(0x123456789ABCDEF0L, buffer);
    // read(length, collection, offset) copies the range out; buffer.size() is 36 here.
    assertArrayEquals(bytes(INTEGERS), NetworkBuffer.read(buffer.size(), buffer, 0));
    
    IntegerHolder offset = new IntegerHolder(0);
    // The holder only tracks the reads, because the collection writes took none.
    assertEquals(0x12, NetworkBuffer.read8(buffer, 0, offset));
    assertEquals(0x1234, NetworkBuffer.read16(buffer, offset.getValue(), offset));
    assertEquals(0x123456, NetworkBuffer.read24(buffer, offset.getValue(), offset));
    assertEquals(0x12345678L, NetworkBuffer.read32(buffer, offset.getValue(), offset));
    assertEquals(0x123456789AL, NetworkBuffer.read40(buffer, offset.getValue(), offset));
    assertEquals(0x123456789ABCL, NetworkBuffer.read48(buffer, offset.getValue(), offset));
    assertEquals(0x123456789ABCDEL, NetworkBuffer.read56(buffer, offset.getValue(), offset));
    assertEquals(0x123456789ABCDEF0L, NetworkBuffer.read64(buffer, offset.getValue(), offset));
    // 36, not 38, because this reading began at 0.
    assertEquals(36, offset.getValue());
  }
  
  @Test
  public void integersWrittenToAStreamReadBackInOrder()
    throws Exception
  {
    ByteOutputStream output = new ByteOutputStream();
    NetworkBuffer.write8(0x12, output);
    NetworkBuffer.write16(0x1234, output);
    NetworkBuffer.write24(0x123456, output);
    NetworkBuffer.write32(0x12345678L, output);
    NetworkBuffer.write40(0x123456789AL, output);
    NetworkBuffer.write48(0x123456789ABCL, output);
    NetworkBuffer.write56(0x123456789ABCDEL, output);
    NetworkBuffer.write64(0x123456789ABCDEF0L, output);
    assertArrayEquals(bytes(INTEGERS), output.toByteArray());
    
    ByteInputStream input = new ByteInputStream(output.toByteArray());
    assertEquals(0x12, NetworkBuffer.read8(input));
    assertEquals(0x1234, NetworkBuffer.read16(input));
    assertEquals(0x123456, NetworkBuffer.read24(input));
    assertEquals(0x12345678L, NetworkBuffer.read32(input));
    assertEquals(0x123456789AL, NetworkBuffer.read40(input));
    assertEquals(0x123456789ABCL, NetworkBuffer.read48(input));
    assertEquals(0x123456789ABCDEL, NetworkBuffer.read56(input));
    assertEquals(0x123456789ABCDEF0L, NetworkBuffer.read64(input));
    // After 36 bytes the stream is empty; read8 then gives -1 rather than throwing.
    assertEquals(-1, NetworkBuffer.read8(input));
  }
  
  @Test
  public void rawFieldsInEachForm()
  {
    byte[] value = bytes("0A0B0C");
    byte[] data = new byte[6];
    IntegerHolder offset = new IntegerHolder(0);
    // Writing 3 bytes at offset 2 leaves the holder at 5 and byte 5 untouched.
    NetworkBuffer.write(value, data, 2, offset);
    assertEquals(5, offset.getValue());
    assertArrayEquals(bytes("00000A0B0C00"), data);
    // Reading from the same offset moves the holder to the same 5 again.
    assertArrayEquals(value, NetworkBuffer.read(3, data, 2, offset));
    assertEquals(5, offset.getValue());
    
    ByteCollection buffer = new ByteCollection();
    NetworkBuffer.write(bytes("01"), buffer);
    NetworkBuffer.write(value, buffer);
    // Offset 1 skips the leading 01, and the holder ends at 1 + 3 = 4.
    assertArrayEquals(value, NetworkBuffer.read(3, buffer, 1, offset));
    assertEquals(4, offset.getValue());
    
    ByteOutputStream output = new ByteOutputStream();
    NetworkBuffer.write(value, output);
    NetworkBuffer.write(value, output);
    ByteInputStream input = new ByteInputStream(output.toByteArray());
    // The stream holds 0A0B0C twice; the second read crosses the boundary between the two writes
    // and takes 0C0A0B0C.
    assertArrayEquals(bytes("0A0B"), NetworkBuffer.read(2, input));
    assertArrayEquals(bytes("0C0A0B0C"), NetworkBuffer.read(4, input));
  }
  
  @Test
  public void opaqueStringsInAByteArrayChainThroughOneHolder()
  {
    // Exactly 44 bytes, so every prefix width must write only its own width.
    byte[] data = new byte[44];
    IntegerHolder offset = new IntegerHolder(0);
    NetworkBuffer.writeOpaque8(bytes("A1"), data, 0, offset);
    NetworkBuffer.writeOpaque16(bytes("A2"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque24(bytes("A3"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque32(bytes("A4"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque40(bytes("A5"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque48(bytes("A6"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque56(bytes("A7"), data, offset.getValue(), offset);
    NetworkBuffer.writeOpaque64(bytes("A8"), data, offset.getValue(), offset);
    assertEquals(44, offset.getValue());
    assertArrayEquals(bytes("01A1" + OPAQUES_AFTER_8), data);
    
    assertArrayEquals(bytes("A1"), NetworkBuffer.readOpaque8(data, 0, offset));
    assertArrayEquals(bytes("A2"), NetworkBuffer.readOpaque16(data, offset.getValue(), offset));
    assertArrayEquals(bytes("A3"), NetworkBuffer.readOpaque24(data, offset.getValue(), offset));
    assertArrayEquals(bytes("A4"), NetworkBuffer.readOpaque32(data, offset.getValue(), offset));
    // 2 + 3 + 4 + 5 bytes for the first four fields.
    assertEquals(14, offset.getValue());
  }
  
  @Test
  public void opaqueStringsInACollectionIncludingA200ByteBody()
  {
    // 200 needs the full unsigned range of the 8-bit prefix.
    byte[] body = new byte[200];
    for (int i = 0; i < body.length; i++) {
      // The cast wraps 128 to 199 to negative bytes, so the body also covers negative byte values.
      body[i] = (byte)i;
    }
    ByteCollection buffer = new ByteCollection();
    NetworkBuffer.writeOpaque8(body, buffer);
    NetworkBuffer.writeOpaque16(bytes("A2"), buffer);
    NetworkBuffer.writeOpaque24(bytes("A3"), buffer);
    NetworkBuffer.writeOpaque32(bytes("A4"), buffer);
    NetworkBuffer.writeOpaque40(bytes("A5"), buffer);
    NetworkBuffer.writeOpaque48(bytes("A6"), buffer);
    NetworkBuffer.writeOpaque56(bytes("A7"), buffer);
    NetworkBuffer.writeOpaque64(bytes("A8"), buffer);
    // A 1-byte prefix, the 200-byte body, then 42 bytes.
    assertEquals(243, buffer.size());
    // Offset 201 skips the first prefix and its body.
    assertArrayEquals(bytes(OPAQUES_AFTER_8), NetworkBuffer.read(42, buffer, 201));
    
    IntegerHolder offset = new IntegerHolder(0);
    assertArrayEquals(body, NetworkBuffer.readOpaque8(buffer, 0, offset));
    assertArrayEquals(bytes("A2"), NetworkBuffer.readOpaque16(buffer, offset.getValue(), offset));
    assertArrayEquals(bytes("A3"), NetworkBuffer.readOpaque24(buffer, offset.getValue(), offset));
    assertArrayEquals(bytes("A4"), NetworkBuffer.readOpaque32(buffer, offset.getValue(), offset));
    // 201 + 3 + 4 + 5 = 213.
    assertEquals(213, offset.getValue());
  }
  
  @Test
  public void opaqueStringsOnStreams()
    throws Exception
  {
    ByteOutputStream output = new ByteOutputStream();
    NetworkBuffer.writeOpaque8(bytes("A1"), output);
    NetworkBuffer.writeOpaque16(bytes("A2"), output);
    NetworkBuffer.writeOpaque24(bytes("A3"), output);
    NetworkBuffer.writeOpaque32(bytes("A4"), output);
    NetworkBuffer.writeOpaque40(bytes("A5"), output);
    NetworkBuffer.writeOpaque48(bytes("A6"), output);
    NetworkBuffer.writeOpaque56(bytes("A7"), output);
    NetworkBuffer.writeOpaque64(bytes("A8"), output);
    // The stream form lays out the same bytes as the array form.
    assertArrayEquals(bytes("01A1" + OPAQUES_AFTER_8), output.toByteArray());
    
    ByteInputStream input = new ByteInputStream(output.toByteArray());
    assertArrayEquals(bytes("A1"), NetworkBuffer.readOpaque8(input));
    assertArrayEquals(bytes("A2"), NetworkBuffer.readOpaque16(input));
    assertArrayEquals(bytes("A3"), NetworkBuffer.readOpaque24(input));
    assertArrayEquals(bytes("A4"), NetworkBuffer.readOpaque32(input));
  }
  
  @Test
  public void decodingIsUnsignedBelow64BitsInEachForm()
    throws Exception
  {
    byte[] ones = bytes("FFFFFFFFFFFFFFFF");
    // Widths below 64 bits decode all-ones as the largest unsigned value, while 64 bits gives -1.
    assertEquals(255, NetworkBuffer.fromBytes8(ones, 0));
    assertEquals(65535, NetworkBuffer.fromBytes16(ones, 0));
    assertEquals(4294967295L, NetworkBuffer.fromBytes32(ones, 0));
    assertEquals(-1, NetworkBuffer.fromBytes64(ones, 0));
    
    ByteCollection buffer = new ByteCollection();
    NetworkBuffer.write(ones, buffer);
    // read8(buffer, 0) is the collection read that takes no holder.
    assertEquals(255, NetworkBuffer.read8(buffer, 0));
    assertEquals(65535, NetworkBuffer.fromBytes16(buffer, 0));
    assertEquals(4294967295L, NetworkBuffer.fromBytes32(buffer, 0));
    assertEquals(-1, NetworkBuffer.fromBytes64(buffer, 0));
    
    // The first three reads take 1 + 2 + 4 = 7 bytes, leaving exactly 8 for the 64-bit read.
    ByteInputStream input = new ByteInputStream(bytes("FFFFFFFFFFFFFF" + "FFFFFFFFFFFFFFFF"));
    assertEquals(255, NetworkBuffer.fromBytes8(input));
    assertEquals(65535, NetworkBuffer.fromBytes16(input));
    assertEquals(4294967295L, NetworkBuffer.fromBytes32(input));
    assertEquals(-1, NetworkBuffer.fromBytes64(input));
  }
  
  @Test
  public void valuesTooWideForTheFieldKeepTheirLowBits()
  {
    // 300 is 0x12C, so only 2C survives; in the same way 0x990102030405 loses its 99.
    assertArrayEquals(bytes("2C"), NetworkBuffer.toBytes8(300));
    assertArrayEquals(bytes("2345"), NetworkBuffer.toBytes16(0x12345));
    assertArrayEquals(bytes("020304"), NetworkBuffer.toBytes24(0x01020304));
    assertArrayEquals(bytes("23456789"), NetworkBuffer.toBytes32(0x123456789L));
    assertArrayEquals(bytes("0102030405"), NetworkBuffer.toBytes40(0x990102030405L));
  }
  
  @Test
  public void endOfStream()
    throws Exception
  {
    // Unlike read8's -1, a wider read with too few bytes throws, as does a 64-bit read with only
    // 7.
    assertThrows(Exception.class, () -> NetworkBuffer.read16(new ByteInputStream(bytes("01"))));
    assertThrows(Exception.class,
      () -> NetworkBuffer.read64(new ByteInputStream(bytes("01020304050607"))));
    assertEquals(-1, NetworkBuffer.read8(new ByteInputStream(new byte[0])));
    // An empty stream gives null for an opaque read, not an empty array.
    assertNull(NetworkBuffer.readOpaque8(new ByteInputStream(new byte[0])));
    
    // An empty opaque string as the last field reads as an empty array, not as the end.
    ByteOutputStream output = new ByteOutputStream();
    NetworkBuffer.writeOpaque8(new byte[0], output);
    ByteInputStream input = new ByteInputStream(output.toByteArray());
    assertArrayEquals(new byte[0], NetworkBuffer.readOpaque8(input));
    
    // A 32-bit prefix of 2^31 or more turns negative as an int length.
    assertNull(NetworkBuffer.readOpaque32(new ByteInputStream(bytes("80000000"))));
  }
  
  @Test
  public void longStreamReadsGoInChunksAndShortStreamsGiveFewerBytes()
  {
    // The 251-byte period does not line up with power-of-two boundaries, so a chunk copied to the
    // wrong place would not match.
    byte[] data = new byte[20000];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte)(i % 251);
    }
    assertArrayEquals(data, NetworkBuffer.read(20000, new ByteInputStream(data)));
    byte[] half = Arrays.copyOf(data, 10000);
    // Asking for 20000 bytes from a 10000-byte stream returns only the 10000 there.
    assertArrayEquals(half, NetworkBuffer.read(20000, new ByteInputStream(half)));
    // Asking for 5 bytes from 2 returns the 2.
    assertArrayEquals(bytes("0102"), NetworkBuffer.read(5, new ByteInputStream(bytes("0102"))));
  }
}

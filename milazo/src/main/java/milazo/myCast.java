/*
 * Converts between ints 0 to 255 and signed bytes: 155 becomes -101 and back.
 */
package milazo;

public class myCast {

	public static byte intToByte(int i)
	{
		if(i < 128)
			return (byte)i;
		else
			return (byte)(i-256);
	}
	
	public static int byteToInt(byte i)
	{
		if(i >= 0)
			return i;
		return i + 256;
	}
	
	public static long byteToLong(byte i)
	{
		return byteToInt(i);
	}
}

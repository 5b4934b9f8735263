/*
 * Checked exception for an unreachable host, malformed replies, a busy box or maintenance; only
 * package code creates it.
 */
package milazo;

public class MilaZoLightException extends Exception{
	
	MilaZoLightException(String comment)
	{
		super(comment);
	}
}

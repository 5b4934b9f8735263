/*
 * Checked exception for bad password length, missing box, denied access or unlisted codes; only
 * package code creates it.
 */
package milazo;

public class MilaZoHardException extends Exception {
	MilaZoHardException(String comment)
	{
		super(comment);
	}
}

/*
 * Reads the hardware address of the first interface that is up and is neither loopback nor
 * point-to-point, and publishes it in ConsoleCore.License. It copies the raw bytes into MAC,
 * stores a six-byte hex string as the address, and stores a shorter code mixed from several bytes
 * as HardwareKey. The constructor does all of this, so creating an instance is enough, and main
 * does nothing else. getLocalAddress separately prints the first address of each interface.
 */
package core2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class ConsoleNetworkInterface {
	public static byte[] mac;
	public static String internalCode;
	public static String macAddress;
	
	public static void main(String[] args) {
	    new ConsoleNetworkInterface();
	}
	
	public void setInternalCode() {
		try {
			int end=mac.length-1;
			// With bytes 00 11 22 33 44 55, end is 5 and the result is "55" "33" "22" plus the
			// high nibble "4" of byte 44, giving "5533224". %02X prints negative bytes unsigned,
			// so (byte)0xAB gives "AB".
			internalCode=String.format("%02X%02X%02X%01X", mac[end], mac[end-2], mac[end-3], ((mac[end-1] >> 4) & 0xF));
			ConsoleCore.License.HardwareKey = internalCode;
			macAddress=String.format("%02X%02X%02X%02X%02X%02X", mac[0],mac[1],mac[2],mac[3],mac[4],mac[5]);
			ConsoleCore.License.LicenseMACaddress = macAddress;
			System.out.println("License.LicenseMACaddress:"+ ConsoleCore.License.LicenseMACaddress);
		}catch (Exception error) {
			// Any failure here, such as an address shorter than six bytes, shows error dialog 34
			// and ends the JVM.
			ConsoleCore.showErrorDialog(34);
			System.exit(-1);
		}
	}
	
    public ConsoleNetworkInterface() {
		
		try	{
			InetAddress address;
			address = InetAddress.getLocalHost();
			//Read Hardware Address
			mac = getLocalMACAddress();
			if (mac == null) System.out.println("MAC is null|Address:"+address.toString());
	        for (int i=0; i < mac.length; i++) {
	        	// ConsoleCore.License.MAC must have room for at least mac.length entries.
	        	ConsoleCore.License.MAC[i] = mac[i];
	        }
	        setInternalCode();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getLocalAddress() {
		String ni_name;
		InetAddress ip = null;
		String ni_ip = null;
		Enumeration<?> netInterfaces;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
	        // Prints one line for each interface that has at least one address, showing its name
	        // and first address.
	        while(netInterfaces.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface)netInterfaces.nextElement();
	            // An interface with no addresses is skipped, so the scan goes on to the next one.
	            if (!ni.getInetAddresses().hasMoreElements()) continue;
	            ip = (InetAddress)ni.getInetAddresses().nextElement();
	            ni_name = ni.getName();
	            ni_ip = ip.toString();
	            System.out.println("ni:"+ni_name+"\t ip:"+ni_ip+"\t");
	            if(!ip.isLoopbackAddress() && ip.isSiteLocalAddress())	;
			}
		} catch (Exception e) {
			System.out.println("ERROR:getLocalAddress");
		}
		// ip is still null if no interface was read.
		if (ip != null) System.out.println("getLocalAddress: "+ip.getHostName());
	}
	
	/**
	 * Returns null when no interface qualifies or the enumeration fails. getHardwareAddress itself
	 * may also return null.
	 */
	public static byte[] getLocalMACAddress() {
		try {
		    Enumeration<NetworkInterface> ifaces;
			ifaces = NetworkInterface.getNetworkInterfaces();
	        while( ifaces.hasMoreElements() ) {
	            NetworkInterface iface = ifaces.nextElement();
	            // Loopback, point-to-point and down interfaces are passed over.
	            if ( iface.isLoopback() || iface.isPointToPoint() || !iface.isUp() )
	                continue;
	            // first active, non-loopback, non point-to-point interface
	            return iface.getHardwareAddress();
	        }
        } catch (Exception e) {
			System.out.println("Error(getLocalMACAddress): "+e);
			e.printStackTrace();
        }
		return null;
	}

}

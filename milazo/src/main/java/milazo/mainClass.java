/*
 * Runs forever, polling each box in casillas on the host named by the milazo.nvm_ip system
 * property. For each box it lists the unread messages, downloads each message's info and audio,
 * hands them to NVMMessage to be saved under a WAV file name, and then deletes them on the server.
 * An error on one box is printed and polling moves on to the next box. Boxes are polled 500 ms
 * apart, and whole passes cadaCuanto seconds apart.
 */
package milazo;

public class mainClass {
	
	static int[] casillas = { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
			200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
			300, 301, 302, 303, 304, 305, 306, 307, 308, 309,
			400, 401, 402, 403, 404, 405, 406, 407, 408, 509,
			800, 801, 802, 803, 804, 805, 806, 807
		};
		
	static byte[] pass = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06};
	
	static int cadaCuanto = 10; //En segundos
	
	static String nvm_ip = System.getProperty("milazo.nvm_ip", "192.168.255.201");
	
	public static void main(String[] args)
	{
		// Counter per box for output file names, kept across passes so that each box's files get
		// increasing numbers within one run.
		int [] num_msg = new int[casillas.length];
		for(int j=0; j<num_msg.length; j++)
			num_msg[j] = 0;
		System.out.println("Iniciado");
		while(true)
		{
			System.out.println("==> PREGUNTANDO");
			System.out.println("");
			for(int k=0; k<casillas.length; k++)
			{
				int i = 0;
				MilaZo na = null;
				try
				{
					int casilla = casillas[k];
					na = new MilaZo(nvm_ip, casilla, pass);
					System.out.println("----====-- CASILLA " + casilla + " ----====---");	
					int[] msgs = na.GetUnreadMsgsIndex();
					System.out.println(" === No leídos: " + msgs.length + " ====");
					for(i=0; i<msgs.length; i++)
					{
						System.out.println("Mensaje " + (i+1) + ": " + msgs[i]);
					}
				
					/* Lee cada mensaje */
					for(i=0; i<msgs.length; i++)
					{
						System.out.println("---====> Casilla " + casilla + 
								": Bajando mensaje " + (i+1) + " de " + msgs.length);
						byte[] msg_info = na.GetMessageInfo(msgs[i]);
						byte[] msg_audio = na.GetMessageAudioData(msgs[i]);
						NVMMessage nvmm = new NVMMessage();
						nvmm.setHeaderData(msg_info);
						nvmm.setRawAudioData(msg_audio);
						// Gives names such as vm-101.0.wav and then vm-101.1.wav, since num_msg[k]
						// advances after each save.
						nvmm.saveAudioAsWav("vm-" + casilla + "." + (num_msg[k]++) + ".wav");
					}
				
					/* Borro cada mensaje */
					for(i=0; i<msgs.length; i++)
						na.MarkMsgAsDeleted(msgs[i]);
				
				}catch(Exception e) {
					// Any failure skips the remaining steps for this box, including deletion, so
					// messages not yet downloaded stay on the server for the next pass.
					System.out.println("Error: " + e);
				}
				na.Close();
			
				/* Espero un poco */
				try
				{
					Thread.sleep(500);
				}catch(Exception e1) {}
			}
		
		
			/* Espero un poco */
			try
			{
				// Waits cadaCuanto seconds before the next pass.
				Thread.sleep(1000*cadaCuanto);
			}catch(Exception e) {}
		}
	}
}

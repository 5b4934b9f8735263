package milazo;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Un mensaje del NVM-4E: la informacion que manda el equipo y su audio telefonico
 * (8000 Hz, 8 bits, mono, A-law).
 */
public class NVMMessage {

	/**
	 * Frame size 1 byte at 8000 frames per second, so each byte is one frame: 2400 bytes play for
	 * 0.3 s.
	 */
	static final AudioFormat NVM_FORMAT = new AudioFormat(AudioFormat.Encoding.ALAW, 8000f, 8, 1, 1, 8000f, false);

	byte [] headerData = new byte[0];
	/**
	 * Starts empty, so saving before setRawAudioData writes a WAV with no samples.
	 */
	byte [] rawAudioData = new byte[0];

	public void setHeaderData(byte [] data)
	{
		headerData = data;
	}

	public void setRawAudioData(byte [] data)
	{
		rawAudioData = data;
	}

	public void saveAudioAsWav(String fileName) throws Exception
	{
		// The length is counted in frames, equal to the byte count because a frame is one byte.
		AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(rawAudioData), NVM_FORMAT, rawAudioData.length);
		AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(fileName));
	}
}

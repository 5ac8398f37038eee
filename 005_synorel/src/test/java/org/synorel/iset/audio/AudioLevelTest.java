package org.synorel.iset.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AudioLevelTest {

	@Test
	void peakOfLittleEndianSamples() {
		// samples 100, -3000, 2500
		byte[] pcm = { 100, 0, (byte) 0x48, (byte) 0xf4, (byte) 0xc4, 0x09 };
		assertEquals(3000, AudioLevel.peak(pcm, 0, pcm.length));
		assertEquals(2500, AudioLevel.peak(pcm, 4, 2));
	}

	@Test
	void recordedPcmBecomesAWavFileOfTheSameLength() throws Exception {
		int frameSize = AudioUtil.RECORD_PCM.getFrameSize();
		byte[] pcm = new byte[frameSize * 1000];
		byte[] wav = AudioLevel.toWav(pcm);
		assertEquals('R', wav[0]);
		assertEquals('I', wav[1]);
		assertEquals('F', wav[2]);
		assertEquals('F', wav[3]);
		assertTrue(AudioUtil.getAudioFormatInfo(wav).startsWith("WAVE"));
		assertEquals(pcm.length, AudioUtil.getPCMTotalBytes(AudioUtil.AudioDataFormat.PCM, wav));
	}
}

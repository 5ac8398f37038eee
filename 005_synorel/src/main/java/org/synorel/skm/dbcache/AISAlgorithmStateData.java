/*
 * Holds the mutable, serializable run state of a selection algorithm: the current set-stimulus
 * position, many working arrays, and the state of a lagged subtract-with-carry random generator.
 * catInitRand must run before randx or randomize, because it fills the 97-entry lag table, the
 * carry constants and both lag indices. Unseeded, those fields are all zero and randx keeps
 * returning 0. randomize draws through randx, which advances the shared generator state. getCopy
 * snapshots the whole object, so a copy can continue drawing independently of the original.
 */
package org.synorel.skm.dbcache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.synorel.skm.exception.SKM90Exception;

public class AISAlgorithmStateData implements Serializable {
	public int iCurrentSetStimulusIndex;
	public String strarrCurrentSetStimulusItemId8[] ;
	public boolean bCurrentItemInSet;

	public double cRu[] = new double [97];		/* lagged uniform values, cRu[0..96]  */
	public double cRc;			/* the "carry" value                      */
	/**
	 * cRcd is the step subtracted from the carry on every draw, and cRcm is the amount added back
	 * when the carry goes negative.
	 */
	public double cRcd;
	public double cRcm;
	public int cRip;				/* first lag index                        */
	public int cRjp;				/* second lag index                       */
	public int cRlseed;			/* the seed                               */
	public short aVseed;
	public int	aVfirstitem;
	public int aVlastitem;
	public int aVfirsttheta;
	public int aVlasttheta;
	public int	aVnsetsadm;
	public int aVnsetsfirst;
	public byte aAEligible[];
	public int aASelected[];
	public int aAnselected[];
	public double aATestDev[];
	public int aAnitemprop[];
	public int aAsetconstat[];
	public int aAnselectedblk[];
	public double aATinfo[];
	public byte aAOvlapviol[] ;
	public int	aAworkcon[];
	public double aAworkinf[];
	public double aAwdimprv[];

	public int	cVnadm = 0;
	public int	cVblockno = 0;
	public int	cViows = 0;
	public byte cAseen[];
	public int	cAitemlist[];
	public int cAstimlist[];
	public int	cAiorg[];
	public double cAreldev[];
	public double cAdevnew[];
	public double cAfk[];
	public double cAprobs[];
	public double cAcumprob[];

	/**
	 * The generator fields stay zero here; catInitRand supplies them.
	 */
	public AISAlgorithmStateData() {
		iCurrentSetStimulusIndex = -1;
		strarrCurrentSetStimulusItemId8 = new String[0];
		bCurrentItemInSet = false;
	}
	
	public AISAlgorithmStateData getCopy() throws SKM90Exception {
		ObjectOutputStream oos;
		ByteArrayOutputStream baos;
		ObjectInputStream ois;
		ByteArrayInputStream bais;
		AISAlgorithmStateData alsd = null;
		
		try {
			baos = new ByteArrayOutputStream();
	        oos = new ObjectOutputStream(baos);
	        oos.writeObject(this);
	        // Flushing first moves any bytes still buffered in the ObjectOutputStream into baos,
	        // so toByteArray holds the complete object before it is read back as a deep copy.
	        oos.flush();
	        bais = new ByteArrayInputStream(baos.toByteArray());
	        ois = new ObjectInputStream(bais);
	        alsd = (AISAlgorithmStateData)ois.readObject();
	        oos.close();
	        bais.close();
		} catch (Exception e) {
			throw new SKM90Exception("Unable to serialize State Data : " + e.getMessage());
		}
		
		return alsd;
	}
	
	public short getRandomnSeed() {
		return aVseed;
	}
	
	/*****************************************************************
	 * Function: 	catInitRand
	 * Description:	Seed random number generator
	 * If iSeed is non-zero
	 *		Interpret iSeed as explicit seed request
	 * Else
	 *		Interpret iSeed as implicit RNG seed request
	 *		Calculate seed based on the current time
	 ******************************************************************/	
	public short catInitRand(int iSeed) {
		int k1, k2, k3;
		int in1, in2, in3;
		int inj;
	
		if (iSeed != 0)		{				
			cRlseed = iSeed;			
		} else
		{
			// The implicit seed takes a clock remainder, applies one congruential step, then
			// reduces the result into 10001..31869. For example, a remainder of 0 gives 374441,
			// then 364441, 14521 and 8642, and finally 18642.
			cRlseed = (int) (System.currentTimeMillis() % 1771875L);	
			cRlseed = (int) ((cRlseed * 2416L + 374441L) % 1771875L);	
			cRlseed = (int) (cRlseed & 0x7FFFFFFFL);		
			
		
			if (cRlseed > 10000L)
				cRlseed = (int) (cRlseed - 10000L);
		
			cRlseed = (int) (cRlseed % 21870L);
			cRlseed = (int) ((cRlseed * 1291L + 4621L) % 21870L);
			cRlseed = Math.max(cRlseed, 1);
			cRlseed = (int) (cRlseed + 10000L);
		}
		/* End implicit seed					*/
	
	
		inj = (int) ((cRlseed % 29282L) * 419L + 6173L) % 29282;
		// For a non-negative seed, each of k1, k2 and k3 lands in 1..178, because inj stays below
		// its modulus.
		k1 = (int) (1L + (178L * inj / 29282L) + 0);		
	
		inj = (int) ((inj * 1255L + 6173L) % 29282L);	
		k2 = (int)(1L + (178L * inj / 29282L));	
	
		inj = (int) (((inj % 14406L) * 967L + 3041L) % 14406L);	
		k3 = (int)(1L + (178L * inj / 14406L));	
	
		// If all three started at 1, the product sequence below would stay at 1 forever.
		if (k1 == 1 && k2 == 1 && k3 == 1)
			k3 = 2;
	
		in1 = k1;
		in2 = k2;
		in3 = k3; 
	
		inj = (int) ((inj % 11979L) * 430L + 2531L) % 11979;
		// This fourth stream value lies in 0..167 and is advanced mod 169 in the loop.
		inj = (int) (168L * inj / 11979L);
	
		// Each of the 97 entries gets 24 bits, weighted from 0.5 down to 2^-24, so every entry
		// lies in [0, 1).
		for (int j = 0; j < 97; j++) {
			cRu[j] = 0.0;
			double k = 0.5;
	
			for (int i = 1; i <= 24; i++)		{
				int next = in1 * in2 % 179 * in3 % 179;
				in1 = in2;
				in2 = in3;
				in3 = next;
				inj = (53 * inj + 1) % 169;
	
				if (inj * next % 64 >= 32)		{
					cRu[j] = cRu[j] + k;
				}
				k /= 2.0;
			}
	
		}
	
		// The carry constants are fractions of 2^24.
		cRc = 362436.0 / 16777216.0;	
		cRcd = 7654321.0 / 16777216.0;	
		cRcm = 16777213.0 / 16777216.0;
	
		// The two lags start 64 apart and stay that way, since randx steps both down and wraps
		// them together.
		cRip = 96;
		cRjp = 96 - 64;
		
		// The short cast keeps the implicit range 10001..31869 intact but truncates explicit seeds
		// above 32767.
		aVseed = (short) cRlseed;
	
		return (short) cRlseed;	
	
	}
	
	/****************************************************************
	 * Function:	randx
	 *	Description:  Used internally to generate uniform variates.
	 ******************************************************************/
	public double randx() {
		double x;
	
		x = cRu[cRip] - cRu[cRjp];
		if (x < 0.0)
			x = x + 1.0;
	
		cRu[cRip] = x;
		cRip--;
		if (cRip == -1)
			cRip = 96;
		cRjp--;
		if (cRjp == -1)
			cRjp = 96;
		// On the first call after seeding, 362436 - 7654321 is negative, so adding 16777213 leaves
		// a carry of 9485328 / 2^24.
		cRc = cRc - cRcd;
		if (cRc < 0.0)
			cRc = cRc + cRcm;
		x = x - cRc;
		if (x < 0.0)
			x = x + 1.0;
		return x;
	}
	
	/*******************************************************************************
	 * Function:	randomize
	 * Description:	Returns a random integer in the range 1 .. iCnt
	 * Parameter:	iCnt - The upper bound (values below 1 are treated as 1)
	 *******************************************************************************/
	public int randomize(int iCnt) {
		int random;
	
		if (iCnt < 1)
			iCnt = 1;
	
		// randx lies in [0, 1), so truncation gives 0..iCnt-1. For example, iCnt 5 and randx 0.73
		// give 1 + 3 = 4.
		random = 1 + (int) (iCnt * randx());
		return(random);
	}
}

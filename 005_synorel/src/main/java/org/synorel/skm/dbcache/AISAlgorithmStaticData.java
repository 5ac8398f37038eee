/*
 * Serializable holder of public fields with no behavior. The a-prefixed and c-prefixed groups each
 * start with their own size, version and validation header. Only the fixed-size byte arrays
 * (24-byte dates, 4-byte fillers) and the five-int unused block are allocated on construction.
 * Every other array stays null until whoever fills the object assigns it.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;

public class AISAlgorithmStaticData implements Serializable{
	public int aHSize;
	public int aHVersion;
	public int aHValidation;
	public byte aHDate[] = new byte [24];
	public byte aHFiller[] = new byte [4];
	public int	aVnpool;
	public int	aVnitemtest;
	public int	aVnexpected;
	public int	aVnconstraints;
	public int	aVnblks;
	public int	aVnnonbc;
	public int	aVntests;
	public int	aVnsetcon;
	public int	aVmandatory;
	public int	aVnsetstoadm;
	public double 	aVsetbalwt;
	public int	aVnbmap;
	public int	aVsumntheta;
	public int	aVneleovlap;
	public int	aVErrorNumber;
	public boolean 	aVreusestims;
	public boolean 	aVtgtscaled;
	public int	aVDeconstruct;
	public int	aVDeconMod;
	public int	aVfpdecon;
	public int[] aVunused = new int [5]; // 5 * 4 = 20
	public byte[]	bVFiller =new byte[4];
	/**
	 * From here on the arrays have no initializer, so they start out null.
	 */
	public byte	aAbitmaps[];
	public int	aALowerBound[];
	public int	aAUpperBound[];
	public double	aAbcWt[];
	public int	aABalGrp[];
	public double	aAavgprop[];
	public int	aASetConstraint[];
	public int	aAblkstart[];
	public int	aAblkend[];
	public int	aAntoselblk[];
	public int	aAiorder[];
	public int	aAntheta[];
	public double	aAnbcWt[];
	public double	aAnbcLB[];
	public double	aAnbcUB[];
	public double	aAavginfo[];
	public double	aAItmInfo[];
	public int	aAOvlaptbl[];
	public int	aAItemsetloc[];
	/**
	 * The second header group, mirroring the one at the top for the c-prefixed fields.
	 */
	public int cHSize;
	public int cHVersion;
	public int cHValidation;
	public byte	cHDate[] = new byte [24];
	public byte	cHFiller[] = new byte [4];
	public int	cVnpool = 0;
	public int	cVntheta = 0;
	public int	cVloft = 0;
	public int	cVmaxnsel = 0;
	public int	cVexpctltype = 0;
	public int	cVntrue = 0;
	public int	cVneleexp = 0;
	public byte[]	cAaccession;
	public double[] cAtcol;
	public float[]  cAexprate;
	public double[] cAtruet;
	
	public AISAlgorithmStaticData() {
	}
	
	
}

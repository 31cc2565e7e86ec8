/*
 * Plain holder of public String fields grouped by name, with no methods or logic; each starts as
 * null until assigned, and callers read and write the fields directly.
 */
package camera.settings;

public class TextFields
{
	/**
	 * The upper run holds 26 fields, upperA to upperZ; the groups below repeat the alphabet with
	 * the lower prefix and with the suffixes 0 and 1.
	 */
	public String upperA;
	public String upperB;
	public String upperC;
	public String upperD;
	public String upperE;
	public String upperF;
	public String upperG;
	public String upperH;
	public String upperI;
	public String upperJ;
	public String upperK;
	public String upperL;
	public String upperM;
	public String upperN;
	public String upperO;
	public String upperP;
	public String upperQ;
	public String upperR;
	public String upperS;
	public String upperT;
	public String upperU;
	public String upperV;
	public String upperW;
	public String upperX;
	public String upperY;
	public String upperZ;
	/**
	 * lowerA to lowerZ mirror the upper run, again 26 fields.
	 */
	public String lowerA;
	public String lowerB;
	public String lowerC;
	public String lowerD;
	public String lowerE;
	public String lowerF;
	public String lowerG;
	public String lowerH;
	public String lowerI;
	public String lowerJ;
	public String lowerK;
	public String lowerL;
	public String lowerM;
	public String lowerN;
	public String lowerO;
	public String lowerP;
	public String lowerQ;
	public String lowerR;
	public String lowerS;
	public String lowerT;
	public String lowerU;
	public String lowerV;
	public String lowerW;
	public String lowerX;
	public String lowerY;
	public String lowerZ;
	/**
	 * The suffix 0 group holds 52 fields, upperA0 to upperZ0 and then lowerA0 to lowerZ0.
	 */
	public String upperA0;
	public String upperB0;
	public String upperC0;
	public String upperD0;
	public String upperE0;
	public String upperF0;
	public String upperG0;
	public String upperH0;
	public String upperI0;
	public String upperJ0;
	public String upperK0;
	public String upperL0;
	public String upperM0;
	public String upperN0;
	public String upperO0;
	public String upperP0;
	public String upperQ0;
	public String upperR0;
	public String upperS0;
	public String upperT0;
	public String upperU0;
	public String upperV0;
	public String upperW0;
	public String upperX0;
	public String upperY0;
	public String upperZ0;
	public String lowerA0;
	public String lowerB0;
	public String lowerC0;
	public String lowerD0;
	public String lowerE0;
	public String lowerF0;
	public String lowerG0;
	public String lowerH0;
	public String lowerI0;
	public String lowerJ0;
	public String lowerK0;
	public String lowerL0;
	public String lowerM0;
	public String lowerN0;
	public String lowerO0;
	public String lowerP0;
	public String lowerQ0;
	public String lowerR0;
	public String lowerS0;
	public String lowerT0;
	public String lowerU0;
	public String lowerV0;
	public String lowerW0;
	public String lowerX0;
	public String lowerY0;
	public String lowerZ0;
	/**
	 * The suffix 1 group has only the lower prefix and stops at lowerV1, so it holds 22 fields;
	 * with 26 in each other run the class has 4 × 26 + 22 = 126 fields.
	 */
	public String lowerA1;
	public String lowerB1;
	public String lowerC1;
	public String lowerD1;
	public String lowerE1;
	public String lowerF1;
	public String lowerG1;
	public String lowerH1;
	public String lowerI1;
	public String lowerJ1;
	public String lowerK1;
	public String lowerL1;
	public String lowerM1;
	public String lowerN1;
	public String lowerO1;
	public String lowerP1;
	public String lowerQ1;
	public String lowerR1;
	public String lowerS1;
	public String lowerT1;
	public String lowerU1;
	public String lowerV1;

}

/*
 * Compares a product repository version with an installer version and returns a one-letter verdict
 * from the installer's side. Versions have five dotted fields: major, minor A, minor B, a PTS
 * field made of a build-type letter plus a number, and a PTS release, as in "9.2.1.S3.4". Fields
 * are compared in that order, and the first one that differs decides. Differing build-type letters
 * are ranked by EvaluatePRPTSVer, and "SNAPSHOT" on either side short-circuits the comparison.
 */
package com.g1.util;

import java.util.StringTokenizer;

public class CheckVersionsUtil
{
	/**
	 * Build-type letters found as the first character of the fourth field.
	 */
	public static final char PRODUCTION_BUILD 		= 'F';
	public static final char INTERIM_BUILD 			= 'I';
	public static final char PATCH_ONE_OFF_REL 		= 'O';
	public static final char PATCH_COMBINED_REL 	= 'C';
	public static final char PATCH_REG_REL 			= 'S';

	
	/**
	 * Result codes. OLDER shares 'O' with PATCH_ONE_OFF_REL, but the two sets are never compared
	 * with each other.
	 */
	public static final char NEWER 					= 'N';
	public static final char SAME_VER 				= 'E';
	public static final char OLDER 					= 'O';

	
	// Compares the product repository version with the installer version.
	// Returns NEWER if the installer version is newer, OLDER if it is older, SAME_VER if both are equal.
	public static char ValidateVersion(String sPRVer, String sIUVer)
	{
		//If IU is snapshot, version will be newer. If PR is snapshot version will be older else the
		// other rules will apply.
		if(sIUVer.equals("SNAPSHOT")) 
		{
			return NEWER;
		}
		if(sPRVer.equals("SNAPSHOT")) 
		{
			return OLDER;
		}
		
		// Strategy is to evaluate the Major Version number first, Minor Version number A next, Minor version number B next
		// and finally evaluate the PTS number and the PTS release
				
		// get all the elements to compare
		int iPRMajVer 			= getVersionNo(sPRVer, 0);
		// Each call re-tokenizes the string. Fewer than five fields throws NoSuchElementException,
		// and a non-numeric field throws NumberFormatException.
		int iIUMajVer 			= getVersionNo(sIUVer, 0);
		int iPRMinVer1			= getVersionNo(sPRVer, 1);
		int iIUMinVer1 			= getVersionNo(sIUVer, 1);
		int iPRMinVer2 			= getVersionNo(sPRVer, 2);
		int iIUMinVer2 			= getVersionNo(sIUVer, 2);
		char cPRPTSType 		= getPTSType(sPRVer);
		char cIUPTSType 		= getPTSType(sIUVer);
		int iPRPTSVer		 	= getVersionNo(sPRVer, 3);
		int iIUPTSVer 			= getVersionNo(sIUVer, 3);
		int iPRPTSRelease		= getVersionNo(sPRVer, 4);
		int iIUPTSRelease		= getVersionNo(sIUVer, 4);
		
		// evaluate the no's and return the results
		if (iPRMajVer == iIUMajVer)
		{
			if (iPRMinVer1 == iIUMinVer1)
			{
				if (iPRMinVer2 == iIUMinVer2)
				{
					// EvaluatePRPTSVer answers from the repository's side, where NEWER means the
					// repository is newer, so its verdict is inverted here. PR "9.2.1.F3.0"
					// against installer "9.2.1.S1.0" gives OLDER there and NEWER here, whatever
					// the numbers.
					char EvalPRPTSVer = EvaluatePRPTSVer(iPRPTSVer, cPRPTSType, iIUPTSVer, cIUPTSType);
					if (EvalPRPTSVer == SAME_VER)
					{
						// The release is reached only when the type and PTS number agree, and a
						// higher repository release means the installer is older.
						if (iPRPTSRelease > iIUPTSRelease) 
						{
							return OLDER;
						}
						else if (iPRPTSRelease == iIUPTSRelease) 
						{
							return SAME_VER;
						}
						else return NEWER;
					}
					else if (EvalPRPTSVer == NEWER) return OLDER;
					else return NEWER;
				} else
				{
					if (iPRMinVer2 > iIUMinVer2) return OLDER;
					else return NEWER;
				}
			}	
			else
			{
				if (iPRMinVer1 > iIUMinVer1) return OLDER;
				else return NEWER;
			}
		}	
		else
		{
			if (iPRMajVer > iIUMajVer) return OLDER;
			else return NEWER;
		}
	}
	
	/**
	 * Returns the (iNum+1)-th dotted token as an int. For index 3 the leading letter is dropped,
	 * so "S3" in "9.2.1.S3.4" gives 3.
	 */
	private static int getVersionNo(String sVer, int iNum)
	{
		String sNum = new String("");
		StringTokenizer stVer = new StringTokenizer(sVer, ".");
		for(int i = 0; i<iNum+1; i++)
		{
			sNum = stVer.nextToken();
		}
		
		// The PTS number skips its leading build type letter
		if (iNum == 3) {return Integer.valueOf(sNum.substring(1)).intValue();}
		
		return Integer.valueOf(sNum).intValue();
	}
	
	private static char getPTSType(String sVer)
	{
		// The starting value is always replaced, because the loop either reads four tokens or
		// throws.
		String sNum = new String(""+PRODUCTION_BUILD);
		int iNum = 3;
		StringTokenizer stVer = new StringTokenizer(sVer, ".");
		for(int i = 0; i<iNum+1; i++)
		{
			sNum = stVer.nextToken();
		}
		return sNum.charAt(0);
	}
	
	/**
	 * Ranks build types from the repository's side. Any patch type outranks F and I, and F
	 * outranks I. Two different patch types, or an unknown installer letter, give OLDER. Equal
	 * letters fall through to a numeric PTS comparison.
	 */
	private static char EvaluatePRPTSVer(int iPRVer, char cPRPTSType, int iIUVer, char cIUPTSType)
	{
		char cEval = SAME_VER;
		switch(cPRPTSType)
		{
			case PRODUCTION_BUILD:
				switch(cIUPTSType)
				{
					case PRODUCTION_BUILD : cEval = EvalPTSVer(iPRVer, iIUVer); break;
					case INTERIM_BUILD : cEval = NEWER; break;
					case PATCH_ONE_OFF_REL : cEval = OLDER; break;
					case PATCH_COMBINED_REL : cEval = OLDER; break;
					case PATCH_REG_REL : cEval = OLDER; break;
					default : cEval = OLDER; break;
				}
				break;
			case INTERIM_BUILD:
				switch(cIUPTSType)
				{
					case PRODUCTION_BUILD : cEval = OLDER; break;
					case INTERIM_BUILD : cEval = EvalPTSVer(iPRVer, iIUVer); break;
					case PATCH_ONE_OFF_REL : cEval = OLDER; break;
					case PATCH_COMBINED_REL : cEval = OLDER; break;
					case PATCH_REG_REL : cEval = OLDER; break;
					default : cEval = OLDER; break;
				}
				break;
			case PATCH_ONE_OFF_REL:
				switch(cIUPTSType)
				{
					case PRODUCTION_BUILD : cEval = NEWER; break;
					case INTERIM_BUILD : cEval = NEWER; break;
					case PATCH_ONE_OFF_REL : cEval = EvalPTSVer(iPRVer, iIUVer); break;
					case PATCH_COMBINED_REL : cEval = OLDER; break;
					case PATCH_REG_REL : cEval = OLDER; break;
					default : cEval = OLDER; break;
				}
				break;
			case PATCH_COMBINED_REL:
				switch(cIUPTSType)
				{
					case PRODUCTION_BUILD : cEval = NEWER; break;
					case INTERIM_BUILD : cEval = NEWER; break;
					case PATCH_ONE_OFF_REL : cEval = OLDER; break;
					case PATCH_COMBINED_REL : cEval = EvalPTSVer(iPRVer, iIUVer); break;
					case PATCH_REG_REL : cEval = OLDER; break;
					default : cEval = OLDER; break;
				}
				break;
			case PATCH_REG_REL:
				switch(cIUPTSType)
				{
					case PRODUCTION_BUILD : cEval = NEWER; break;
					case INTERIM_BUILD : cEval = NEWER; break;
					case PATCH_ONE_OFF_REL : cEval = OLDER; break;
					case PATCH_COMBINED_REL : cEval = OLDER; break;
					case PATCH_REG_REL : cEval = EvalPTSVer(iPRVer, iIUVer); break;
					default : cEval = OLDER; break;
				}
				break;
			default:
				// An unrecognized repository letter is compared numerically only against the same
				// letter and is otherwise OLDER.
				if (cPRPTSType == cIUPTSType) cEval = EvalPTSVer(iPRVer, iIUVer);
				else cEval = OLDER;
				break;
		}
		return cEval;
		
	}
	
	/**
	 * Repository perspective: a larger repository PTS number returns NEWER.
	 */
	private static char EvalPTSVer(int iPRPTSVer, int iIUPTSVer)
	{
		if (iPRPTSVer == iIUPTSVer) return SAME_VER;
		else if (iPRPTSVer > iIUPTSVer) return NEWER;
		else return OLDER;
	}
}

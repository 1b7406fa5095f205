/*
 * Decides whether the previously recorded version in $V_PR_EI_VERSION$ ranks above the version
 * being installed in $V_EI_VERSION$, and publishes the answer as V_EI_IS_OLDER. It is "Y" when the
 * recorded one is ahead, and error 1007 is logged in that case. Versions have five dot-separated
 * fields: major, two minors, a build-type letter joined to a build number, and a release number.
 * install extracts each field with getVersionNo and getPTSType and compares the numbers from most
 * to least significant. The build-type step goes to EvaluatePRPTSVer, which calls EvalPTSVer only
 * when both letters match.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

/**
 * This class compares two version numbers
 */


public class CompareEIVersions
   extends CustomCodeAction {

   /**
    * Build-type letters, taken from the first character of the fourth version field; a fourth
    * field of "F05" is a type 'F' build numbered 5.
    */
   public static final char  PRODUCTION_BUILD   = 'F';
   public static final char  INTERIM_BUILD      = 'I';
   public static final char  PATCH_ONE_OFF_REL  = 'O';
   public static final char  PATCH_COMBINED_REL = 'C';
   public static final char  PATCH_REG_REL      = 'S';

   /**
    * Comparison outcomes, always seen from the prior version's side: NEWER means the prior version
    * ranks above the installing one.
    */
   public static final char  NEWER              = 'N';
   public static final char  SAME_VER           = 'E';
   public static final char  OLDER              = 'O';

   public CompareEIVersions() {
   }

   public void install(InstallerProxy ip)
      throws InstallException {

      try {
         String sPRVer = ip.substitute("$V_PR_EI_VERSION$");
         String sIUVer = ip.substitute("$V_EI_VERSION$");

         // A SNAPSHOT install is never treated as a downgrade. The early return also skips
         // parsing, which would throw on this string.
         if ( sIUVer.equals( "SNAPSHOT"))
         {
            ip.setVariable("V_EI_IS_OLDER", "N");
            return;
         }

         int iPRMajVer;
         int iIUMajVer;
         int iPRMinVer1;
         int iIUMinVer1;
         int iPRMinVer2;
         int iIUMinVer2;
         char cPRPTSType;
         char cIUPTSType;
         int iPRPTSVer;
         int iIUPTSVer;
         int iPRPTSRelease;
         int iIUPTSRelease;
     

         // "0" means nothing is recorded, so it becomes an all-zero version. A major of 00 loses
         // to any higher major, and its type 'H' is not one of the five known letters.
         if (sPRVer.compareTo("0") == 0)
             sPRVer = new String("00.00.00.H00.00");

      
         iPRMajVer = getVersionNo(sPRVer, 0);
         iIUMajVer = getVersionNo(sIUVer, 0);
      
         iPRMinVer1 = getVersionNo(sPRVer, 1);
         iIUMinVer1 = getVersionNo(sIUVer, 1);

         iPRMinVer2 = getVersionNo(sPRVer, 2);
         iIUMinVer2 = getVersionNo(sIUVer, 2);

         cPRPTSType = getPTSType(sPRVer);
         cIUPTSType = getPTSType(sIUVer);

         iPRPTSVer = getVersionNo(sPRVer, 3);
         iIUPTSVer = getVersionNo(sIUVer, 3);

         iPRPTSRelease = getVersionNo(sPRVer, 4);
         iIUPTSRelease = getVersionNo(sIUVer, 4);

         // Any difference in a more significant field decides the result, and later fields are
         // ignored. For example, prior 10.02.00 against installing 10.01.09 stops at the first
         // minor, where 2 > 1 sets "Y". Fully equal versions end as "N".
         if (iPRMajVer == iIUMajVer)
         {
            if (iPRMinVer1 == iIUMinVer1)
            {
               if (iPRMinVer2 == iIUMinVer2)
               {
                  char EvalPRPTSVer = EvaluatePRPTSVer (iPRPTSVer, cPRPTSType, iIUPTSVer, cIUPTSType);
                  if (EvalPRPTSVer == SAME_VER)
                  {
                     // The release number breaks the tie only after type and build number match.
                     // Prior 10.01.02.S03.04 against installing 10.01.02.S03.02 gives 4 > 2, so
                     // the result is "Y".
                     if (iPRPTSRelease > iIUPTSRelease)
                     {
                        ErrorHandler.logError(ip, 1007);
                        ip.setVariable("V_EI_IS_OLDER", "Y");
                     }
                     else
                     {
                        ip.setVariable("V_EI_IS_OLDER", "N");
                     }
                  }
                  else if (EvalPRPTSVer == NEWER)
                  {
                     ErrorHandler.logError(ip, 1007);
                     ip.setVariable("V_EI_IS_OLDER", "Y");
                  }
                  else
                  {
                     ip.setVariable("V_EI_IS_OLDER", "N");
                  }
               }
               else if (iPRMinVer2 > iIUMinVer2)
               {
                  ErrorHandler.logError(ip, 1007);
                  ip.setVariable("V_EI_IS_OLDER", "Y");
               }
               else
               {
                  ip.setVariable("V_EI_IS_OLDER", "N");
               }
            }
            else if (iPRMinVer1 > iIUMinVer1)
            {
               ErrorHandler.logError(ip, 1007);
               ip.setVariable("V_EI_IS_OLDER", "Y");
            }
            else
            {
               ip.setVariable("V_EI_IS_OLDER", "N");
            }
         }
         else if (iPRMajVer > iIUMajVer)
         {
            ErrorHandler.logError(ip, 1007);
            ip.setVariable("V_EI_IS_OLDER", "Y");
         }
         else
         {
            ip.setVariable("V_EI_IS_OLDER", "N");
         }
      }
      catch (RuntimeException e) {
         e.printStackTrace();
         String msg = "";
         for (StackTraceElement element : e.getStackTrace()) {
           msg += element.toString();
           msg += "\n";
         }
         throw new RuntimeException(msg, e);
      }
   }
   
   /**
    * Walks the tokenizer iNum+1 times to reach the zero-based field iNum. For index 3 the type
    * letter is dropped, so "F05" yields 5; "07" elsewhere yields 7.
    */
   private int getVersionNo(String sVer, int iNum)
   {
      String	 sNum = new String("");
      StringTokenizer stVer = new StringTokenizer(sVer,".");
      for(int i=0; i < iNum+1; i++) {
         sNum = stVer.nextToken();
      }
      // the fourth token carries a one-letter build type prefix
      if(iNum == 3) {
         return(Integer.valueOf(sNum.substring(1)));
      }
      else {
         return(Integer.valueOf(sNum));
      }
   }


   /**
    * Returns the first character of the fourth field, for example 'S' for 10.01.02.S03.04. The
    * tokenizer throws if the version has fewer than four fields.
    */
   private char getPTSType(String sVer)
   {
      String sNum = new String(PRODUCTION_BUILD + "");
      int    iNum = 3;
      StringTokenizer stVer = new StringTokenizer(sVer,".");
      for(int i=0; i < iNum+1; i++) {
         sNum = stVer.nextToken();
      }
      return(sNum.charAt(0));
   }



   /**
    * Ranks the two build types; build numbers count only when the types match. Interim ranks below
    * production, and production ranks below the three patch types. Mixed patch types report OLDER
    * in both directions. An unrecognised installing type gives OLDER unless the prior type is the
    * same letter.
    */
   public char EvaluatePRPTSVer (int iPRVer, char cPRPTSType, int iIUVer, char cIUPTSType)
      {
         char cEval = SAME_VER;
         switch (cPRPTSType)
         {
            case PRODUCTION_BUILD:
               switch (cIUPTSType)
               {
                  case PATCH_ONE_OFF_REL:
                  case PATCH_REG_REL:
                  case PATCH_COMBINED_REL:
                     cEval = OLDER;
                     break;
                  case INTERIM_BUILD:
                     cEval = NEWER;
                     break;
                  case PRODUCTION_BUILD:				// Check Production Release Versions
                     cEval = EvalPTSVer (iPRVer, iIUVer);
                     break;
                  default:
                     cEval = OLDER;
                     break;
               }
               break;
            case INTERIM_BUILD:
               switch (cIUPTSType)
               {
                  case PRODUCTION_BUILD:
                  case PATCH_ONE_OFF_REL:
                  case PATCH_REG_REL:
                  case PATCH_COMBINED_REL:
                     cEval = OLDER;
                     break;
                  case INTERIM_BUILD:				// Check Interim Build Versions
                     cEval = EvalPTSVer (iPRVer, iIUVer);
                     break;
                  default:
                     cEval = OLDER;
                     break;
               }
               break;
            case PATCH_ONE_OFF_REL:
               switch (cIUPTSType)
               {
                  case PRODUCTION_BUILD:
                     cEval = NEWER;
                     break;
                  case INTERIM_BUILD:
                     cEval = NEWER;
                     break;
                  case PATCH_ONE_OFF_REL:				// Check One Off Release Versions
                     cEval = EvalPTSVer (iPRVer, iIUVer);
                     break;
                  case PATCH_REG_REL:
                  case PATCH_COMBINED_REL:
                     cEval = OLDER;
                     break;
                  default:
                     cEval = OLDER;
                     break;
               }
               break;
            case PATCH_REG_REL:
               switch (cIUPTSType)
               {
                  case PRODUCTION_BUILD:
                     cEval = NEWER;
                     break;
                  case INTERIM_BUILD:
                     cEval = NEWER;
                     break;
                  case PATCH_ONE_OFF_REL:
                     cEval = OLDER;
                     break;
                  case PATCH_REG_REL:				// Check Regular Release Versions
                     cEval = EvalPTSVer (iPRVer, iIUVer);
                     break;
                  case PATCH_COMBINED_REL:
                     cEval = OLDER;
                     break;
                  default:
                     cEval = OLDER;
                     break;
               }
               break;
            case PATCH_COMBINED_REL:
               switch (cIUPTSType)
               {
                  case PRODUCTION_BUILD:
                  case INTERIM_BUILD:
                     cEval = NEWER;
                     break;
                  case PATCH_ONE_OFF_REL:
                  case PATCH_REG_REL:
                     cEval = OLDER;
                     break;
                  case PATCH_COMBINED_REL:
                     cEval = EvalPTSVer (iPRVer, iIUVer);
                     break;
                  default:
                     cEval = OLDER;
                     break;
               }
               break;
            // Handles a prior type outside the five letters, such as 'H' in the all-zero
            // placeholder. Only an identical letter lets the build numbers decide.
            default:
               if (cPRPTSType == cIUPTSType)
               {
                  cEval = EvalPTSVer (iPRVer, iIUVer);
               }
               else
               {
                  cEval = OLDER;
               }
            break;
         }
         return cEval;
      }

   /**
    * Three-way numeric comparison of the build numbers: 5 against 3 gives NEWER.
    */
   private char EvalPTSVer(int iPRPTSVer, int iIUPTSVer)
      {
         if (iPRPTSVer == iIUPTSVer)
         {
            return (SAME_VER);
         }
         else if (iPRPTSVer > iIUPTSVer)
         {
            return (NEWER);
         }
         else
         {
            return (OLDER);
         }
      }

   public void uninstall(UninstallerProxy up)
      throws InstallException {
   }

   public String getInstallStatusMessage() {
      return "Execute Command";
   }

   public String getUninstallStatusMessage() {
      return "Execute Command";
   }
}

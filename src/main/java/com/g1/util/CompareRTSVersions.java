/*
 * Decides whether the RTS version shipped in the installer is later than the RTS already
 * installed, and records the answer for the install flow. install builds the path to the installed
 * release file and reads its first token as the installed version. It reads the installer's
 * version from product metadata, compares the two field by field, and sets V_INSTALLER_VER,
 * V_INSTALLED_VER and V_UPGRADE_VERSION. The helpers share the sAddMsg field: each sets it before
 * it can fail, and install appends it to the logged error.
 */
package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.g1.install.util.G1_Exception;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;

public class CompareRTSVersions extends CustomCodeAction
{
  /**
   * Release file under the installed RTS bin directory; its first space-separated token is taken
   * as the installed version.
   */
  private static final String RTSRLS_FILE = "g1rtsrls";
  /**
   * Results of CompareVersions, seen from the installed side: NEWER means the installer's version
   * is later, OLDER means it is earlier, and SAME_VER means all four fields match.
   */
  private static final char NEWER = 'N';
  private static final char SAME_VER = 'E';
  private static final char OLDER = 'O';
  /**
   * Extra detail for the error log, written by the helper that fails and read in install's catch
   * block, so it reflects the last step that set it.
   */
  private String sAddMsg;

  public void install ( InstallerProxy ip ) throws InstallException
  {
    String SEPARATOR = ip.substitute ( "$/$" );

    String      sInstalledVer;

    // Resolves to <V_G1RTS_DIR>/g1rts/bin/g1rtsrls, built with the installer's separator.
    String      sInstalledRTSRlsFile = ip.substitute ( "$V_G1RTS_DIR$" ) +
                                       SEPARATOR + "g1rts" +
                                       SEPARATOR + "bin" +
                                       SEPARATOR + RTSRLS_FILE;
    String      sInstallerDir        = ip.substitute ( "$V_INSTALLER_DIR$" );
    String      sInstallerVer;

    try
    {
      sInstalledVer = GetInstalledVersion ( sInstalledRTSRlsFile );
      sInstallerVer = GetInstallerVersion ( sInstallerDir );
    }
    catch ( G1_Exception e )
    {
      // On any read failure the error is logged and install returns without setting any of the
      // three version variables.
      ErrorHandler.logError ( ip, e.getErrorCode() , "CompareRTSVersions: " + sAddMsg, "iu_rts" );
      return;
    }

    ip.setVariable ( "V_INSTALLER_VER" , sInstallerVer );
    ip.setVariable ( "V_INSTALLED_VER" , sInstalledVer );

    char  cResult = CompareVersions ( sInstalledVer , sInstallerVer );

    if ( cResult == NEWER )
    {
      // Only a later installer version marks an upgrade; equal and older versions both give N.
      ip.setVariable ( "V_UPGRADE_VERSION" , "Y" );
    }
    else if ( cResult == SAME_VER )
    {
      ip.setVariable ( "V_UPGRADE_VERSION" , "N" );
    }
    else /*cResult == OLDER*/
    {
      ip.setVariable ( "V_UPGRADE_VERSION" , "N" );
    }
  }

  private String GetInstalledVersion ( String sInstalledRTSFile )
                                                 throws G1_Exception
  {
    // A single read of at most 1024 bytes is made, so only the start of the file is examined.
    byte  abRTSRls[] = new byte [1024];
    int   iNumBytes;
    String   sRTSRls;
    StringTokenizer stRTSRls;
    String   sRTSVer;

    sRTSVer = new String ( "00.00.00.00" );

    FileInputStream   oRTSInStrm;

    try
    {
      File oInstalledRTSFile = new File ( sInstalledRTSFile );
      oRTSInStrm = new FileInputStream ( oInstalledRTSFile );
    }
    catch ( NullPointerException e )
    {
      return sRTSVer;
    }
    catch ( FileNotFoundException e )
    {
      return sRTSVer;
    }

    try
    {
      System.out.println("DEBUG: In GetInstalledVersion");

      iNumBytes = oRTSInStrm.read(abRTSRls);
      // For an empty file, read returns -1, and building the string with that length throws
      // IndexOutOfBoundsException, which is reported as error 8002.
      sRTSRls = new String ( abRTSRls , 0 , iNumBytes );
      stRTSRls = new StringTokenizer ( sRTSRls , " " );
      sRTSVer = stRTSRls.nextToken().trim();

    }
    catch ( IOException e )
    {
      sAddMsg = "Source String: oRTSInStrm" ;
      throw new G1_Exception ( 8001, G1_ErrorCodeMap.getErrorMessage(8001), "Fatal" );
    }
    catch ( IndexOutOfBoundsException e )
    {
      sAddMsg = "Source String: abRTSPAth" ;
      throw new G1_Exception ( 8002, G1_ErrorCodeMap.getErrorMessage(8002), "Fatal" );
    }
    finally
    {
      // Closes the stream on both the success and the error paths; a failure while closing is
      // ignored.
      try { oRTSInStrm.close(); } catch ( IOException e ) {}
    }
    System.out.println("DEBUG: sRTSVer: " + sRTSVer );
    // A blank version is rejected as fatal error 8003.
    if ( sRTSVer.trim().equals("") )
    {
      sAddMsg = "Empty RTS version string = \"" + sRTSVer + "\"";
      throw new G1_Exception ( 8003, G1_ErrorCodeMap.getErrorMessage(8003), "Fatal" );
    }

    return sRTSVer;
  }

  private String GetInstallerVersion ( String sInstallerDir )
                                                throws G1_Exception
  {
    final String sProdCode = "rts";

    // Set before the metadata read, so a G1_Exception thrown from it is logged with the source
    // directory.
    sAddMsg = "Source Directory: " + sInstallerDir;

    G1ProductMetadata meta = new G1ProductMetadata(sInstallerDir , sProdCode);
    meta.readProdMetadata();

    return meta.getProductVersion ().trim ();
  }

  private char CompareVersions ( String sInstalledVersion , String sInstallerVer )
  {
    int   iPRMajVer;
    int   iPRMinVer1;
    int   iPRMinVer2;
    int   iPRMinVer3;
    int   iIUMajVer;
    int   iIUMinVer1;
    int   iIUMinVer2;
    int   iIUMinVer3;

    iPRMajVer = getVersionNo ( sInstalledVersion , 0 );
    iIUMajVer = getVersionNo ( sInstallerVer , 0 );

    iPRMinVer1 = getVersionNo ( sInstalledVersion , 1 );
    iIUMinVer1 = getVersionNo ( sInstallerVer , 1 );

    iPRMinVer2 = getVersionNo ( sInstalledVersion , 2 );
    iIUMinVer2 = getVersionNo ( sInstallerVer , 2 );

    // The installed fourth field is read only when the string is longer than 8 characters, so a
    // three-field value such as 05.01.02 counts as 0 there; the installer's fourth field is always
    // read.
    if ( sInstalledVersion.length() > 8 )
      iPRMinVer3 = getVersionNo ( sInstalledVersion , 3 );
    else
      iPRMinVer3 = 0;
    iIUMinVer3 = getVersionNo ( sInstallerVer , 3 );

    if ( iPRMajVer == iIUMajVer )
    {
      if ( iPRMinVer1 == iIUMinVer1 )
      {
        if ( iPRMinVer2 == iIUMinVer2 )
        {
          if ( iPRMinVer3 == iIUMinVer3 )
          {
            return SAME_VER;
          }
          else
            if ( iPRMinVer3 > iIUMinVer3 )
            {
              return OLDER;
            }
          return NEWER;
        }
        else
          if ( iPRMinVer2 > iIUMinVer2 )
          {
            return OLDER;
          }
        return NEWER;
      }
      else
        if ( iPRMinVer1 > iIUMinVer1 )
        {
          return OLDER;
        }
      return NEWER;
    }
    else
      if ( iPRMajVer > iIUMajVer )
      {
        return OLDER;
      }
    return NEWER;
  }

  private int getVersionNo ( String sVer , int iNum )
  {
    String    sNum      = new String();
    StringTokenizer stVer;

    stVer = new StringTokenizer ( sVer , "." );

    for ( int i = 0 ; i < iNum + 1 ; i++ )
      sNum = stVer.nextToken();

    return ( Integer.valueOf(sNum).intValue() );
  }

  public void uninstall( UninstallerProxy up )
         throws InstallException {
    // Not implemented.
  }

  public String getInstallStatusMessage() {
    // Return a status message to be displayed during installation.
    return "Execute Command";
  }

  public String getUninstallStatusMessage() {
    // Return a status message to be displayed during uninstallation.
    return "Execute Command";
  }
}

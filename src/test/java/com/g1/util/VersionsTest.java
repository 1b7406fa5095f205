/*
 * Checks ValidateVersion and the installer actions that set variables from version comparisons.
 * ValidateVersion takes an installed or repository version first and an installer version second;
 * it answers 'N' when the second ranks higher, 'O' when it ranks lower and 'E' when they are
 * equal. The tests fix the order of the major, minor and patch fields, the build-type letter and
 * its number, the last field, and the rank of SNAPSHOT. The action tests write small XML files to
 * a temporary folder, pass that folder and other values as variables, and check the variables each
 * action sets, including the exit codes for missing metadata. The last tests cover the
 * operating-system support checks.
 */
package com.g1.util;

import static com.g1.util.CheckVersionsUtil.ValidateVersion;
import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class VersionsTest
{
    /**
     * A fresh folder for each test; missingMetadataIs7001ForPlatformProductsAnd7011ForOthers
     * relies on it holding no XML file.
     */
    @TempDir
    File dir;

    @Test
    void validateVersionOrdersMajorMinorAndPatch()
    {
        // Earlier fields decide before later ones: 11 against 12 gives 'N', and 12.00.00 against
        // 11.09.09 gives 'O' even though each later field of the second is higher.
        assertEquals('N', ValidateVersion("11.00.00.F01.01", "12.00.00.F01.01"));
        assertEquals('O', ValidateVersion("12.00.00.F01.01", "11.09.09.F09.09"));
        assertEquals('N', ValidateVersion("12.00.00.F01.01", "12.01.00.F01.01"));
        assertEquals('O', ValidateVersion("12.02.00.F01.01", "12.01.00.F01.01"));
        assertEquals('N', ValidateVersion("12.00.01.F01.01", "12.00.02.F01.01"));
        assertEquals('O', ValidateVersion("12.00.02.F01.01", "12.00.01.F01.01"));
        assertEquals('E', ValidateVersion("12.00.00.F01.01", "12.00.00.F01.01"));
        // When everything else is equal, the last field decides: 01 against 02 gives 'N'.
        assertEquals('N', ValidateVersion("12.00.00.F01.01", "12.00.00.F01.02"));
        assertEquals('O', ValidateVersion("12.00.00.F01.03", "12.00.00.F01.02"));
        // The number after the type letter outranks the last field, so F02.01 is newer than
        // F01.09.
        assertEquals('N', ValidateVersion("12.00.00.F01.09", "12.00.00.F02.01"));
        // SNAPSHOT ranks above any numbered version, on either side.
        assertEquals('N', ValidateVersion("99.00.00.F01.01", "SNAPSHOT"));
        assertEquals('O', ValidateVersion("SNAPSHOT", "01.00.00.F01.01"));
    }

    @Test
    void validateVersionBuildTypeMatrix()
    {
        // rows: repository type; columns: installer type F I O C S X
        String[] aRows = {"F:EONNNN", "I:NENNNN", "O:OOENNN", "C:OONENN", "S:OONNEN", "X:NNNNNE"};
        // charAt(2 + i) skips the two-character row prefix; for example, row "O:OOENNN" with i = 3
        // (C) expects ValidateVersion("12.00.00.O01.01", "12.00.00.C01.01") to give 'N'.
        String sTypes = "FIOCSX";
        for (String sRow : aRows)
            for (int i = 0; i < sTypes.length(); i++)
                assertEquals(sRow.charAt(2 + i), ValidateVersion("12.00.00." + sRow.charAt(0) + "01.01",
                        "12.00.00." + sTypes.charAt(i) + "01.01"), sRow + " against " + sTypes.charAt(i));
        // When the types are equal, the number after the letter decides: S01 against S02 gives
        // 'N', and O03 against O02 gives 'O'.
        assertEquals('N', ValidateVersion("12.00.00.S01.01", "12.00.00.S02.01"));
        assertEquals('O', ValidateVersion("12.00.00.O03.01", "12.00.00.O02.01"));
    }

    @Test
    void compareEIVersions() throws Exception
    {
        // The running EI version 12.00 is lower than the recorded 12.01, so V_EI_IS_OLDER is Y and
        // V_EXIT_CODE holds 1007, while getExitCode stays null, meaning the code is only stored as
        // a variable.
        InstallerProxy ip = install(new CompareEIVersions(), "V_PR_EI_VERSION=12.01.00.F01.01", "V_EI_VERSION=12.00.00.F01.01");
        assertEquals("Y", v(ip, "V_EI_IS_OLDER"));
        assertEquals("1007", v(ip, "V_EXIT_CODE"));
        assertNull(ip.getExitCode());
        ip = install(new CompareEIVersions(), "V_PR_EI_VERSION=12.00.00.F01.01", "V_EI_VERSION=12.00.00.F01.02");
        assertEquals("N", v(ip, "V_EI_IS_OLDER"));
        assertNull(v(ip, "V_EXIT_CODE"));
        // A recorded version of 0 never makes the running one older, and neither does a SNAPSHOT
        // running version against 99.00.00.F01.01, because SNAPSHOT ranks highest.
        assertEquals("N", v(install(new CompareEIVersions(), "V_PR_EI_VERSION=0", "V_EI_VERSION=12.00.00.F01.01"), "V_EI_IS_OLDER"));
        assertEquals("N", v(install(new CompareEIVersions(), "V_PR_EI_VERSION=99.00.00.F01.01", "V_EI_VERSION=SNAPSHOT"), "V_EI_IS_OLDER"));
    }

    /**
     * Rewrites les.xml in the test folder with the given version and compinstallerversion
     * 12.00.00.F01.01, and returns the variable that hands that folder over as EXTRACTOR_DIR.
     */
    private String les(String sVersion) throws Exception
    {
        write(new File(dir, "les.xml"), "<product version='" + sVersion + "' compinstallerversion='12.00.00.F01.01'/>");
        return "EXTRACTOR_DIR=" + dir;
    }

    @Test
    void compareVersionsChoosesFullOrUpgrade() throws Exception
    {
        // With V_VERSION=0 the Full set is chosen, V_UPGRADE is N, V_UPDATE_VERSION is Y and
        // V_IU_VERSION comes from les.xml; V_EI_VERSION equals compinstallerversion, so it is
        // valid.
        InstallerProxy ip = install(new CompareVersions(), les("12.01.00.F01.01"), "V_IU_PROD=LES", "V_VERSION=0",
                "V_EI_VERSION=12.00.00.F01.01");
        assertEquals("12.01.00.F01.01", v(ip, "V_IU_VERSION"));
        assertEquals("Y", v(ip, "V_UPDATE_VERSION"));
        assertEquals("Full", v(ip, "CHOSEN_INSTALL_SET"));
        assertEquals("N", v(ip, "V_UPGRADE"));
        assertEquals("Y", v(ip, "V_EI_VALID_VERSION"));

        // Installed 12.00 is below 12.01, which gives Upgrade; V_EI_VERSION 11.00 is below
        // compinstallerversion 12.00, so V_EI_VALID_VERSION is N.
        ip = install(new CompareVersions(), les("12.01.00.F01.01"), "V_IU_PROD=LES", "V_VERSION=12.00.00.F01.01",
                "V_EI_VERSION=11.00.00.F01.01");
        assertEquals("Upgrade", v(ip, "CHOSEN_INSTALL_SET"));
        assertEquals("Y", v(ip, "V_UPGRADE"));
        assertEquals("N", v(ip, "V_EI_VALID_VERSION"));

        // With the same version installed, V_UPDATE_VERSION is N and no install set is chosen; a
        // SNAPSHOT V_EI_VERSION still counts as valid.
        ip = install(new CompareVersions(), les("12.01.00.F01.01"), "V_IU_PROD=LES", "V_VERSION=12.01.00.F01.01",
                "V_EI_VERSION=SNAPSHOT");
        assertEquals("N", v(ip, "V_UPDATE_VERSION"));
        assertNull(v(ip, "CHOSEN_INSTALL_SET"));
        assertEquals("Y", v(ip, "V_EI_VALID_VERSION"));
    }

    @Test
    void missingMetadataIs7001ForPlatformProductsAnd7011ForOthers() throws Exception
    {
        for (String sCode : new String[] {"LES", "JVM", "RTS", "GSL"})
        {
            // For LES, JVM and RTS the code is 7001, and for GSL it is 7011; V_EXIT_MSG names the
            // missing file, for example gsl.xml.
            String sExpected = sCode.equals("GSL") ? "7011" : "7001";
            InstallerProxy ip = install(new CompareVersions(), "EXTRACTOR_DIR=" + dir, "V_IU_PROD=" + sCode);
            assertEquals(sExpected, v(ip, "V_EXIT_CODE"), sCode);
            assertEquals(sCode.toLowerCase() + ".xml", v(ip, "V_EXIT_MSG"));
            // CompareVersion25 must report the same codes as CompareVersions.
            assertEquals(sExpected, v(install(new CompareVersion25(), "EXTRACTOR_DIR=" + dir, "V_IU_PROD=" + sCode),
                    "V_EXIT_CODE"), sCode);
        }
    }

    @Test
    void compareVersion25NamesFromAndToVersions() throws Exception
    {
        // The short forms drop leading zeros and the build part: 12.00.00.F01.01 gives 12.0 and
        // 12.01.02.F01.01 gives 12.1.2, and a V_EI_VERSION equal to compinstallerversion keeps
        // V_EI_VALID_VERSION at Y.
        InstallerProxy ip = install(new CompareVersion25(), les("12.01.02.F01.01"), "V_IU_PROD=LES",
                "V_VERSION=12.00.00.F01.01", "V_EI_VERSION=12.00.00.F01.01");
        assertEquals("12.0", v(ip, "V_FROM_VER"));
        assertEquals("12.1.2", v(ip, "V_TO_VER"));
        assertEquals("Upgrade", v(ip, "CHOSEN_INSTALL_SET"));
        assertEquals("Y", v(ip, "V_EI_VALID_VERSION"));
        ip = install(new CompareVersion25(), les("SNAPSHOT"), "V_IU_PROD=LES", "V_VERSION=0",
                "V_EI_VERSION=12.00.00.F01.01");
        // Version 0 becomes 0.0, and SNAPSHOT passes through unchanged.
        assertEquals("0.0", v(ip, "V_FROM_VER"));
        assertEquals("SNAPSHOT", v(ip, "V_TO_VER"));
        assertEquals("Full", v(ip, "CHOSEN_INSTALL_SET"));
    }

    @Test
    void compareLESAndJVMModules() throws Exception
    {
        // These two actions expect their XML under a modules sub-folder of EXTRACTOR_DIR, unlike
        // CompareVersions, whose les.xml sits at the folder's top.
        write(new File(dir, "modules/les.xml"), "<product version='12.01.00.F01.01'/>");
        write(new File(dir, "modules/jvm.xml"), "<product version='01.08.00.F01.01'/>");
        String sDir = "EXTRACTOR_DIR=" + dir;
        // V_IU_PROD_PR_VERSION is compared with the module file: 12.00 below 12.01 sets the
        // upgrade flag, 0 sets the full-install flag, and an equal version sets neither.
        InstallerProxy ip = install(new CompareLESVersions(), sDir, "V_IU_PROD=LES", "V_IU_PROD_PR_VERSION=12.00.00.F01.01");
        assertEquals("Y", v(ip, "V_UPGRADE_VERSION"));
        assertEquals("N", v(ip, "V_INSTALL_FULL_VERSION"));
        assertEquals("Yes", v(ip, "V_CONTINUE_PROCESS"));
        ip = install(new CompareLESVersions(), sDir, "V_IU_PROD=LES", "V_IU_PROD_PR_VERSION=0");
        assertEquals("N", v(ip, "V_UPGRADE_VERSION"));
        assertEquals("Y", v(ip, "V_INSTALL_FULL_VERSION"));
        ip = install(new CompareLESVersions(), sDir, "V_IU_PROD=LES", "V_IU_PROD_PR_VERSION=12.01.00.F01.01");
        assertEquals("N", v(ip, "V_UPGRADE_VERSION"));
        assertEquals("N", v(ip, "V_INSTALL_FULL_VERSION"));

        assertEquals("Y", v(install(new CompareJVMVersions(), sDir, "V_IU_PROD=JVM",
                "V_IU_PROD_PR_VERSION=01.07.00.F01.01"), "V_UPGRADE_JVM_VERSION"));
        assertEquals("N", v(install(new CompareJVMVersions(), sDir, "V_IU_PROD=JVM",
                "V_IU_PROD_PR_VERSION=01.08.00.F01.01"), "V_UPGRADE_JVM_VERSION"));

        // A folder that does not exist gives 7001, and for JVM getExitCode also returns 7001, so
        // here the code is set on the installer, unlike the 1007 case in compareEIVersions.
        ip = install(new CompareJVMVersions(), "EXTRACTOR_DIR=" + dir + "/none", "V_IU_PROD=JVM");
        assertEquals("7001", v(ip, "V_EXIT_CODE"));
        assertEquals(Integer.valueOf(7001), ip.getExitCode());
        assertEquals("7001", v(install(new CompareLESVersions(), "EXTRACTOR_DIR=" + dir + "/none", "V_IU_PROD=LES"), "V_EXIT_CODE"));
    }

    @Test
    void compareRTSVersions() throws Exception
    {
        // The installer's RTS version has four fields and comes from rts.xml under
        // V_INSTALLER_DIR; the installed version comes from g1rts/bin/g1rtsrls under V_G1RTS_DIR.
        write(new File(dir, "inst/rts.xml"), "<product version='04.03.00.00'/>");
        String[] aVars = {"V_G1RTS_DIR=" + dir, "V_INSTALLER_DIR=" + dir + "/inst"};
        write(new File(dir, "g1rts/bin/g1rtsrls"), "04.02.00.01 runtime\n");
        InstallerProxy ip = install(new CompareRTSVersions(), aVars);
        assertEquals("04.02.00.01", v(ip, "V_INSTALLED_VER"));
        assertEquals("04.03.00.00", v(ip, "V_INSTALLER_VER"));
        assertEquals("Y", v(ip, "V_UPGRADE_VERSION"));
        write(new File(dir, "g1rts/bin/g1rtsrls"), "04.03.00.00\n");
        assertEquals("N", v(install(new CompareRTSVersions(), aVars), "V_UPGRADE_VERSION"));

        write(new File(dir, "g1rts/bin/g1rtsrls"), "\n");
        assertEquals("8003", v(install(new CompareRTSVersions(), aVars), "V_EXIT_CODE"));
        new File(dir, "g1rts/bin/g1rtsrls").delete();
        ip = install(new CompareRTSVersions(), aVars);
        assertEquals("00.00.00.00", v(ip, "V_INSTALLED_VER"));
        assertEquals("Y", v(ip, "V_UPGRADE_VERSION"));
    }

    @Test
    void checkVersionOnThisLinux() throws Exception
    {
        InstallerProxy ip = install(new CheckVersion(), "V_OS_NAME=REDHAT", "V_OS_VERSION=8.6",
                "V_GLIBC_VERSION=2.28.1");
        assertEquals("Y", v(ip, "V_IS_OS_SUPPORTED"));
        // The details string reports glibc 2.28.1 as 2.28.
        assertTrue(v(ip, "V_OS_DETAILS_STRING").contains("The Glibc Value is :: 2.28"));
        // SUSE 11 with glibc 2.26 is refused, and so is the newer SUSE 15.4 when its glibc is
        // 2.11.3; Gentoo is refused as well.
        assertEquals("N", v(install(new CheckVersion(), "V_OS_NAME=SUSE Linux", "V_OS_VERSION=11",
                "V_GLIBC_VERSION=2.26"), "V_IS_OS_SUPPORTED"));
        assertEquals("N", v(install(new CheckVersion(), "V_OS_NAME=SUSE Linux", "V_OS_VERSION=15.4",
                "V_GLIBC_VERSION=2.11.3"), "V_IS_OS_SUPPORTED"));
        assertEquals("N", v(install(new CheckVersion(), "V_OS_NAME=Gentoo"), "V_IS_OS_SUPPORTED"));
    }

    @Test
    void unixAndWindowsDetails() throws Exception
    {
        InstallerProxy ip = new InstallerProxy(host("SILENT", "V_OS_NAME=HP-UX"));
        // Each element comes from CheckVersionXMLParser with a proxy whose V_OS_NAME matches the
        // OS name asked for.
        Element hpux = CheckVersionXMLParser.getOSTypeContext("HP-UX", ip);
        InstallerProxy ipSun = new InstallerProxy(host("SILENT", "V_OS_NAME=SunOS"));
        Element solaris = CheckVersionXMLParser.getOSTypeContext("SunOS", ipSun);
        // os.version and os.arch are JVM-wide, so they are saved here and restored in finally to
        // keep other tests in the same JVM unaffected.
        String sVersion = System.getProperty("os.version");
        String sArch = System.getProperty("os.arch");
        try
        {
            System.setProperty("os.version", "B.11.31");
            System.setProperty("os.arch", "IA64");
            // HP-UX B.11.31 passes on IA64 but not on PA_RISC2.0, so the architecture matters as
            // well as the version; for SunOS, 5.11 passes and 5.10 does not.
            assertTrue(new UnixOSDetails().isSupportedOS(ip, hpux));
            System.setProperty("os.arch", "PA_RISC2.0");
            assertFalse(new UnixOSDetails().isSupportedOS(ip, hpux));
            System.setProperty("os.version", "5.11");
            assertTrue(new UnixOSDetails().isSupportedOS(ipSun, solaris));
            System.setProperty("os.version", "5.10");
            assertFalse(new UnixOSDetails().isSupportedOS(ipSun, solaris));
        }
        finally
        {
            System.setProperty("os.version", sVersion);
            System.setProperty("os.arch", sArch);
        }
        // WinOSDetails gets the HP-UX proxy and the restored properties, with only the Windows
        // Server 2019 element, and must still answer true.
        assertTrue(new WinOSDetails().isSupportedOS(ip, CheckVersionXMLParser.getOSTypeContext("Windows Server 2019", ip)));
    }
}

/*
 * Tests for the actions that create, read and update the product repository in the install folder,
 * and for those that read product metadata XML from an extract folder. Most tests seed the
 * repository with IA.repo or ProdRepo calls, run one action, then check the variables it set or
 * reload the repository through IA.pr to see what it wrote. meta writes metadata files under
 * dir/extract, and extract and home give the EXTRACTOR_DIR and USER_INSTALL_DIR entries that point
 * actions at those folders. Failure paths are checked through the code left in V_EXIT_CODE, each
 * tied to a missing folder, repository or metadata file.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryJobsTest
{
    @TempDir
    File dir;

    /**
     * A "CODE:version" entry for IA.repo, at the same version as the installer version that repo
     * uses to create the repository.
     */
    static final String LES = "LES:12.00.00.F01.01";

    private File meta(String sName, String sXml) throws Exception
    {
        return write(new File(dir, "extract/" + sName), sXml);
    }

    private String extract()
    {
        return "EXTRACTOR_DIR=" + new File(dir, "extract");
    }

    private String home()
    {
        return "USER_INSTALL_DIR=" + dir;
    }

    @Test
    void createPRWritesRootValuesWithDefaults() throws Exception
    {
        File oHome = new File(dir, "new/spectrum");
        // The folder new/spectrum does not exist yet. Without V_USER_OS_BIT or
        // V_INSTALL_CONFIG_TYPE, the defaults "32" and "Standard" are expected.
        install(new CreatePRAction(), "USER_INSTALL_DIR=" + oHome, "V_EI_VERSION=12.00.00.F01.01");
        ProdRepo pr = pr(oHome);
        assertEquals("12.00.00.F01.01", pr.getInstallerVersion());
        assertEquals("32", pr.getUserChoiceBit());
        assertEquals("Standard", pr.getConfigType());

        // A second run on the same folder is expected to overwrite both values, and each pr call
        // reads them again from disk.
        install(new CreatePRAction(), "USER_INSTALL_DIR=" + oHome, "V_USER_OS_BIT=64", "V_INSTALL_CONFIG_TYPE=DatabaseOnly");
        assertEquals("64", pr(oHome).getUserChoiceBit());
        assertEquals("DatabaseOnly", pr(oHome).getConfigType());
    }

    @Test
    void createPRLogs1005WhenTheFolderCannotBeMade() throws Exception
    {
        // A plain file sits where a parent folder must go, so the folder cannot be made. Code 1005
        // is expected both in the variable and as the proxy's exit code.
        write(new File(dir, "file"), "x");
        InstallerProxy ip = install(new CreatePRAction(), "USER_INSTALL_DIR=" + dir + "/file/spectrum");
        assertEquals("1005", v(ip, "V_EXIT_CODE"));
        assertEquals(Integer.valueOf(1005), ip.getExitCode());
    }

    @Test
    void checkPRReadsTheRecordedProducts() throws Exception
    {
        ProdRepo pr = repo(dir, LES, "JVM:01.08.00.F01.01");
        // Non-default values are written back so that CheckPRAction has something other than the
        // defaults to report.
        pr.updateUserChoiceBit("64");
        pr.updateInstallConfigType("DatabaseOnly");
        pr.writeProductRepository();
        // V_<code>_EXIST is expected to be Y for the recorded LES and JVM and N for RTS, which is
        // not recorded. V_LESLIE_PATH is expected to be the install folder.
        InstallerProxy ip = install(new CheckPRAction(), home(), "V_UPGRADE_VERSION=Y");
        assertEquals("Y", v(ip, "V_PR_EXIST"));
        assertEquals("Y", v(ip, "V_LES_EXIST"));
        assertEquals("12.00.00.F01.01", v(ip, "V_LES_VERSION"));
        // The date is read from the same repository, so the test needs no fixed date.
        assertEquals(pr.getProductInstallDate("LES", "12.00.00.F01.01").toString(), v(ip, "V_LES_INSTALL_DT"));
        assertEquals("Y", v(ip, "V_JVM_EXIST"));
        assertEquals("N", v(ip, "V_RTS_EXIST"));
        assertEquals("64", v(ip, "V_PR_USER_OS_BIT"));
        assertEquals("DatabaseOnly", v(ip, "V_INSTALL_CONFIG_TYPE"));
        assertEquals(dir.getPath(), v(ip, "V_LESLIE_PATH"));

        // With no repository here, V_PR_EXIST is expected to be N and the version "0".
        ip = install(new CheckPRAction(), "USER_INSTALL_DIR=" + new File(dir, "none"));
        assertEquals("N", v(ip, "V_PR_EXIST"));
        assertEquals("0", v(ip, "V_LES_VERSION"));
        assertEquals("N", v(ip, "V_LES_EXIST"));
    }

    @Test
    void databaseRepositoryListsTheDatabasesAdded() throws Exception
    {
        // Names are expected in the order added, US then CA, joined with commas, with the count as
        // text.
        install(new CreateDatabasePRAction(), home(), "V_EI_VERSION=12.00.00.F01.01");
        install(new UpdateDatabasePRAction(), home(), "V_NAME=US");
        install(new UpdateDatabasePRAction(), home(), "V_NAME=CA");
        InstallerProxy ip = install(new GetPRDatabaseList(), home());
        assertEquals("US,CA", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        assertEquals("2", v(ip, "CHOSEN_INSTALL_FEATURE_NUM"));

        // Updating where no repository exists is expected to give 1006.
        ip = install(new UpdateDatabasePRAction(), "USER_INSTALL_DIR=" + new File(dir, "none"), "V_NAME=US");
        assertEquals("1006", v(ip, "V_EXIT_CODE"));
    }

    @Test
    void updatePRRecordsRootAndProducts() throws Exception
    {
        repo(dir);
        // Type R updates root values and type P records a product. The later GSL run passes
        // 99.00.00.F01.01, but the installer version is expected to stay at the 12.01.00.F01.01
        // from the LES run.
        install(new UpdatePRAction(), home(), "V_PR_TYPE=R", "V_USER_OS_BIT=64");
        InstallerProxy ip = install(new UpdatePRAction(), home(), "V_PR_TYPE=P", "V_NAME=LES", "V_LONG_NAME=Spectrum",
                "V_VERSION=12.00.00.F01.01", "V_EI_VERSION=12.01.00.F01.01");
        assertEquals("0", v(ip, "V_EXIT_CODE"));
        install(new UpdatePRAction(), home(), "V_PR_TYPE=P", "V_NAME=GSL", "V_LONG_NAME=Global Sentry",
                "V_VERSION=03.00.00.F01.01", "V_EI_VERSION=99.00.00.F01.01");
        ProdRepo pr = pr(dir);
        assertEquals("64", pr.getUserChoiceBit());
        assertEquals("Spectrum", pr.getProductName("LES"));
        assertEquals("12.00.00.F01.01", pr.getProductLatestVersion("LES"));
        assertEquals("03.00.00.F01.01", pr.getProductLatestVersion("GSL"));
        assertEquals("12.01.00.F01.01", pr.getInstallerVersion());
    }

    @Test
    void updatePRRecordsComponentsFromTheProductMetadata() throws Exception
    {
        repo(dir, LES, "GSL:03.00.00.F01.01");
        // The component's version, files and modules come from gsl.xml, which is chosen by
        // V_IU_PROD.
        meta("gsl.xml", "<product version='03.00.00.F01.01'>"
                + "<component name='GCOMMON' version='01.00' files='a.jar,b.jar' modules='gm'/></product>");
        // V_USE_GCOMMON lists the products using the component, and V_USE_CNT_GCOMMON gives their
        // count. UNC is not a recorded product, yet it is expected to gain an entry at
        // 00.00.00.H00.00 that maps GCOMMON to 01.00.
        String[] aVars = {home(), extract(), "V_PR_TYPE=C", "V_COMP_NAME=GCOMMON", "V_IU_PROD=GSL",
                "V_IU_VERSION=03.00.00.F01.01", "V_USE_GCOMMON=GSL,LES,UNC", "V_USE_CNT_GCOMMON=3"};
        assertEquals("0", v(install(new UpdatePRAction(), aVars), "V_EXIT_CODE"));
        ProdRepo pr = pr(dir);
        assertEquals("01.00", pr.getComponentLatestVersion("GCOMMON"));
        assertEquals("a.jar,b.jar", pr.getCompFileNames("GCOMMON"));
        assertEquals("gm", pr.getComponentModules("GCOMMON", "01.00"));
        assertEquals("[GSL, LES, UNC]", pr.getComponentInuseBy("GCOMMON", "01.00").toString());
        assertEquals("01.00", pr.getProductComponents("UNC", "00.00.00.H00.00").get("GCOMMON"));

        // With V_INSTALL_GCOMMON=N and no EXTRACTOR_DIR, IGB is expected to join the users of the
        // recorded 01.00.
        install(new UpdatePRAction(), home(), "V_PR_TYPE=C", "V_COMP_NAME=GCOMMON", "V_INSTALL_GCOMMON=N",
                "V_IU_PROD=IGB", "V_IU_VERSION=01.00.00.F01.01");
        assertTrue(pr(dir).getComponentInuseBy("GCOMMON", "01.00").contains("IGB"));
    }

    @Test
    void updatePRErrorPaths() throws Exception
    {
        // 1006 is expected before any repository exists, 5002 for the unknown type X, and 7001 for
        // the missing gsl.xml, whose name is put in V_EXIT_MSG.
        assertEquals("1006", v(install(new UpdatePRAction(), home(), "V_PR_TYPE=P"), "V_EXIT_CODE"));
        repo(dir);
        assertEquals("5002", v(install(new UpdatePRAction(), home(), "V_PR_TYPE=X"), "V_EXIT_CODE"));
        InstallerProxy ip = install(new UpdatePRAction(), home(), extract(), "V_PR_TYPE=C", "V_COMP_NAME=C1", "V_IU_PROD=GSL");
        assertEquals("7001", v(ip, "V_EXIT_CODE"));
        assertEquals("gsl.xml", v(ip, "V_EXIT_MSG"));
    }

    @Test
    void prodListLeavesOutServerAndOldProducts() throws Exception
    {
        // With no repository and the stored flag false, the SWING UI expects "LES", and the run
        // without INSTALLER_UI expects no list.
        InstallerProxy ip = install(new GetPRProdList(), home(), "V_STORED_LESLIE_EXIST=false", "INSTALLER_UI=SWING");
        assertEquals("LES", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        ip = install(new GetPRProdList(), home(), "V_STORED_LESLIE_EXIST=false");
        assertNull(v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));

        // The expected lists do not match the recorded codes one for one: JVM, ROU and IAR never
        // appear, while LIM and GLOBAL do. LES appears only with V_UPGRADE_VERSION=Y, and the
        // count matches the list's length.
        repo(dir, LES, "JVM:01.08", "ROU:01.00", "IAR:01.00", "GSL:03.00");
        ip = install(new GetPRProdList(), home(), "V_STORED_LESLIE_EXIST=true");
        assertEquals("GSL,LIM,GLOBAL", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        ip = install(new GetPRProdList(), home(), "V_STORED_LESLIE_EXIST=true", "V_UPGRADE_VERSION=Y");
        assertEquals("LES,GSL,LIM,GLOBAL", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        assertEquals("4", v(ip, "CHOSEN_INSTALL_FEATURE_NUM"));

        // A separate repository holding only LES and ROU is expected to give just LIM.
        repo(new File(dir, "rou"), LES, "ROU:01.00");
        ip = install(new GetPRProdList(), "USER_INSTALL_DIR=" + dir + "/rou", "V_STORED_LESLIE_EXIST=true");
        assertEquals("LIM", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        assertEquals("1", v(ip, "CHOSEN_INSTALL_FEATURE_NUM"));
    }

    @Test
    void installedModulesAndNames() throws Exception
    {
        repo(dir, LES, "GSL:03.00");
        // Codes are expected in the order recorded.
        InstallerProxy ip = install(new GetInstalledModules(), home());
        assertEquals("LES,GSL", v(ip, "V_CHOSEN_INSTALL_FEATURE_LIST"));
        assertEquals("2", v(ip, "V_CHOSEN_INSTALL_FEATURE_NUM"));

        // Names come from the repository's long names, the "<code> product" set by IA.repo, in an
        // HTML form and in a form separated by newlines that starts with " \n". An empty code list
        // gives a fixed message instead.
        ip = install(new GetInstalledList(), home(), "V_PROD_CODE_INSTALLED_LIST=LES,GSL");
        assertEquals("<UL><LI>LES product<LI>GSL product", v(ip, "V_INST_PROD_NAME_LIST_WIN"));
        assertEquals(" \nLES product\nGSL product", v(ip, "V_INST_PROD_NAME_LIST"));
        assertEquals("2", v(ip, "V_INST_PROD_CNT"));
        ip = install(new GetInstalledList(), home(), "V_PROD_CODE_INSTALLED_LIST=");
        assertEquals("No Product Installed or Upgraded", v(ip, "V_INST_PROD_NAME_LIST"));
    }

    /**
     * Each product has a display name, a disk size and a platform flag.
     */
    static final String G1META = "<g1metadata>"
            + "<product code='LES' akaname='Spectrum' diskspace='1000' platform='Y'/>"
            + "<product code='JVM' akaname='Java' diskspace='200' platform='Y'/>"
            + "<product code='GSL' akaname='Global Sentry' diskspace='30' platform='N'/>"
            + "<product code='UNC' akaname='Universal Name' diskspace='4' platform='N'/></g1metadata>";

    @Test
    void prodInfoFromMetadataAndRepository() throws Exception
    {
        meta("g1metadata.xml", G1META);
        repo(dir, LES);
        // The name and size come from the metadata. LES, marked platform='Y', expects the OS in
        // its file name. GSL, marked 'N', expects iu_gsl.exe on win and iu_gsl.bin on linux.
        InstallerProxy ip = install(new GetProdInfo(), home(), extract(), "V_IU_PROD=LES", "V_OS_NAME_S=linux");
        assertEquals("Spectrum", v(ip, "V_IU_PROD_NAME"));
        assertEquals("1000", v(ip, "V_IU_PROD_SIZE"));
        assertEquals("iu_les_linux.bin", v(ip, "V_IU_FILENAME"));
        assertEquals("Y", v(ip, "V_IU_PROD_EXIST"));
        assertEquals("12.00.00.F01.01", v(ip, "V_IU_PROD_PR_VERSION"));
        // The install date is only checked to differ from "0".
        assertNotEquals("0", v(ip, "V_IU_PROD_PR_INSTALL_DT"));

        ip = install(new GetProdInfo(), home(), extract(), "V_IU_PROD=GSL", "V_OS_NAME_S=win");
        assertEquals("iu_gsl.exe", v(ip, "V_IU_FILENAME"));
        assertEquals("N", v(ip, "V_IU_PROD_EXIST"));
        ip = install(new GetProdInfo(), home(), extract(), "V_IU_PROD=GSL", "V_OS_NAME_S=linux");
        assertEquals("iu_gsl.bin", v(ip, "V_IU_FILENAME"));

        // LESDB in a DatabaseOnly setup is expected to report LES's recorded version.
        ip = install(new GetProdInfo(), home(), extract(), "V_IU_PROD=LESDB", "V_INSTALL_CONFIG_TYPE=DatabaseOnly");
        assertEquals("12.00.00.F01.01", v(ip, "V_IU_PROD_PR_VERSION"));

        // A missing extract folder is expected to give 2001.
        ip = install(new GetProdInfo(), home(), "EXTRACTOR_DIR=" + dir + "/none", "V_IU_PROD=LES");
        assertEquals("2001", v(ip, "V_EXIT_CODE"));
    }

    @Test
    void productListNamesAndSpace() throws Exception
    {
        meta("g1metadata.xml", G1META);
        // UNC is in V_IGNORE_PRODS, so only GSL is counted in V_IU_CNT and named in V_PROD_NAME_2.
        // LES's name still heads the list. The required space, 1230, equals 1000 + 200 + 30, the
        // sizes of LES, JVM and GSL, shown with a grouping comma in V_REQUIRED_SPACE.
        InstallerProxy ip = install(new GetProductList(), home(), extract(), "CHOSEN_INSTALL_FEATURE_LIST=GSL,UNC",
                "V_STORED_LESLIE_EXIST=false", "V_IGNORE_PRODS=UNC");
        assertEquals("<UL><LI>Spectrum<LI>Global Sentry</UL>", v(ip, "V_PROD_NAME_LIST_WIN"));
        assertEquals("Spectrum\n    Global Sentry", v(ip, "V_PROD_NAME_LIST"));
        assertEquals("GSL", v(ip, "V_PROD_CODE"));
        assertEquals("1", v(ip, "V_IU_CNT"));
        assertEquals("Global Sentry<BR>", v(ip, "V_PROD_NAME_2"));
        assertEquals("", v(ip, "V_PROD_NAME_3"));
        assertEquals("1,230", v(ip, "V_REQUIRED_SPACE"));
        assertEquals("1230", v(ip, "DEVELOPER_DISK_SPACE_ADDITIONAL"));
        assertEquals("Y", v(ip, "V_ENOUGH_DISK_SPACE"));
        assertNotEquals("0", v(ip, "V_AVAILABLE_SPACE"));

        // With the stored flag true and only UNC chosen, the required space is expected to be just
        // UNC's 4.
        ip = install(new GetProductList(), home(), extract(), "CHOSEN_INSTALL_FEATURE_LIST=UNC",
                "V_STORED_LESLIE_EXIST=true", "V_ENOUGH_DISK_SPACE=Y", "DEVELOPER_DISK_SPACE_ADDITIONAL=1230");
        assertEquals("4", v(ip, "V_REQUIRED_SPACE"));
        assertEquals("Universal Name", v(ip, "V_PROD_NAME_LIST"));
    }

    @Test
    void iuProdVersionAgainstTheInstaller() throws Exception
    {
        repo(dir, LES);
        // LES is recorded at 12.00.00.F01.01. A newer installer version expects N, an equal one E
        // and an older one O.
        assertEquals("N", v(install(new CompareIUProdVersion(), home(), "V_INSTALLER_VERSION=12.01.00.F01.01"), "V_CHECK_VERSION"));
        assertEquals("E", v(install(new CompareIUProdVersion(), home(), "V_INSTALLER_VERSION=12.00.00.F01.01"), "V_CHECK_VERSION"));
        assertEquals("O", v(install(new CompareIUProdVersion(), home(), "V_INSTALLER_VERSION=11.00.00.F01.01"), "V_CHECK_VERSION"));
        repo(dir);
        assertEquals("N", v(install(new CompareIUProdVersion(), home()), "V_IU_PROD_EXIST"));
    }

    static final String GSL_META = "<product version='03.00.00.F01.01'>"
            + "<component name='C1' version='02.00.00.F01.01'/><component name='C2' version='01.00.00.F01.01'/>"
            + "<component name='C3' version='01.00.00.F01.01'/></product>";

    @Test
    void moduleVersionsAndComponentSteps() throws Exception
    {
        // The metadata has C1 at 02.00, C2 at 01.00 and C3 at 01.00, while the repository records
        // C1 and C2 at 01.00 for LES.
        meta("gsl.xml", GSL_META);
        ProdRepo pr = repo(dir, LES);
        pr.addComponent("C1", "01.00.00.F01.01", "", "LES", "12.00.00.F01.01", "");
        pr.addComponent("C2", "01.00.00.F01.01", "", "LES", "12.00.00.F01.01", "");
        pr.writeProductRepository();
        // C1 is newer than recorded and C3 is not recorded, so both expect V_INSTALL Y. C2 is
        // equal and expects N. V_USE_C1 is LES with count 1, while C2 and C3 report 0.
        InstallerProxy ip = install(new CompareModuleVersions(), home(), extract(), "V_IU_PROD=GSL");
        assertEquals("3", v(ip, "V_COMPONENT_CNT"));
        assertEquals("Y", v(ip, "V_INSTALL_C1"));
        assertEquals("LES", v(ip, "V_USE_C1"));
        assertEquals("1", v(ip, "V_USE_CNT_C1"));
        assertEquals("N", v(ip, "V_INSTALL_C2"));
        assertEquals("0", v(ip, "V_USE_C2"));
        assertEquals("Y", v(ip, "V_INSTALL_C3"));
        assertEquals("0", v(ip, "V_USE_CNT_C3"));

        // A missing unc.xml is expected to give 7001, and a missing repository 7004.
        assertEquals("7001", v(install(new CompareModuleVersions(), home(), extract(), "V_IU_PROD=UNC"), "V_EXIT_CODE"));
        assertEquals("7004", v(install(new CompareModuleVersions(), "USER_INSTALL_DIR=" + dir + "/none", extract(),
                "V_IU_PROD=GSL"), "V_EXIT_CODE"));

        // V_CURRENT_CNT is read as a zero-based index into the metadata's components and then
        // raised by one: 0 gives C1 and 1, and 2 gives C3 and 3.
        ip = install(new GetComponent(), extract(), "V_IU_PROD=GSL", "V_CURRENT_CNT=0");
        assertEquals("C1", v(ip, "V_COMP_NAME"));
        assertEquals("1", v(ip, "V_CURRENT_CNT"));
        ip = install(new GetComponent(), extract(), "V_IU_PROD=GSL", "V_CURRENT_CNT=2");
        assertEquals("C3", v(ip, "V_COMP_NAME"));
        assertEquals("3", v(ip, "V_CURRENT_CNT"));
    }

    @Test
    void componentInUse() throws Exception
    {
        ProdRepo pr = repo(dir, LES);
        pr.addComponent("C1", "01.00", "", "LES", "12.00.00.F01.01", "");
        pr.writeProductRepository();
        // C1 is recorded for LES at 01.00 and expects "true", while C2 was never recorded and
        // expects "false". With no repository, a NonfatalInstallException is expected instead of
        // an exit code.
        UninstallerProxy up = uninstall(new ComponentInUse(), home(), "V_COMPONENT_NAME=C1", "V_VERSION=01.00");
        assertEquals("true", v(up, "V_COMPONENT_IN_USE"));
        up = uninstall(new ComponentInUse(), home(), "V_COMPONENT_NAME=C2", "V_VERSION=01.00");
        assertEquals("false", v(up, "V_COMPONENT_IN_USE"));
        assertThrows(NonfatalInstallException.class,
                () -> uninstall(new ComponentInUse(), "USER_INSTALL_DIR=" + dir + "/none"));
    }
}

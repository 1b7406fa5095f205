/*
 * Runs uninstall, upgrade and repair actions against a product repository and server tree built in
 * a temporary folder, and each action is pointed at that folder through USER_INSTALL_DIR. The
 * components fixture registers a product with one component only it uses and one that LES also
 * uses, and writes both components' files to disk. assertUninstalled then checks that the product
 * and its own component are gone from the repository and the disk, while the shared component
 * keeps LES as its user and keeps its files. Other tests cover the uninstaller scripts run for
 * each product, loading an access-key jar onto the class path, replacing the spatial server entry
 * with LIM, and putting a server backup back in place.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UninstallJobsTest
{
    /**
     * JUnit gives each test method its own empty folder, so repositories and files written by one
     * test never reach another.
     */
    @TempDir
    File dir;

    private String home()
    {
        return "USER_INSTALL_DIR=" + dir;
    }

    private File file(String sPath) throws Exception
    {
        // The content is a placeholder; the assertions only check whether a path exists.
        return write(new File(dir, sPath), "x");
    }

    /** SHARED used by the product and LES, OWN by the product alone. */
    private ProdRepo components(String sCode, String sVersion) throws Exception
    {
        // LES is registered next to the product so that SHARED still has a user once the product
        // is gone.
        ProdRepo pr = repo(dir, "LES:12.00.00.F01.01", sCode + ":" + sVersion);
        // The last arguments, om and sm, match the module folders written below, server/modules/om
        // and server/modules/sm; uninstalling must remove the om folder whole.
        pr.addComponent("OWN", "01.00.00.F01.01", "own.jar,own2.jar", sCode, sVersion, "om");
        pr.addComponent("SHARED", "01.00.00.F01.01", "shared.jar", sCode, sVersion, "sm");
        // This marking is what keeps SHARED installed: after the uninstall, its in-use list must
        // read [LES] rather than the component disappearing.
        pr.setComponentInuseBy("SHARED", "01.00.00.F01.01", "LES", "12.00.00.F01.01");
        pr.writeProductRepository();
        // OWN's two jars sit in different folders, deploy and import, because some uninstallers
        // leave the import copy in place (see bImport).
        file("server/app/deploy/own.jar");
        file("server/app/import/own2.jar");
        file("server/modules/om/lib/a.so");
        file("server/app/deploy/shared.jar");
        file("server/modules/sm/b.so");
        return pr;
    }

    /**
     * bImport says whether own2.jar under server/app/import must survive: false for the generic
     * UninstallProduct, true for UninstallGSL and UninstallUNC.
     */
    private void assertUninstalled(String sCode, boolean bImport) throws Exception
    {
        ProdRepo pr = pr(dir);
        assertNull(pr.getProductLatestVersion(sCode));
        assertNull(pr.getComponentLatestVersion("OWN"));
        assertEquals("[LES]", pr.getComponentInuseBy("SHARED", "01.00.00.F01.01").toString());
        assertFalse(new File(dir, "server/app/deploy/own.jar").exists());
        assertEquals(bImport, new File(dir, "server/app/import/own2.jar").exists());
        assertFalse(new File(dir, "server/modules/om").exists());
        // SHARED's jar and module file stay because LES still uses the component.
        assertTrue(new File(dir, "server/app/deploy/shared.jar").exists());
        assertTrue(new File(dir, "server/modules/sm/b.so").exists());
    }

    @Test
    void uninstallProductRemovesWhatOnlyItUses() throws Exception
    {
        components("GSL", "03.00.00.F01.01");
        // The generic uninstaller learns which product to remove only from V_IU_PROD.
        uninstall(new UninstallProduct(), home(), "V_IU_PROD=GSL");
        assertUninstalled("GSL", false);
    }

    @Test
    void uninstallGSLAndUNC() throws Exception
    {
        components("GSL", "03.00.00.F01.01");
        // No V_IU_PROD is passed, yet GSL must be removed.
        uninstall(new UninstallGSL(), home());
        assertUninstalled("GSL", true);

        // The same folder is reused: components writes OWN's removed files again and registers
        // UNC, so the second check starts from the same layout.
        components("UNC", "02.00.00.F01.01");
        uninstall(new UninstallUNC(), home());
        assertUninstalled("UNC", true);
    }

    @Test
    void upgradeIGEORemovesCommonFilesOfItsLastUser() throws Exception
    {
        String sVer = "05.00.00.F01.01";
        ProdRepo pr = repo(dir, "IGB:" + sVer, "IGA:" + sVer);
        // IGEO_COMMON belongs to IGB, is marked below as used by IGA as well, and has no module
        // folder (an empty last argument).
        pr.addComponent("IGEO_COMMON", sVer, "common.jar", "IGB", sVer, "");
        pr.setComponentInuseBy("IGEO_COMMON", sVer, "IGA", sVer);
        pr.writeProductRepository();
        file("server/app/deploy/common.jar");

        // IGB goes first while IGA still uses the common component, so only IGB leaves the user
        // list: [IGA] remains and common.jar stays on disk.
        install(new UpgradeIGEO(), home(), "V_IU_PROD=IGB", "V_VERSION=" + sVer);
        assertEquals("[IGA]", pr(dir).getComponentInuseBy("IGEO_COMMON", sVer).toString());
        assertTrue(new File(dir, "server/app/deploy/common.jar").exists());

        // IGA is now the last user, so this run removes the component, IGA's repository entry and
        // common.jar.
        install(new UpgradeIGEO(), home(), "V_IU_PROD=IGA", "V_VERSION=" + sVer);
        assertNull(pr(dir).getComponentLatestVersion("IGEO_COMMON"));
        assertNull(pr(dir).getProductLatestVersion("IGA"));
        assertFalse(new File(dir, "server/app/deploy/common.jar").exists());
    }

    @Test
    void uninstallIUsRunsEachProductsUninstaller() throws Exception
    {
        // Four products are registered, yet the call log must end up with two lines, one for GSL
        // and one for UNC, so the LES and JVM uninstallers must not run.
        repo(dir, "LES:12.00.00.F01.01", "JVM:01.08.00.F01.01", "GSL:03.00.00.F01.01", "UNC:02.00.00.F01.01");
        File log = new File(dir, "calls.txt");
        // Each script sits at Uninstall/Uninstall_<code><version>/Uninstall_<code>, logs its path
        // and arguments to calls.txt, prints 1 to 200000 and then repeats its path and arguments,
        // so output that is only partly passed through cannot end with that last line.
        for (String s : new String[] {"LES12.00.00.F01.01/Uninstall_LES", "JVM01.08.00.F01.01/Uninstall_JVM",
                "GSL03.00.00.F01.01/Uninstall_GSL", "UNC02.00.00.F01.01/Uninstall_UNC"})
            write(new File(dir, "Uninstall/Uninstall_" + s),
                    "#!/bin/sh\necho \"$0 $*\" >> " + log + "\nseq 200000\necho \"$0 $*\"\n").setExecutable(true);
        String sOut = out(() -> uninstall(new UninstallIUs(), home(), "V_OS_NAME=LINUX"));
        // GSL's closing echo must directly follow "200000", and -i silent is the argument each
        // uninstaller is expected to receive.
        assertTrue(sOut.contains("200000\n" + dir + "/Uninstall/Uninstall_GSL03.00.00.F01.01/Uninstall_GSL -i silent"), "StdOut cut short");
        String sCalls = read(log);
        assertTrue(sCalls.contains("Uninstall_GSL03.00.00.F01.01/Uninstall_GSL -i silent"), sCalls);
        assertTrue(sCalls.contains("Uninstall_UNC02.00.00.F01.01/Uninstall_UNC -i silent"), sCalls);
        // Each run appends one line, and split drops the trailing empty string, so
        // "…GSL…\n…UNC…\n" counts as 2: GSL and UNC ran once each and nothing else ran.
        assertEquals(2, sCalls.split("\n").length, sCalls);
    }

    @Test
    void updateClassPathAddsTheAccessKeyJar() throws Exception
    {
        repo(dir, "LES:12.00.00.F01.01");
        // The jar name carries 12.0 for the registered LES 12.00.00.F01.01; the SNAPSHOT_BLD run
        // below must look for accesskey-SNAPSHOT.jar instead.
        File jar = new File(dir, "server/bin/accesskey-12.0.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            // Any class file's bytes will do as the entry's content, because the check below only
            // asks the system class loader for the entry by name.
            out.putNextEntry(new ZipEntry("akprobe/Probe.class"));
            out.write(java.nio.file.Files.readAllBytes(new File(
                    IA.class.getResource("IA.class").toURI()).toPath()));
        }
        assertEquals("0", v(install(new UpdateClassPathAction(), home()), "V_EXIT_CODE"));
        // The entry is only found if the action put the jar on the running JVM's class path.
        assertNotNull(ClassLoader.getSystemClassLoader().getResource("akprobe/Probe.class"));

        // With SNAPSHOT_BLD=SNAPSHOT, accesskey-SNAPSHOT.jar is sought and does not exist, so 3004
        // is expected and the message must name that file.
        InstallerProxy ip = install(new UpdateClassPathAction(), home(), "SNAPSHOT_BLD=SNAPSHOT");
        assertEquals("3004", v(ip, "V_EXIT_CODE"));
        assertTrue(v(ip, "V_EXIT_ERR_MSG").contains("accesskey-SNAPSHOT.jar"));
    }

    @Test
    void updateLIMRenamesTheSpatialServer() throws Exception
    {
        repo(dir, "MSS:01.00.00.F01.01");
        ProdRepo pr = pr(dir);
        pr.addProduct("MSS", "MapInfo Spatial Server", "01.00.00.F01.01");
        pr.writeProductRepository();
        // Both uninstall folders start at 01.00.00.F01.01; afterwards both must carry
        // 07.00.00.F01.01, and MSS's folder must also be renamed to LIM.
        new File(dir, "Uninstall/Uninstall_MSS01.00.00.F01.01").mkdirs();
        new File(dir, "Uninstall/Uninstall_IGB01.00.00.F01.01").mkdirs();
        InstallerProxy ip = install(new UpdateLIMAction(), home());
        // V_SPATIAL_EXIST becomes 1 because MSS was installed, and the repository as it was before
        // the change must remain in bk_prodrepo.xml.
        assertEquals("1", v(ip, "V_SPATIAL_EXIST"));
        assertTrue(read(new File(dir, "bk_prodrepo.xml")).contains("MSS"));
        assertEquals("07.00.00.F01.01", pr(dir).getProductLatestVersion("LIM"));
        assertNull(pr(dir).getProductLatestVersion("MSS"));
        assertTrue(new File(dir, "Uninstall/Uninstall_LIM07.00.00.F01.01").isDirectory());
        assertTrue(new File(dir, "Uninstall/Uninstall_IGB07.00.00.F01.01").isDirectory());

        // The second run passes V_SPATIAL_EXIST=1 itself; a map under
        // server/app/repository/spatial must then appear under server/modules/spatial/bk_spatial
        // with its maps sub-path kept.
        file("server/app/repository/spatial/maps/a.map");
        new File(dir, "server/modules/spatial").mkdirs();
        install(new UpdateLIMAction(), home(), "V_SPATIAL_EXIST=1");
        assertTrue(new File(dir, "server/modules/spatial/bk_spatial/maps/a.map").exists());
    }

    @Test
    void restoreServerPutsTheBackupBack() throws Exception
    {
        file("server/new.txt");
        file("prodrepo.xml");
        file("Uninstall/Uninstall_LES/new.txt");
        file("backup/server/old.txt");
        file("backup/prodrepo.xml");
        file("backup/Uninstall_LES/old.txt");
        InstallerProxy ip = install(new RestoreServerAction(), home(), "V_BACKUP_DIR=backup");
        assertEquals("0", v(ip, "V_EXIT_CODE"));
        // The current files are kept aside rather than deleted: server becomes server.err and
        // prodrepo.xml becomes prodrepo.xml.err before the backup's copies take their places, and
        // the backup folder is gone afterwards.
        assertTrue(new File(dir, "server.err/new.txt").exists());
        assertTrue(new File(dir, "prodrepo.xml.err").exists());
        assertTrue(new File(dir, "server/old.txt").exists());
        assertTrue(new File(dir, "prodrepo.xml").exists());
        assertTrue(new File(dir, "Uninstall/Uninstall_LES/old.txt").exists());
        assertFalse(new File(dir, "backup").exists());

        // An install folder that has no server in it must give 5013 with the message "server does
        // not exist."
        ip = install(new RestoreServerAction(), "USER_INSTALL_DIR=" + dir + "/other", "V_BACKUP_DIR=backup");
        assertEquals("5013", v(ip, "V_EXIT_CODE"));
        assertEquals("server does not exist.", v(ip, "V_EXIT_MSG"));
    }
}

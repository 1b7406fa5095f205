/*
 * Unit tests for the file-handling custom actions. Each test builds a small tree under a JUnit
 * temporary folder, runs one action through the IA helpers on a fresh set of host variables, then
 * checks the files on disk and the variables the action set. The file helper writes each file with
 * its own relative path as its content, so the text of a copied file shows which source it came
 * from. The only state that outlives a test is the registry location that remnantsRemoved sets as
 * a system property.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileJobsTest
{
    /**
     * JUnit gives each test a new empty folder and deletes it afterward, so no test sees another
     * test's files.
     */
    @TempDir
    File dir;

    /**
     * Creates any missing parent folders and writes the relative path itself as the content. For
     * example, file("src/a.txt") writes the text "src/a.txt" into dir/src/a.txt.
     */
    private File file(String sPath) throws Exception
    {
        return write(new File(dir, sPath), sPath);
    }

    private boolean exists(String sPath)
    {
        return new File(dir, sPath).exists();
    }

    @Test
    void copyUtilCopiesATree() throws Exception
    {
        file("src/a.txt");
        file("src/sub/b.txt");
        // This folder holds no files, and the test checks that it is still copied.
        new File(dir, "src/empty").mkdirs();
        CopyUtil.copyDirectory(dir + "/src", dir + "/dst");
        assertEquals("src/sub/b.txt", read(new File(dir, "dst/sub/b.txt")));
        assertTrue(exists("dst/a.txt") && exists("dst/empty"));
        // A missing source folder is expected to raise FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> CopyUtil.copyDirectory(dir + "/none", dir + "/dst2"));
    }

    @Test
    void versionPropertiesCopiedIntoEachSubFolder() throws Exception
    {
        file("ERM-US/2024.06/driving/version.properties");
        // The nested folders a and a/b under driving are each expected to receive a copy of the
        // version.properties held by driving.
        new File(dir, "ERM-US/2024.06/driving/a/b").mkdirs();
        file("ERM-US/2024.06/pedestrian/version.properties");
        new File(dir, "ERM-US/2024.06/pedestrian/p").mkdirs();
        // With V_DATA_INSTALL_CNT=1 the action reads CHOSEN_INSTALL_FEATURE_1. Road data is
        // selected and pedestrian data is not, so only the driving tree should receive copies.
        // V_NAME is expected to become "US", the part of "ERM-US" after the dash.
        InstallerProxy ip = install(new CopyVersionPropertiesFiles(), "USER_INSTALL_DIR=" + dir, "V_DATA_INSTALL_CNT=1",
                "CHOSEN_INSTALL_FEATURE_1=ERM-US", "DATA_VERSION=2024.06", "ROAD_DATA_SELECTED=1",
                "PEDESTRIAN_DATA_SELECTED=0");
        assertEquals("US", v(ip, "V_NAME"));
        assertTrue(exists("ERM-US/2024.06/driving/a/version.properties"));
        assertEquals("ERM-US/2024.06/driving/version.properties",
                read(new File(dir, "ERM-US/2024.06/driving/a/b/version.properties")));
        // Pedestrian data was not selected, so its subfolder gets no copy.
        assertFalse(exists("ERM-US/2024.06/pedestrian/p/version.properties"));
    }

    @Test
    void processDataInstallFindsAnInstalledVersion() throws Exception
    {
        // Both runs below use these variables, and the count starts at 0.
        String[] aVars = {"USER_INSTALL_DIR=" + dir, "V_DATA_INSTALL_CNT=0", "CHOSEN_INSTALL_FEATURE_1=ERM-US",
                "PRODUCT_DIRECTORY_PREFIX=ERM", "DATA_VERSION=2024.06"};
        InstallerProxy ip = install(new ProcessDataInstall(), aVars);
        // The count is expected to go from 0 to 1. CURRENT_DB_DIR is expected to join
        // USER_INSTALL_DIR, the chosen feature and DATA_VERSION into dir/ERM-US/2024.06.
        assertEquals("1", v(ip, "V_DATA_INSTALL_CNT"));
        assertEquals(dir + "/ERM-US/2024.06", v(ip, "CURRENT_DB_DIR"));
        assertNull(v(ip, "ERROR_DATA_INSTALL"));
        // The first run found no version.properties and left ERROR_DATA_INSTALL unset. Once the
        // file exists in that folder, a second run on the same variables is expected to set the
        // flag to "true".
        file("ERM-US/2024.06/version.properties");
        assertEquals("true", v(install(new ProcessDataInstall(), aVars), "ERROR_DATA_INSTALL"));
    }

    @Test
    void dataInstallDefaultDirectories() throws Exception
    {
        String sExtract = "EXTRACTOR_DIR=" + dir;
        // CHOSEN_INSTALL_FEATURE_LIST "A,B" has two entries, which matches the expected V_DATA_CNT
        // of "2". The media folder and the two jar paths checked below all lie under
        // EXTRACTOR_DIR.
        InstallerProxy ip = install(new SetDataInstallDefaultDirectory(), sExtract, "DB_LOADER_PROFILE=ERM",
                "CHOSEN_INSTALL_FEATURE_LIST=A,B", "V_DATA_INSTALL_CNT=2", "CHOSEN_INSTALL_FEATURE_2=ERM-CA",
                "PRODUCT_DIRECTORY_PREFIX=ERM");
        assertEquals("2", v(ip, "V_DATA_CNT"));
        assertEquals("F", v(ip, "SKIP_CURRENT"));
        assertEquals(dir + "/ERM-US", v(ip, "CURRENT_MEDIA_DIR"));
        assertEquals(dir + "/ERM-US/Routing.Road.jar", v(ip, "CURRENT_MEDIA_FILE"));
        assertEquals(dir + "/ERM-US/Routing.Pedestrian1.jar", v(ip, "CURRENT_SECONDARY_PEDESTRIAN_MEDIA_FILE"));

        // For the IGEO profile with feature IGEODE, the expected media file is
        // IGEO-DE/GeocodeDE.jar, and no secondary media file is set.
        ip = install(new SetDataInstallDefaultDirectory(), sExtract, "DB_LOADER_PROFILE=IGEO", "V_DATA_INSTALL_CNT=0",
                "CHOSEN_INSTALL_FEATURE_1=IGEODE", "PRODUCT_DIRECTORY_PREFIX=IGEO");
        assertEquals(dir + "/IGEO-DE/GeocodeDE.jar", v(ip, "CURRENT_MEDIA_FILE"));
        assertNull(v(ip, "CURRENT_SECONDARY_MEDIA_FILE"));
        // A feature named SKIPDE is expected to set SKIP_CURRENT to "T" and no media folder. No
        // EXTRACTOR_DIR is passed here.
        ip = install(new SetDataInstallDefaultDirectory(), "V_DATA_INSTALL_CNT=1", "CHOSEN_INSTALL_FEATURE_1=SKIPDE");
        assertEquals("T", v(ip, "SKIP_CURRENT"));
        assertNull(v(ip, "CURRENT_MEDIA_DIR"));
    }

    @Test
    void acuRTSDirFromTheRegistryFile() throws Exception
    {
        // The registry file's line names a path. A path ending in /g1rts is expected to lose that
        // last part (/opt/acu/g1rts gives /opt/acu), while /opt/rts is kept whole.
        write(new File(dir, ".group1rts"), "/opt/acu/g1rts\n");
        assertEquals("/opt/acu", v(install(new GetACURTSDir(), "V_G1_REGISTRY=" + dir), "V_G1RTS_DIR"));
        write(new File(dir, ".group1rts"), "/opt/rts\n");
        assertEquals("/opt/rts", v(install(new GetACURTSDir(), "V_G1_REGISTRY=" + dir), "V_G1RTS_DIR"));
        // A registry folder that does not exist is expected to give exit code 5005.
        assertEquals("5005", v(install(new GetACURTSDir(), "V_G1_REGISTRY=" + dir + "/none"), "V_EXIT_CODE"));
    }

    @Test
    void dbPathFromTheSetupFile() throws Exception
    {
        // Each line shows one way to assign G1DCGDB: double quotes followed by an export, single
        // quotes, a trailing comment, and spaces around '='. The last line has no G1DCGDB at all,
        // and the expected fallback is dir/db under V_LESLIE_PATH.
        String[] aLines = {"G1DCGDB=\"/data/db one\"; export G1DCGDB", "G1DCGDB='/data/db2'", "G1DCGDB=/data/db3 # db",
                "G1DCGDB = /data/db4", "PATH=/bin"};
        String[] aExpected = {"/data/db one", "/data/db2", "/data/db3", "/data/db4", dir + "/db"};
        for (int i = 0; i < aLines.length; i++)
        {
            // The setup script is rewritten on each pass, at server/bin/setup under the folder
            // passed as V_LESLIE_PATH.
            write(new File(dir, "server/bin/setup"), "#!/bin/sh\n" + aLines[i] + "\nexit 0\n");
            // The setup line is passed as the failure message, so a failing case shows which form
            // broke.
            assertEquals(aExpected[i], v(install(new GetDBPath(), "V_LESLIE_PATH=" + dir), "V_G1DB_1"), aLines[i]);
        }
    }

    @Test
    void remnantsRemoved() throws Exception
    {
        // Points the registry manager at a file in the temporary folder so the key set below lands
        // there. This system property stays set for the rest of the JVM.
        System.setProperty("ia.registry.file", new File(dir, "registry.xml").getPath());
        String[] aFiles = {"Customer_Data_Quality_(CDQ)_Platform_Installer_InstallLog.log", "CDQ_Platform_InstallLog.log",
                "menu/Group 1 Software/CDQ Platform/Server/Welcome Page.lnk",
                "Group_1_Enterprise_Server_InstallLog.log", "menu/Group 1 Software/Enterprise Server/Downloads.lnk",
                "tmp/accesskey.jar", "tmp/g1metadata.xml"};
        for (String s : aFiles)
            file(s);
        // keep.txt is not in the list, and RemoveTempFiles is expected to leave it in the temp
        // folder.
        file("tmp/keep.txt");
        String sKey = "HKEY_LOCAL_MACHINE\\Software\\Group 1 Software\\CDQ Platform";
        // RemoveCDQPRemnants is expected to clear this value, which is checked as null at the end.
        new SimpleRegistryManager().setRegistryKeyValue(sKey, "Home", "/opt/cdq");
        String[] aVars = {"USER_INSTALL_DIR=" + dir, "WIN_COMMON_PROGRAMS_MENU=" + dir + "/menu", "V_OS_NAME=WIN",
                "INSTALLER_TEMP_DIR=" + dir + "/tmp"};
        // All three actions share one variable set. V_OS_NAME=WIN and WIN_COMMON_PROGRAMS_MENU
        // point the shortcut cleanup at the menu folder under dir.
        install(new RemoveCDQPRemnants(), aVars);
        install(new RemoveESRemnants(), aVars);
        install(new RemoveTempFiles(), aVars);
        for (String s : aFiles)
            assertFalse(exists(s), s);
        // Both menu folders are expected to be gone, not only the shortcuts inside them.
        assertFalse(exists("menu/Group 1 Software/CDQ Platform") || exists("menu/Group 1 Software/Enterprise Server"));
        assertTrue(exists("tmp/keep.txt"));
        assertNull(new SimpleRegistryManager().getRegistryKeyValue(sKey, "Home"));
    }

    @Test
    void uninstallServerFiles() throws Exception
    {
        for (String s : new String[] {"prodrepo.xml", "Group1_Enterprise_Installer_InstallLog.log", "readme/r.txt",
                "server/bin/x", "Uninstall/u", "java/bin/java", "java64/bin/java"})
            file(s);
        // An empty modules folder, which UninstallLES is expected to remove.
        new File(dir, "server/modules").mkdirs();
        // UninstallLES is expected to remove the repository file, the log, the readme folder and
        // server/modules, and to leave V_UNINSTALL_ERROR unset.
        UninstallerProxy up = uninstall(new UninstallLES(), "USER_INSTALL_DIR=" + dir);
        assertFalse(exists("prodrepo.xml") || exists("Group1_Enterprise_Installer_InstallLog.log") || exists("readme"));
        assertFalse(exists("server/modules"));
        assertNull(v(up, "V_UNINSTALL_ERROR"));

        // UninstallServerFiles is then expected to remove the whole server folder but keep
        // Uninstall and both Java folders.
        uninstall(new UninstallServerFiles(), "USER_INSTALL_DIR=" + dir);
        assertFalse(exists("server"));
        assertTrue(exists("Uninstall/u") && exists("java/bin/java") && exists("java64/bin/java"));
    }

    @Test
    void uninstallUpgradeFilesFromItsList() throws Exception
    {
        file("server/app/a/one.jar");
        file("server/app/a/two.jar");
        file("server/app/b/three.jar");
        file("server/app/b/keep.jar");
        // GSL.txt lists files relative to the install folder, one per line, and its name comes
        // from V_IU_PROD. The listed files, the emptied folder a and the list file itself are
        // expected to go, while the unlisted keep.jar keeps folder b in place.
        write(new File(dir, "server/bin/GSL.txt"), "server/app/a/one.jar\nserver/app/a/two.jar\nserver/app/b/three.jar\n");
        uninstall(new UninstallUpgradeFiles(), "USER_INSTALL_DIR=" + dir, "V_IU_PROD=GSL");
        assertFalse(exists("server/app/a") || exists("server/app/b/three.jar") || exists("server/bin/GSL.txt"));
        assertTrue(exists("server/app/b/keep.jar"));
    }
}

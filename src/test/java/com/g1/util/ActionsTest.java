/*
 * Runs the single-step install actions with NAME=value variables and reads back the variables,
 * files and printed output each leaves. The JUnit folder holds the registry files, Java paths,
 * properties and index folders. The connection test pairs a local HTTP server with a freed port,
 * so one address answers and one refuses. The locale test puts the VM default back afterwards
 * because the action changes it for the whole VM.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionsTest
{
    @TempDir
    File dir;

    @Test
    void checkG1RegistryFindsOtherGroup1Files() throws Exception
    {
        // With only .group1rts present the batch flag is N; adding .group1batch makes it Y, and
        // uninstall reports Y too.
        write(new File(dir, ".group1rts"), "/opt/rts\n");
        assertEquals("N", v(install(new CheckG1Registry(), "V_G1_REGISTRY=" + dir), "V_IS_USED_BY_BATCH"));
        write(new File(dir, ".group1batch"), "x");
        assertEquals("Y", v(install(new CheckG1Registry(), "V_G1_REGISTRY=" + dir), "V_IS_USED_BY_BATCH"));
        assertEquals("Y", v(uninstall(new CheckG1Registry(), "V_G1_REGISTRY=" + dir), "V_IS_USED_BY_BATCH"));
    }

    @Test
    void javaPathChecks() throws Exception
    {
        // The quoted forms check that a path wrapped in double quotes is still found.
        String sQuoted = "\"" + dir + "\"";
        assertEquals("YES", v(install(new CheckJava32Path(), "V_JDK32_PATH=" + sQuoted), "V_JAVA32_PATH_FOUND"));
        assertEquals("NO", v(install(new CheckJava32Path(), "V_JDK32_PATH=" + dir + "/none"), "V_JAVA32_PATH_FOUND"));
        assertEquals("YES", v(install(new CheckJava64Path(), "V_JDK_PATH=" + dir), "V_JAVA64_PATH_FOUND"));
        assertEquals("NO", v(install(new CheckJava64Path(), "V_JDK_PATH=" + dir + "/none"), "V_JAVA64_PATH_FOUND"));
        assertEquals("YES", v(install(new CheckJava64OpenPath(), "V_OPENJDK64_PATH=" + sQuoted), "V_JAVA64_OPEN_PATH_FOUND"));
        assertEquals("NO", v(install(new CheckJava64OpenPath(), "V_OPENJDK64_PATH=/none"), "V_JAVA64_OPEN_PATH_FOUND"));

        // The existing JDK path comes back with its backslash doubled, while the C:\ path in
        // V_JDK_PATH is returned as given.
        File win = new File(dir, "a\\b");
        win.mkdirs();
        InstallerProxy ip = install(new ModifyJavaPath(), "V_JDK32_PATH=" + win, "V_JDK_PATH=C:\\none\\jdk");
        assertEquals(dir + "/a\\\\b", v(ip, "V_JDK32_PATH"));
        assertEquals("C:\\none\\jdk", v(ip, "V_JDK_PATH"));
    }

    @Test
    void featureListsAndCounts() throws Exception
    {
        // ED and ID become display names joined by " , ".
        assertEquals("Enterprise Designer , Interactive Driver", v(install(new ClientsFeatureUtils(),
                "CHOSEN_INSTALL_BUNDLE_LIST=ED,ID"), "V_PROD_FEATURE_LIST_CUS"));
        // Each installed flag adds its code, giving MC,ED, a count of 2 and the Custom set.
        InstallerProxy ip = install(new SetClientComponentSelection(), "V_MC_INSTALLED=yes", "V_ED_INSTALLED=yes");
        assertEquals("MC,ED", v(ip, "CHOSEN_INSTALL_FEATURE_LIST"));
        assertEquals("2", v(ip, "CHOSEN_INSTALL_FEATURE_NUM"));
        assertEquals("Custom", v(ip, "CHOSEN_INSTALL_SET"));
        // LES is put ahead of the chosen GSL.
        assertEquals("LES,GSL", v(install(new UpdateChosenFeatures(), "CHOSEN_INSTALL_FEATURE_LIST=GSL"),
                "CHOSEN_INSTALL_FEATURE_LIST"));
        // No flag gives Standard; flag 2 gives ServerOnly.
        assertEquals("Standard", v(install(new CreateInstallType()), "V_INSTALL_CONFIG_TYPE"));
        assertEquals("ServerOnly", v(install(new CreateInstallType(), "V_INSTALL_CONFIG_TYPE_BOOLEAN_2=1"),
                "V_INSTALL_CONFIG_TYPE"));
    }

    /**
     * Captures ConnectionTester's printed result so the tests can match on it.
     */
    private static String main(String... args) throws Exception
    {
        return out(() -> ConnectionTester.main(args));
    }

    @Test
    void connectionTesterAgainstALocalServer() throws Exception
    {
        // Binding port 0 and closing the socket yields a free port that nothing listens on, so
        // connections to it are refused.
        int iClosed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            iClosed = s.getLocalPort();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try
        {
            String sPort = Integer.toString(server.getAddress().getPort());
            // The second argument is the port only for hosts without one: the list holding the
            // open entry succeeds, the bare host uses sPort, and an explicit closed port fails
            // even though sPort is open.
            assertTrue(main("127.0.0.1:" + iClosed + ",127.0.0.1:" + sPort, "1").contains("Successful"));
            assertTrue(main("127.0.0.1", sPort).startsWith("Successful"));
            assertTrue(main("127.0.0.1:" + iClosed, sPort).contains("Unsuccessful"));
            // The bare address succeeds through V_NEO4J_DB_DEFAULT_PORT; the explicit closed port
            // gives N.
            assertEquals("Y", v(install(new ValidateDBConnection(), "V_CONNECTION_STRING_SPECTRUM=127.0.0.1",
                    "V_NEO4J_DB_DEFAULT_PORT=" + sPort), "V_VALID_REMOTE_CONNECTION"));
            assertEquals("N", v(install(new ValidateDBConnection(), "V_CONNECTION_STRING_SPECTRUM=127.0.0.1:" + iClosed,
                    "V_NEO4J_DB_DEFAULT_PORT=" + sPort), "V_VALID_REMOTE_CONNECTION"));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void validateFieldsChecksHostPortPairs() throws Exception
    {
        // The surrounding quotes are dropped from the stored string; a non-digit port, an empty
        // host or an empty port each marks the input invalid and clears the string.
        InstallerProxy ip = install(new ValidateFields(), "USER_INPUT_PORTS_HOSTS=\"a:7687,b:7688\"");
        assertEquals("true", v(ip, "V_VALID_CONFIG_INPUT"));
        assertEquals("true", v(ip, "V_VALID_COMBINATION"));
        assertEquals("a:7687,b:7688", v(ip, "V_CONNECTION_STRING_SPECTRUM"));
        for (String s : new String[] {"a:76x7", ":7687", "a:"})
        {
            ip = install(new ValidateFields(), "USER_INPUT_PORTS_HOSTS=" + s);
            assertEquals("false", v(ip, "V_VALID_CONFIG_INPUT"), s);
            assertEquals("", v(ip, "V_CONNECTION_STRING_SPECTRUM"));
        }
        // An empty entry between commas passes the input check but fails the combination check,
        // which also clears the string.
        ip = install(new ValidateFields(), "USER_INPUT_PORTS_HOSTS=a:1,,b:2");
        assertEquals("false", v(ip, "V_VALID_COMBINATION"));
        assertEquals("true", v(ip, "V_VALID_CONFIG_INPUT"));
        assertEquals("", v(ip, "V_CONNECTION_STRING_SPECTRUM"));
    }

    @Test
    void counterAndIUSteps() throws Exception
    {
        // Both names point at other variables written as $NAME$; the count goes from 1 to 2 with
        // no stop, then to 3, past the compared 2, which sets STOP_LOOP.
        InstallerProxy ip = install(new IncrementIAVariable(), "INCREMENT_VARIABLE_NAME=$V_DATA_INSTALL_CNT$",
                "V_DATA_INSTALL_CNT=1", "COMPARE_VARIABLE_NAME=$V_DATA_CNT$", "V_DATA_CNT=2");
        assertEquals("2", v(ip, "V_DATA_INSTALL_CNT"));
        assertNull(v(ip, "STOP_LOOP"));
        new IncrementIAVariable().install(ip);
        assertEquals("3", v(ip, "V_DATA_INSTALL_CNT"));
        assertEquals("true", v(ip, "STOP_LOOP"));

        // Each run takes the V_PROD_LIST entry at V_IU_INSTALL_CNT and advances the count: 0 gives
        // LES, 1 gives GSL and gsl, leaving 2.
        ip = install(new GetIU(), "V_PROD_LIST=LES,GSL", "V_IU_INSTALL_CNT=0");
        assertEquals("LES", v(ip, "V_IU_PROD"));
        new GetIU().install(ip);
        assertEquals("GSL", v(ip, "V_IU_PROD"));
        assertEquals("gsl", v(ip, "V_IU_PROD_S"));
        assertEquals("2", v(ip, "V_IU_INSTALL_CNT"));
    }

    @Test
    void hostNameAndAddress() throws Exception
    {
        // Expected values come from the JVM's own lookup, so the test passes on any machine.
        InetAddress local = InetAddress.getLocalHost();
        assertEquals(local.getHostName(), v(install(new GetHostName()), "LOCAL_HOSTNAME"));
        InstallerProxy ip = install(new HostInfo());
        assertEquals(local.getHostName(), v(ip, "LOCAL_HOST"));
        assertEquals(local.getHostAddress(), v(ip, "IP"));
    }

    @Test
    void modifyStrings() throws Exception
    {
        // Only MS_STRING_TRIM drops the outer spaces, and the length 16 counts them; the pattern
        // [Dd]b under all replaces only the final Db, and MS_ROOT_DIR stays unset.
        InstallerProxy ip = install(new ModifyString(), "MS_STRING_TO_CONVERT= C:\\Spectrum\\Db ",
                "MS_SEARCH_AND_REPLACE=all", "MS_SEARCH_STRING=[Dd]b", "MS_REPLACE_STRING=data");
        assertEquals("C:\\Spectrum\\Db", v(ip, "MS_STRING_TRIM"));
        assertEquals(" c:\\spectrum\\db ", v(ip, "MS_STRING_LOWERCASE"));
        assertEquals(" C:\\SPECTRUM\\DB ", v(ip, "MS_STRING_UPPERCASE"));
        assertEquals("16", v(ip, "MS_STRING_LENGTH"));
        assertEquals(" C:\\\\Spectrum\\\\Db ", v(ip, "MS_STRING_DBS"));
        assertEquals(" C:/Spectrum/Db ", v(ip, "MS_STRING_FS"));
        assertEquals(" C:\\Spectrum\\data ", v(ip, "MS_NEW_SAR_STRING"));
        assertNull(v(ip, "MS_ROOT_DIR"));

        // first replaces only the first db; the parent, root and upper case come from the original
        // path.
        ip = install(new ModifyDBString(), "MS_DBSTRING_TO_CONVERT=/opt/db/db", "MS_SEARCH_AND_REPLACE=first",
                "MS_SEARCH_STRING=db", "MS_REPLACE_STRING=data");
        assertEquals("/opt/data/db", v(ip, "MS_NEW_SAR_DBSTRING"));
        assertEquals("/opt/db", v(ip, "MS_DBPARENT_DIR"));
        assertEquals("/", v(ip, "MS_DBROOT_DIR"));
        assertEquals("/OPT/DB/DB", v(ip, "MS_DBSTRING_UPPERCASE"));
    }

    @Test
    void updatePropertyAddsAndRemovesOneProperty() throws Exception
    {
        // The first run creates the file; on an existing file hsqldb.port joins a and b, and
        // uninstall removes a alone, leaving 2 entries.
        File f = new File(dir, "new.properties");
        String[] aVars = {"V_PROPERTY_FILE_NAME=" + f, "V_PROPERTY_NAME=hsqldb.port", "V_PROPERTY_VALUE=9001"};
        assertEquals("0", v(install(new UpdatePropertyAction(), aVars), "V_EXIT_CODE"));
        Properties p = new Properties();
        p.load(new java.io.FileInputStream(f));
        assertEquals("9001", p.getProperty("hsqldb.port"));

        write(f, "a=1\nb=2\n");
        install(new UpdatePropertyAction(), aVars);
        uninstall(new UpdatePropertyAction(), "V_PROPERTY_FILE_NAME=" + f, "V_PROPERTY_NAME=a");
        p = new Properties();
        p.load(new java.io.FileInputStream(f));
        assertEquals(2, p.size());
        assertEquals("2", p.getProperty("b"));
        assertEquals("9001", p.getProperty("hsqldb.port"));
    }

    @Test
    void userLocaleBecomesTheDefault() throws Exception
    {
        Locale locale = Locale.getDefault();
        try
        {
            // pt_BR splits at the underscore into language pt and country BR.
            install(new SetUserChoosenLocale(), "INSTALLER_LOCALE=pt_BR");
            assertEquals("pt", Locale.getDefault().getLanguage());
            assertEquals("BR", Locale.getDefault().getCountry());
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }

    @Test
    void validateIndexes() throws Exception
    {
        // An index subfolder gives Y; a lone .lck file gives N and is deleted, emptying index; a
        // missing install folder gives 4013 and N.
        new File(dir, "index/addresses").mkdirs();
        assertEquals("Y", v(install(new ValidateIndexes(), "USER_INSTALL_DIR=" + dir), "V_EXISTING_INDEXES"));
        new File(dir, "index/addresses").delete();
        write(new File(dir, "index/stale.lck"), "x");
        assertEquals("N", v(install(new ValidateIndexes(), "USER_INSTALL_DIR=" + dir), "V_EXISTING_INDEXES"));
        assertEquals(0, new File(dir, "index").list().length);
        InstallerProxy ip = install(new ValidateIndexes(), "USER_INSTALL_DIR=" + dir + "/none");
        assertEquals("4013", v(ip, "V_EXIT_CODE"));
        assertEquals("N", v(ip, "V_EXISTING_INDEXES"));
    }
}

/*
 * Appends a jar or directory to the system class loader through reflection. It uses a different
 * private method depending on whether the loader is a URLClassLoader.
 */
package com.g1.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds a jar to the system class loader at run time.
 */
public class ClassPathHacker
{
    public static void addFile(String sFile) throws IOException
    {
        ClassLoader oLoader = ClassLoader.getSystemClassLoader();
        try
        {
            // The system class loader is a URLClassLoader up to Java 8 but not from Java 9 on,
            // which decides the branch.
            if (oLoader instanceof URLClassLoader)
            {
                // Java 8
                Method m = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
                // addURL is protected, so it has to be made accessible before it can be invoked.
                m.setAccessible(true);
                m.invoke(oLoader, new File(sFile).toURI().toURL());
            }
            else
            {
                // Java 9 and later: needs --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
                Method m = oLoader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
                m.setAccessible(true);
                // This method takes the plain path string, not a URL.
                m.invoke(oLoader, sFile);
            }
        }
        catch (Exception e)
        {
            // Every reflection failure, including the access refusal when the package is not
            // opened, reaches callers as an IOException with the original exception as its cause.
            throw new IOException("Could not add " + sFile + " to the system class loader", e);
        }
    }
}

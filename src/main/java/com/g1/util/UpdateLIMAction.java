/*
 * Converts an existing MapInfo Spatial Server installation during install. When V_SPATIAL_EXIST is
 * "1", it only copies the spatial repository folder to a backup under the modules folder.
 * Otherwise it reads prodrepo.xml, and only when that text mentions "MapInfo Spatial Server" does
 * it go further. In that case it backs the file up, rewrites product codes and version numbers,
 * and renames the matching Uninstall folders. It then sets V_SPATIAL_EXIST to "1". Any exception
 * is reported through exit code 5001 and the exception message.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class UpdateLIMAction extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		// sPath ends with the separator, and the helpers join child paths onto it with
		// File(parent, child).
		String sPath = ip.substitute("$USER_INSTALL_DIR$") + ip.substitute("$/$");

		ip.setVariable("V_EXIT_CODE", "0"); // set return code
		try {
			String isSpatial = ip.substitute("$V_SPATIAL_EXIST$");
			// update repository and uninstaller
			if ("1".equals(isSpatial))
				backupRepository(sPath);
			else if (updateProdrepo(sPath)) {
				// The folders are renamed only when prodrepo.xml was actually converted. If a
				// rename throws, V_SPATIAL_EXIST is not set, but prodrepo.xml is already
				// rewritten.
				updateUninstallFolder(sPath);
				ip.setVariable("V_SPATIAL_EXIST", "1");
			}
		} catch (Exception e) {
			ip.setVariable("V_EXIT_CODE", "5001");
			ip.setVariable("V_EXIT_MSG", "Error occurred while updating the MapInfo Spatial Server - " + e.getMessage());
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		return;
	}

	@Override
	public String getInstallStatusMessage()
	{
		return "Execute Command";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "Execute Command";
	}

	/**
	 * change version number in prodrepo for LIM
	 * @param home installation directory
	 * @return true if prodrepo.xml was updated
	 * @throws Exception
	 */
	private static boolean updateProdrepo(String home) throws Exception
	{

		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		BufferedWriter writer = null;
		File prodrepo = new File(home, "prodrepo.xml");
		try
		{
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(prodrepo), "UTF-8"));
			// Each line is re-joined with "\n", so line endings become LF and the last line always
			// ends with a newline.
			for (String line = reader.readLine(); line != null; line = reader
					.readLine())
			{
				sb.append(line).append("\n");
			}
		} finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}

		// A repository without this text is left untouched, and false keeps the caller from
		// renaming any folders.
		if (sb.indexOf("MapInfo Spatial Server") < 0)
			return false;
		// proceed if it's MapInfo Spatial Server installation
		System.out.println("It's MapInfo Spatial Server installation.");

		String context = sb.toString();

		// The unmodified text is saved to bk_prodrepo.xml before any change. An existing backup is
		// overwritten.
		File prodrepo_bk = new File(home, "bk_prodrepo.xml");
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(prodrepo_bk), "UTF-8"));
			writer.write(context);
			System.out.println("Backup prodrepo.xml to "
					+ prodrepo_bk.getAbsolutePath());
		} finally
		{
			if (writer != null)
				writer.close();
		}

		System.out.print("Change version number in prodrepo.xml...");
		// replaceAll treats its first argument as a regular expression. Every occurrence is
		// replaced, including inside longer words. The dots in the version pattern below match any
		// character.
		context = context.replaceAll("MSS", "LIM");
		context = context.replaceAll("01.00.00.F01.01", "07.00.00.F01.01");

		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(prodrepo), "UTF-8"));
			writer.write(context);
			System.out.println("done");
		} finally
		{
			writer.close();
		}
		return true;
	}

	/**
	 * change uninstall folder name
	 * @param home installation directory
	 * @throws Exception
	 */
	private static void updateUninstallFolder(String home) throws Exception
	{
		System.out.print("Change uninstall folder name...");
		// change uninstall GLOBAL folder name
		File glo = new File(home, "Uninstall/Uninstall_GLOBAL01.00.00.F01.01");
		// Each rename happens only if the old folder exists. The first failed rename throws and
		// skips the rest. The MSS folder gets the LIM name, matching the code change in
		// prodrepo.xml.
		if (glo.exists() && !glo.renameTo(new File(home, "Uninstall/Uninstall_GLOBAL07.00.00.F01.01")))
			throw new IOException("cannot rename " + glo);

		// change uninstall IGB folder name
		File igb = new File(home, "Uninstall/Uninstall_IGB01.00.00.F01.01");
		if (igb.exists() && !igb.renameTo(new File(home, "Uninstall/Uninstall_IGB07.00.00.F01.01")))
			throw new IOException("cannot rename " + igb);

		// change uninstall KGL folder name
		File kgl = new File(home, "Uninstall/Uninstall_KGL01.00.00.F01.01");
		if (kgl.exists() && !kgl.renameTo(new File(home, "Uninstall/Uninstall_KGL07.00.00.F01.01")))
			throw new IOException("cannot rename " + kgl);
		// change uninstall MSS folder name
		File mss = new File(home, "Uninstall/Uninstall_MSS01.00.00.F01.01");

		if (mss.exists() && !mss.renameTo(new File(home, "Uninstall/Uninstall_LIM07.00.00.F01.01")))
			throw new IOException("cannot rename " + mss);
		System.out.println("done");
	}

	private static void backupRepository(String home) throws Exception
	{
		// if repository exists
		File repo = new File(home, "server/app/repository/spatial");
		// If there is no spatial repository, nothing is copied, but "done" is still printed.
		if (repo.exists())
		{
			// backup repository
			File repo_bk = new File(home, "server/modules/spatial/bk_spatial");
			System.out.print("Backup repository to " + repo_bk.getAbsolutePath()
					+ " ...");
			copyDirectory(repo, repo_bk);
		}
		System.out.println("done");
	}

	/**
	 * Copies a file or a whole folder tree to the target, recursing into each child. mkdir creates
	 * only one level, so the target's parent must already exist. Existing target files are
	 * overwritten.
	 */
	private static void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException
	{

		if (sourceLocation.isDirectory())
		{
			if (!targetLocation.exists())
			{
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]), new File(
						targetLocation, children[i]));
			}
		} else
		{

			try (InputStream in = new BufferedInputStream(new FileInputStream(
					sourceLocation));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(
					targetLocation)))
			{
				// Copy the bits from instream to outstream
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop. The try-with-resources
				// block closes both streams, even on error.
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}
		}
	}
}

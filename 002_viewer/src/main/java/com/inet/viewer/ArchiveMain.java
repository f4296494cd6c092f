/*
 * Opens a report archive and shows it in an 800x600 Swing window whose closing ends the JVM. With
 * exactly one argument, main treats it as a file path and loads it through ArchiveFactory.
 * Otherwise it finds the jar holding this class from its resource URL and scans that jar's entries
 * for data.jra. Failures exit with codes 1 to 4, except I/O errors, which are only printed and
 * leave no window shown.
 */
package com.inet.viewer;

import com.inet.viewer.archive.ArchiveFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.swing.JFrame;

public class ArchiveMain {
	static Class mainClass;

	private static void openArchive(String dataUrl) {
		RenderData data;
		File archive;

		if ((archive = new File(dataUrl)).exists() == false) {
			System.out.println("Could not find Java Report Archive \"" + dataUrl + "\"");
			System.exit(1);
		}

		try {
			FileInputStream in = new FileInputStream(archive);
			try {
				data = ArchiveFactory.load(in);
			} finally {
				// The finally block closes the stream even when load throws, and showViewer runs
				// only after a successful load.
				in.close();
			}
			showViewer(data);
		} catch (IOException ioE) {
			System.out.println("Could not load Java Report Archive \"" + dataUrl + "\"");
		}
	}

	private static void showViewer(RenderData data) {
		JFrame window;
		SwingReportViewer viewer;


		window = new JFrame("Acme Report Viewer");
		viewer = new SwingReportViewer();
		viewer.addNewReportView(data, true);
		
		window.getContentPane().setLayout(new java.awt.BorderLayout());
		window.getContentPane().add(viewer, java.awt.BorderLayout.CENTER);
		window.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		window.setSize(800, 600);
		window.setVisible(true);
	}

	public static void main(String[] args) {
		if (args.length == 1) {
			openArchive(args[0]);
		} else {
			// without an argument, the archive is read as "data.jra" from the jar containing this class
			Class myClass = mainClass;
			// The looked-up class is cached in mainClass so later calls skip Class.forName.
			if (myClass == null) {
				mainClass = myClass = loadClass("com.inet.viewer.ArchiveMain");
			}
			
			URL url = myClass.getResource("ArchiveMain.class");			
			String mLoc = (url != null ? url.toString() : null);
			
			if (mLoc == null) {
				System.out.println("Could not find class ArchiveMain");
				System.exit(2);
			}

			int startIx = mLoc.indexOf("jar:");

			if (startIx == -1) {
				System.out.println("Could not find Java Report Archive library in classpath");
				System.exit(3);
			}

			// Skips the four characters of "jar:", so "jar:file:/x/v.jar!/com/..." yields
			// "file:/x/v.jar" up to the '!'.
			startIx += 4;
			int endIx = mLoc.indexOf('!', startIx);

			String jarLocation = mLoc.substring(startIx, endIx);
			java.io.InputStream ins;

			try {
				ins = (new java.net.URL(jarLocation)).openStream();
				JarInputStream jarIns = new JarInputStream(ins);
				ZipEntry curEntry = null;
				RenderData data = null;

				while ((curEntry = jarIns.getNextJarEntry()) != null) {
					if (curEntry.getName().equals("data.jra")) {
						// The JarInputStream is positioned at this entry's data, and the break
						// keeps only the first match.
						data = ArchiveFactory.load(jarIns);
						break;
					}
				}

				ins.close();

				if (data == null) {
					System.out.println("Could not find \"data.jra\" inside the Java Report Archive");
					System.exit(4);
				}

				showViewer(data);
			} catch (IOException ioE) {
				ioE.printStackTrace();
			}
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			// Turns the checked exception into an Error so callers need not catch it.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}

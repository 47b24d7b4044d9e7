/*
 * Static file helpers for the application. They keep a properties file in the working directory,
 * using the public constants as keys, and collect mode and theme names from an ace resource folder
 * that sits either inside the running jar or on disk. They also open output files for stream
 * redirection, load a file's bytes and unpack them as a ZIP entry or a zlib stream where possible,
 * and write JSON text to a file.
 */
package io;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.collections.ObservableList;

public class FileWorker {
	
	/**
	 * A relative path, so the config file lives in the process's working directory.
	 */
	private static final String CONFIG			= "app.config";
	public static final String INPUT_DIR		= "input_dir";
	public static final String ACE_MODE			= "ace_mode";
	public static final String ACE_THEME		= "ace_theme";
	public static final String DB_TYPE			= "db_type";
	public static final String DB_URL			= "db_url";
	public static final String DB_USER			= "db_user";

	/**
	 * The name resolves relative to this class's package unless it starts with '/'; a missing
	 * resource throws NullPointerException.
	 */
	public static String getResource(String filename) {
		return FileWorker.class.getResource(filename).toString();
	}
	
	public static Properties getConfig() {
		Properties properties = new Properties();
		try {
			File config = new File(CONFIG);
			// Creates an empty file on first run so the stream can open; any IOException leaves
			// the returned properties empty.
			config.createNewFile();
			FileInputStream input = new FileInputStream(config);
			properties.load(input);
			input.close();
		} catch (IOException e) {}
		return properties;
	}
	
	/**
	 * Rewrites the whole file with every entry, and store also writes a timestamp comment line.
	 */
	public static void saveConfig(Properties properties) {
		try {
			FileOutputStream output = new FileOutputStream(CONFIG);
			properties.store(output, null);
			output.close();
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	public static void getAceModesAndThemes(ObservableList<String> modes, ObservableList<String> themes) {
		String aceFolder		= "ace";
		List<String> names		= new ArrayList<String>();
		// The class file's URL path shows how the app runs: a file on disk gives a path starting
		// with '/', while a class inside a jar gives a path that starts with the jar's URI, such
		// as "file:".
		String path				= FileWorker.class.getResource(FileWorker.class.getSimpleName() + ".class").getFile();
		if (!path.startsWith("/")) {
			// running from a jar: list the entries of the ace folder inside it
			// Cuts everything from "!". For example, "file:/app/app.jar!/io/FileWorker.class"
			// becomes the jar's URI "file:/app/app.jar".
			File jarFile			= new File(URI.create(path.substring(0, path.lastIndexOf('!'))));
			try {
				JarFile jar				= new JarFile(jarFile);
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name		= entries.nextElement().getName();
					if (name.startsWith(aceFolder + "/")) {
						// Keeps only the last path segment, so the folder entry "ace/" itself
						// gives an empty name and is skipped.
						name = name.substring(name.lastIndexOf("/") + 1);
						if (name.length() > 0) {
							names.add(name);
						}
					}
				}
				jar.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
		else {
			URL url = FileWorker.class.getResource("/" + aceFolder);
			if (url != null) {
				try {
					// Lists every file directly inside the folder on disk.
					File aceFiles = new File(url.toURI());
					for (File file: aceFiles.listFiles()) {
						names.add(file.getName());
					}
				} catch (URISyntaxException e) { e.printStackTrace(); }
			}
		}
		// Strips the prefix and the extension, so "mode-java.js" adds "java" to modes and
		// "theme-monokai.js" adds "monokai" to themes; other names are ignored.
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).startsWith("mode-")) modes.add(names.get(i).substring(5, names.get(i).lastIndexOf('.')));
			else if (names.get(i).startsWith("theme-")) themes.add(names.get(i).substring(6, names.get(i).lastIndexOf('.')));
		}
	}
	
	public static PrintStream createRedirectStream(boolean isError) throws FileNotFoundException {
		// Creates the file in the working directory, or truncates it if it exists.
		return new PrintStream(new File(isError ? "pelvetro_err.txt" : "pelvetro_out.txt"));
	}
	
	public static byte[] loadFileContent(File file) throws IOException {
		byte[] buffer;
		buffer = new byte[(int) file.length()];
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		bis.read(buffer);
		bis.close();
		return buffer;
	}
	
	/**
	 * Tries a ZIP archive first and reads only its first entry; when there is no entry,
	 * ZipInStream throws NoSuchElementException and the bytes are read as a zlib stream instead.
	 */
	public static byte[] extractFileContent(byte[] buffer) throws IOException {
		byte[] extracted;
		IZipReader input;
		try {
			input = new ZipInStream(new ByteArrayInputStream(buffer));
		} catch (NoSuchElementException e) {
			System.out.println("Note: the file may be a special type of ZIP archive.");
			input = new InflaterInStream(new ByteArrayInputStream(buffer));
		}
		try {
			List<Byte> bytes = new ArrayList<Byte>();
			// Reads one byte at a time until read returns -1, collecting into a list because the
			// unpacked size is not known in advance.
			for (int v = -1; (v = input.read()) >= 0;)
				bytes.add((byte) v);
			extracted = new byte[bytes.size()];
			for (int i = 0; i < extracted.length; i++) {
				extracted[i] = bytes.get(i);
			}
			System.out.println(String.format("The file is a%s ZIP archive...", (input.getClass() == InflaterInStream.class ? " special" : "")));
		}
		catch (Exception e) {
			System.out.println("The file is not a ZIP archive...");
			extracted = buffer;
		}
		finally {
			input.close();
		}
		System.out.println("Bytes from the file were loaded correctly.");
		return extracted;
	}
	
	/**
	 * Replaces the file's contents with the JSON text in the platform default charset.
	 */
	public static void saveJson(File file, String json) throws IOException {
		FileWriter fw = new FileWriter(file);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(json);
		bw.flush();
		bw.close();
	}
}

/*
 * Writes text as UTF-8 to a path, creating the file or truncating an existing one, and returns
 * false after printing the stack trace on an I/O error.
 */
package jvc.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {
	public static boolean writeFileUTF(String content, String path) {
		try {
			Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

// Stand-in for the platform's attachment field service: moves temporary uploads to the file service (a folder of the host).
package kd.bos.servicehelper.attachment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import host.Host;

public class AttachmentFieldServiceHelper {
	public static String saveTempToFileService(String tempUrl, Object attachmentId, String name) {
		Path target = Host.files("files").resolve(String.valueOf(attachmentId)).resolve(name);
		try {
			Files.createDirectories(target.getParent());
			Files.move(Paths.get(URI.create(tempUrl)), target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return target.toUri().toString();
	}
}

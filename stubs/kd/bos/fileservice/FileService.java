// Stand-in for the platform's attachment file service: stores files under a folder on this machine.
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileService {
    private final File root;

    public FileService(File root) {
        this.root = root;
    }

    public String upload(FileItem item) {
        File target = new File(root, item.getFileName());
        for (int i = 1; target.exists() && item.isCreateNewFileWhenExists(); i++) {
            target = new File(root, i + "_" + item.getFileName());
        }
        try (InputStream in = item.getInputStream()) {
            root.mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return target.getAbsolutePath();
    }
}

// Stand-in for the platform's file item: a file's name, path and content to upload.
package kd.bos.fileservice;

import java.io.InputStream;

import lombok.Data;

@Data
public class FileItem {
    private final String fileName;
    private final String path;
    private final InputStream inputStream;
    private boolean createNewFileWhenExists;
}

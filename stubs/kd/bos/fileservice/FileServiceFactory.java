// Stand-in for the platform's file service factory: the attachment service stores under the folder that the
// system property "attachment.root" names, or under the temporary folder.
package kd.bos.fileservice;

import java.io.File;

public class FileServiceFactory {
    public static FileService getAttachmentFileService() {
        return new FileService(new File(System.getProperty("attachment.root", System.getProperty("java.io.tmpdir") + "/attachments")));
    }
}

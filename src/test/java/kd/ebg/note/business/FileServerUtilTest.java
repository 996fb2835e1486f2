/*
 * Tests FileServerUtil.uploadFile against a local OpenApiServer and an attachment folder, both
 * inside one temp directory created once for the class. The upload helper picks the branch through
 * the isUseOpenApi setting, and the tests then check where the file lands and that its contents
 * survive. They also check how a rejected token surfaces and that token replies are masked in the
 * log. Tests that change appId put back demo-app in finally so later tests see the default.
 */
package kd.ebg.note.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.business.fileupload.FileServerUtil;
import kd.ebg.note.example.DemoBank;
import kd.ebg.note.example.ExampleMain;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.OpenApiServer;

public class FileServerUtilTest {
    private static File folder;
    private static OpenApiServer api;

    @BeforeClass
    public static void servers() throws Exception {
        // One temp directory holds both the OpenAPI server's storage and the attachment root, so
        // tests can tell the branch from the path prefix.
        folder = Files.createTempDirectory("upload-test").toFile();
        api = new OpenApiServer(new File(folder, "openapi"));
        ExampleMain.openApi(api.start());
        // Points the attachment root into the temp folder; the attachment test expects paths under
        // it.
        System.setProperty("attachment.root", new File(folder, "attachments").getPath());
    }

    @AfterClass
    public static void stop() {
        api.stop();
    }

    /**
     * Each call resets isUseOpenApi, builds a fileUpload context and reloads parameters before
     * writing the file, so every upload follows the useOpenApi argument given.
     */
    private static String upload(String useOpenApi, String name, String text) throws Exception {
        TestHost.set("isUseOpenApi", useOpenApi, "receipt", "common_business");
        DemoBank.context("fileUpload");
        EBContext.initParameter();
        File file = ExampleMain.write(folder, name, text);
        return FileServerUtil.uploadFile(file.getPath(), name);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void openApiBranchUploadsThroughItsTokens() throws Exception {
        // Two uploads in a row through the OpenAPI branch must both return readable files, and the
        // first must lie under the server's folder.
        String a = upload("true", "a.txt", "receipt A");
        String b = upload("true", "b.txt", "receipt B");
        assertTrue(a, a.startsWith(new File(folder, "openapi").getPath()));
        assertEquals("receipt A", read(a));
        assertEquals("receipt B", read(b));
    }

    @Test
    public void attachmentBranchStoresTheSameNameAsANewFile() throws Exception {
        // The same file name uploaded twice must yield two distinct paths, each keeping its own
        // text, so the second upload does not overwrite the first.
        String first = upload("false", "c.txt", "first");
        String second = upload("false", "c.txt", "second");
        assertTrue(first, first.startsWith(new File(folder, "attachments").getPath()));
        assertNotEquals(first, second);
        assertEquals("first", read(first));
        assertEquals("second", read(second));
    }

    @Test
    public void replyWithoutSuccessEndsInServiceException() {
        TestHost.set("appId", "stale-app", "BANK_LOGIN", DemoBank.BANK_LOGIN);
        // Seeds the cache, under the key account plus appId plus access_token, with a token the
        // server never issued. The server's rejection must then surface as a service exception
        // whose message contains its reason.
        CosmicCache.cosmicCache.put("demo-account" + "stale-app" + "access_token", "not-issued", 60);
        try {
            EBServiceException e = assertThrows(EBServiceException.class, () -> upload("true", "d.txt", "d"));
            assertTrue(e.getMessage(), e.getMessage().contains("unknown access token"));
        } finally {
            TestHost.set("appId", "demo-app", "BANK_LOGIN", DemoBank.BANK_LOGIN);
        }
    }

    @Test
    public void tokenResponsesAreLoggedMasked() throws Exception {
        TestHost.set("appId", "log-app", "BANK_LOGIN", DemoBank.BANK_LOGIN);
        // System.err is swapped for a UTF-8 buffer and restored in finally, even if the upload
        // throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            System.setErr(new PrintStream(log, true, "UTF-8"));
            upload("true", "e.txt", "e");
        } finally {
            System.setErr(err);
            TestHost.set("appId", "demo-app", "BANK_LOGIN", DemoBank.BANK_LOGIN);
        }
        String text = new String(log.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("获取AccessToken响应报文"));
        // The app and access tokens read back from the cache after the upload must not appear
        // anywhere in the captured log text.
        assertFalse(text, text.contains(CosmicCache.get("demo-account" + "log-app" + "app_token")));
        assertFalse(text, text.contains(CosmicCache.get("demo-account" + "log-app" + "access_token")));
    }
}

package com.lannorix.lib.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannorix.lib.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client's answers that YunPanActivity relies on, against a real WebDAV server. */
public class WebDavTest {

    private WebDavTestServer server;

    @Before
    public void startServer() throws Exception {
        server = new WebDavTestServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void existsIsFalseForWrongPasswordMissingPathAndNoAddress() {
        WebDav right = WebDavFactory.withJackRabbitWebDav(WebDavTestServer.USER, WebDavTestServer.PASSWORD);
        assertTrue(right.exists(server.address()));
        assertFalse(WebDavFactory.withJackRabbitWebDav(WebDavTestServer.USER, "wrong").exists(server.address()));
        assertFalse(right.exists(server.address() + "missing"));
        assertFalse(right.exists("empty"));
    }

    @Test
    public void mkColPutListAndGet() throws Exception {
        WebDav webDav = WebDavFactory.withJackRabbitWebDav(WebDavTestServer.USER, WebDavTestServer.PASSWORD);
        String dir = server.address() + "iMoodNotes";
        assertTrue(webDav.mkCol(dir));
        assertFalse(webDav.mkCol(dir));
        File file = File.createTempFile("note", ".png");
        Files.write(file.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        String url = URLUtil.encode(dir + "/图 片.png", "UTF-8");
        assertEquals(dir + "/%E5%9B%BE%20%E7%89%87.png", url);
        assertTrue(webDav.putMethod(url, file.getPath()));

        ArrayList<String> list = webDav.list(dir, true);
        assertEquals(Arrays.asList("/dav/iMoodNotes/", "/dav/iMoodNotes/%E5%9B%BE%20%E7%89%87.png"), list);
        assertTrue(webDav.isCollection(dir));
        assertFalse(webDav.isCollection(url));
        assertNull(webDav.list(dir + "/missing", true));
        try (InputStream in = webDav.getMethodData(url)) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            webDav.getMethodData(dir + "/missing.png");
            fail();
        } catch (IOException expected) {
        }
    }
}

package com.lannorix.lib.webdav;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

/**
 * A WebDAV server for the tests: Tomcat's WebdavServlet (writable) at http://127.0.0.1:PORT/dav/ on
 * an ephemeral port, HTTP Basic for user "alice", password "secret"; the files live in {@link #root}.
 */
public class WebDavTestServer {

    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    public final File root;
    private final Tomcat tomcat = new Tomcat();

    public WebDavTestServer() throws Exception {
        // Tomcat would claim the JVM-wide URL handler factory once per class loader (the
        // Robolectric sandboxes load it apart); the server needs no war: URLs.
        TomcatURLStreamHandlerFactory.disable();
        File base = Files.createTempDirectory("webdav").toFile();
        root = new File(base, "files");
        root.mkdirs();
        tomcat.setBaseDir(base.getAbsolutePath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        tomcat.addUser(USER, PASSWORD);
        tomcat.addRole(USER, "dav");
        Context context = tomcat.addContext("/dav", root.getAbsolutePath());
        Wrapper servlet = Tomcat.addServlet(context, "webdav", "org.apache.catalina.servlets.WebdavServlet");
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        SecurityCollection all = new SecurityCollection();
        all.addPatternDecoded("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        constraint.addCollection(all);
        context.addConstraint(constraint);
        context.addSecurityRole("dav");
        context.getPipeline().addValve(new BasicAuthenticator());
        tomcat.start();
    }

    /** The address as the user types it, ending in "/". */
    public String address() {
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav/";
    }

    /** Stops the server; a second call does nothing. */
    public void stop() throws Exception {
        if (tomcat.getServer().getState().isAvailable()) {
            tomcat.stop();
        }
        tomcat.destroy();
    }
}

package com.lannorix.lib.webdav;

/**
 * Makes the {@link WebDav} client. The name is the library's; the client speaks WebDAV through OkHttp.
 */
public class WebDavFactory {

    /** A client that signs every request with HTTP Basic credentials. */
    public static WebDav withJackRabbitWebDav(String user, String password) {
        return new WebDav(user, password);
    }
}

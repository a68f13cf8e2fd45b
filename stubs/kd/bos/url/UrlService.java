// Stand-in for the host platform's URL service: the server address (system property "domain.contextUrl") and
// absolute image URLs built from relative paths.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/mall");
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}

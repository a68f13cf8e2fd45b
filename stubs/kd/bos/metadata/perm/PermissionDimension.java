// Stand-in for the host platform's permission settings of an entity: the apps it is published to (a JSON array).
package kd.bos.metadata.perm;

public class PermissionDimension {
    private final String publishApps;

    public PermissionDimension(String publishApps) {
        this.publishApps = publishApps;
    }

    public String getPublishApps() {
        return publishApps;
    }
}

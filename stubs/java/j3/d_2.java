// Stand-in for Play services' Feature (not available here): a feature name and version.
package j3;

public class d_2 {
    private final String name;
    private final long version;

    public d_2(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}

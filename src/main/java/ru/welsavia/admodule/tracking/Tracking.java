/*
 * Holds an immutable tracking type and URL pair, with value equality over both fields so equal
 * pairs match in sets and maps. Either field may be null.
 */
package ru.welsavia.admodule.tracking;

public class Tracking {
    private final String type;
    private final String url;

    public Tracking(String type, String url) {
        this.type = type;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tracking)) return false;
        Tracking tracking = (Tracking) o;
        // A null field equals only another null field, so Tracking(null, u) matches Tracking(null,
        // u) but not Tracking("start", u).
        if (type != null ? !type.equals(tracking.type) : tracking.type != null) return false;
        if (url != null ? !url.equals(tracking.url) : tracking.url != null) return false;
        return true;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, with null counting as 0, so equal pairs always
        // hash the same.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Tracking {\n" +
                        "mType='").append(type)
                .append("'").append(", \n" +
                        "mUrl='").append(url)
                .append("'").append('\n').append('}')
                .toString();
    }
}

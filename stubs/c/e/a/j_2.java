// Stand-in for the "tpmonitoring" metrics client (kept under its shortened names), used because the real client can't be had here: logs only.
package c.e.a;

public class j_2 {

    private final String dimensions;

    j_2(String dimensions) {
        this.dimensions = dimensions;
    }

    /** Gives a child logger with the given extra dimensions. */
    public g_2 a(String dimensions) {
        return new g_2(this.dimensions + "," + dimensions);
    }
}

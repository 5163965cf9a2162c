// Stand-in for the "tpmonitoring" metrics client (kept under its shortened names), used because the real client can't be had here: logs only.
package c.e.a;

/** Unit of a metric value. */
public enum q {
    NONE
}

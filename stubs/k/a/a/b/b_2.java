// Stand-in for the more-apps cache of the outside library k.a.a (kept under its shortened names), used because the
// real library can't be had here: it keeps the text in memory.
package k.a.a.b;

public class b_2 {

    private static String text;

    public static void a(String value) {
        text = value;
    }
}

package com.crashlytics.android.c;

class z
    implements T.b_2
{

    final T f;
    final String a;
    final String b;
    final String c;
    final String d;
    final int e;

    z(T parent, String s, String s1, String s2, String s3, int i)
    {
        super();
        f = parent;
        a = s;
        b = s1;
        c = s2;
        d = s3;
        e = i;
    }

    /**
     * Writes the captured values and parent fields to output; exceptions reach the caller.
     */
    public void a(h_2 output)
        throws Exception
    {
        Ka.a(output, a, f.p_3.a, b, c, d, e, f.w);
    }
}

package com.crashlytics.android.c;

import java.io.File;
import java.util.TreeSet;
import java.util.concurrent.Callable;

class v
    implements Callable<Boolean>
{

    final T b;
    final ca a;

    v(T parent, ca source)
    {
        super();
        b = parent;
        a = source;
    }

    public Boolean call()
        throws Exception
    {
        TreeSet<File> treeset;
        String s;
        treeset = a.a;
        s = b.p();
        if (s != null && !treeset.isEmpty())
        {
            // TreeSet.first() is the lowest file in the set's ordering, and only that file is
            // passed on.
            File file = treeset.first();
            if (file != null)
            {
                T.access$6700(b, b.j.n(), file, s);
            }
        }
        // Runs even when the set is empty or p() returned null.
        T.access$7000(b, treeset);
        return Boolean.TRUE;
    }
}

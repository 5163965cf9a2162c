package com.crashlytics.android.c;

/**
 * Runnable bound to one parent; each run passes a fresh T.f_2 result back to it.
 */
class t implements Runnable
{

    final T a;

    t(T parent)
    {
        super();
        a = parent;
    }

    public void run()
    {
        a.a(T.access$7200(a, new T.f_2()));
    }
}

// Stand-in for Play services Tasks, used because the real library can't be had here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}

/*
 * Loads the mypatch native library when the class loads; Init passes its path to the native
 * InitPatch.
 */
package com.beldelin.mypatch;

public class MypatchHelper {
    static{
        System.loadLibrary("mypatch");
    }


    public void Init(String PatchPath) {
        this.InitPatch(PatchPath);
    }


    public native void InitPatch(String path);
}

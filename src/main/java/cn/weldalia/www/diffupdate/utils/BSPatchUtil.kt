/*
 * The native bspatch library loads on first access to this object, before bspatch can run.
 */
package cn.weldalia.www.diffupdate.utils

object BSPatchUtil {
    init {
        System.loadLibrary("bspatch")
    }

    @JvmStatic
    //native 合成，basePath：合成前版本地址；syntheticPath：合成之后版本地址；patchPath：差量文件地址
    external fun bspatch(basePath: String, syntheticPath: String, patchPath: String): Int
}

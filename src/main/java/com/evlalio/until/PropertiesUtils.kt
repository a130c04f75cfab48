/*
 * Keeps the `ip_SSO` setting in an `ip.properties` file under `Contants.getRootDir()`. Each read
 * of `IP_SSO` reloads the file, and each write rewrites the whole file. Reads happen only when
 * `Utils.isSdcardEnable()` is true, while writes do not check it.
 */
package com.evlalio.until

import com.evlalio.until.log.YLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

object PropertiesUtils {

    const val file_name:String="ip.properties"

    /**
     * The getter yields "" when the SD card check fails, the file is missing or reading throws.
     */
    var IP_SSO: String
        get() = readProperties(file_name,"ip_SSO")
        set(value) = setProperties(file_name,"ip_SSO",value)

    private fun readProperties(file_name: String,key:String): String {
        var value = ""
        if(Utils.isSdcardEnable()){
            try {
                val p = Properties() //属性集合对象

                val path = Contants.getRootDir()

                val file = File("$path/$file_name")
                if (!file.exists())
                    return ""
                val fis = FileInputStream(file) //属性文件输入流
                p.load(fis) //将属性文件流装载到Properties对象中
                fis.close() //关闭流
                value = p.getProperty(key)
                println(file_name)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        return value
    }



    /**
     * Creates the directory and file when absent, then loads the existing entries so that storing
     * keeps other keys alongside the new value.
     */
    private fun setProperties(file_name:String,key: String, value: String) {
        val prop = Properties()

        try {
            val path = Contants.getRootDir()

            val file = File("$path")
            if (!file.exists()){
                file.mkdirs()
            }

            val file2 = File("$path/$file_name")
            if (!file2.exists()){
                println("文件不存在,开始新建")
                file2.createNewFile()
            }


            // Loading has to finish before the `FileOutputStream` opens, because opening it
            // truncates the file.
            FileInputStream("$path/$file_name").use { prop.load(it) }

            val fos = FileOutputStream("$path/$file_name")
            val it = prop.propertyNames()
            if (it.hasMoreElements()) {
                while (it.hasMoreElements()) {
                    val tmpKey = it.nextElement() as String
                    if (tmpKey != key)
                        prop.setProperty(tmpKey, prop.getProperty(tmpKey))
                }
            }
            prop.setProperty(key, value)
            // `Properties.store` writes every entry after a timestamp comment line, and `use`
            // closes the stream.
            fos.use { prop.store(it, null) }
        } catch (ex: java.lang.Exception) {
            // Write failures are only logged; the caller is not told.
            YLog.writeLog("写文件出错")
        }
    }
}

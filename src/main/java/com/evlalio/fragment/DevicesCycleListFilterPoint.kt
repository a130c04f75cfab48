/*
 * Decides which selected DevicesCycleList rows a patrol track reaches. It parses a JSON array of
 * PatrolPointBean positions, then tests each selected, unfinished row against a square of
 * half-width maxDistance. A row is either one device point or, when the receiver's isPointLineType
 * is set, every vertex of its point_text polyline. Matching devIds go into a JSONArray, which is
 * handed to listener on the main dispatcher.
 */
package com.evlalio.fragment

import android.util.Log
import com.evlalio.bean.PatrolPointBean
import com.evlalio.bean.Total
import com.evlalio.until.log.YLog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Mode comes from the receiver's isPointLineType, while rows and selection come from the cycleList
 * argument.
 */
suspend fun DevicesCycleList.filterPointCoroutine(
    json: String?,
    cycleList: DevicesCycleList,
    maxDistance: Int,
    listener: (result: JSONArray) -> Unit
) {
    var result: ArrayList<PatrolPointBean>? = null
    try {
        if (json != null) {
            val jsonArray = JSONArray(json)
            // An empty array skips Gson, so result stays null and the listener gets an empty
            // array.
            if (jsonArray.length() != 0) {
                try {
                    val type = object : TypeToken<ArrayList<PatrolPointBean>>() {}.type
                    result = Gson().fromJson<ArrayList<PatrolPointBean>>(json, type)
                } catch (e: JsonSyntaxException) {
                    YLog.writeLog("设备周期检查解析异常->$e")
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val retJsonArray = JSONArray()
    if (result.isNullOrEmpty()) {
        Log.i("test", "filterPoint: result=null")
    } else {
        try {
            Log.i("test", "test: ${Thread.currentThread().name},${result.size}个")
            val selectArrays = cycleList.adapter.selectArrays
            if (selectArrays != null && selectArrays.size > 0) {
                // selectArrays holds the positions of the picked rows in the shown list.
                for (i in selectArrays.indices) {
                    // A non-Total entry throws here, and the outer catch then abandons the
                    // remaining rows; ids already added are kept.
                    val total = cycleList.dataList.get(selectArrays[i]) as Total
                    // Rows whose checked count has reached interval are treated as finished and
                    // never reported.
                    if(total.hasCheckedIdsCount>=total.interval){
                        continue
                    }

                    if (!isPointLineType) {//是点 xy
                        var xMin = (total.x-maxDistance).toInt()
                        var xMax = (total.x+maxDistance).toInt()
                        var yMin = (total.y-maxDistance).toInt()
                        var yMax = (total.y+maxDistance).toInt()

                        for (bean in result) {
                            // One point inside the box is enough; break keeps the devId from being
                            // added twice.
                            if (bean.x >= xMin && bean.x <= xMax && bean.y >= yMin && bean.y <= yMax) {
                                retJsonArray.put(total.devId)
                                break
                            }
                        }
                    } else {//是线 point_text:jsonarray
                        val text = total.point_text
                        if (text == null) {
                            continue
                        }
                        // A malformed point_text only skips this device.
                        try {
                            val jsonArray = JSONArray(text)
                            var hitCount = 0
                            for (k in 0 until jsonArray.length()) {
                                val jsonArray1 = jsonArray.getJSONArray(k)
                                val x = jsonArray1.getDouble(0)
                                val y = jsonArray1.getDouble(1)
                                // Example: vertex (100, 200) with maxDistance 10 gives the box x
                                // 90..110, y 190..210, edges included.
                                var xMin = x - maxDistance
                                var xMax = x + maxDistance
                                var yMin = y - maxDistance
                                var yMax = y + maxDistance
                                if (result.any { it.x >= xMin && it.x <= xMax && it.y >= yMin && it.y <= yMax }) {
                                    hitCount++
                                }
                            }
                            // Every vertex must be hit. With 3 vertices and 2 hits the device is
                            // not added. hitCount > 0 stops an empty polyline from matching.
                            if (hitCount > 0 && hitCount == jsonArray.length()) {
                                retJsonArray.put(total.devId)
                                Log.i("test", "${total.devId}到达命中成功")
                            } else {
                                Log.i("test", "${total.devId}到达命中: ${hitCount} ")
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                }
            }
            Log.i("test", "filterPoint: ")
        } catch (e: Exception) {
            Log.i("test", "filterPoint: exception" + e)
            e.printStackTrace()
        }
    }
    // Runs on every path, including parse failures, so callers always get exactly one callback on
    // the main thread.
    withContext(Dispatchers.Main) {
        listener.invoke(retJsonArray)
    }
}

/*
 * Records a patrol track from location fixes, keeps the chosen points and the patrol mileage
 * records in local tables, and posts both to the server. Each fix goes through run, which filters
 * points by location type, time gap and distance. It stores accepted points through PointToDB,
 * updates the record row and the stored total distance, and uploads a page of pending points once
 * enough have gathered. Ending a patrol runs endPatrolUpload, then the mileage post, then
 * endPatrolUploadPoints, which sends every pending point in one request or in pages of 800 chained
 * through one callback. Counters, last points and upload times are instance state shared by run
 * and the upload callbacks, and clearVariable resets them.
 */
package com.evlalio.gis.service.location

import android.content.Context
import android.content.Intent
import android.location.Location
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.fastjson.JSONArray
import com.evlalio.callback.IEndPatrol
import com.evlalio.callback.PatrolDistanceInterface
import com.evlalio.component.web.MyChromeWebClient
import com.evlalio.dao.PatrolPointDao
import com.evlalio.dao.PatrolRecordDao
import com.evlalio.until.Contants
import com.evlalio.until.DateUtils
import com.evlalio.until.Reminder
import com.evlalio.until.SharedUtils
import com.evlalio.until.ToastUtils
import com.evlalio.until.Utils
import com.evlalio.until.application.AppContext
import com.evlalio.until.http.HttpHelper
import com.evlalio.until.http.ICallBack
import com.evlalio.until.log.YLog
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor's context parameter is not stored; every call in the class uses the context from
 * AppContext.getContext(), and getInstance is the only way to obtain the object.
 */
class PatrolUploadManager private constructor(context: Context) {

    /**
     * Number of pages the server accepted during the current paged end-of-patrol upload; it is
     * compared with UPLOAD_TOTAL_COUNT and set back to 0 on finish or failure.
     */
    private var UPLOAD_COUNT = 0
    /**
     * Number of pages planned for the paged upload, set once before the first page is sent.
     */
    private var UPLOAD_TOTAL_COUNT = 0
    private val context: Context = AppContext.getContext()
    /**
     * Counts run calls since the last clearVariable; it rises before any check, so fixes that are
     * rejected are counted too.
     */
    private var xunjian_count = 0
    private var _isPatrol = false
    private var _isNavi = false
    /**
     * Points written since the last successful normal upload; run compares it with MAX_POINT and
     * MAX_POINT_UP_LIMIT to pick the upload path, and batch successes lower it by the page size.
     */
    private var recordCount = 0
    /**
     * Last recorded point; while it is null the next fix is stored as a first point without any
     * interval or distance test.
     */
    private var location_prior: LocationModel? = null
    /**
     * Origin for GPS distance: the last accurate fix that was recorded or used as a starting
     * point.
     */
    private var gps_location_last: LocationModel? = null
    /**
     * Start time in milliseconds of the last normal upload; 0 lets the next one go at once.
     */
    private var upload_time_last = 0L
    /**
     * Start time of the last batch upload; a batch success sets it to 0 so the next page can go on
     * the next fix.
     */
    private var batch_upload_time_last = 0L
    /**
     * Receives the running total distance in kilometers.
     */
    private var mListener: PatrolDistanceInterface? = null
    var reminder: Reminder? = null
    /**
     * Latest fix handed to run, whether or not it was recorded; endPatrolUpload uses it as the
     * record path and endPatrolUploadPoints appends it as the final point.
     */
    private var oldLocation: LocationModel? = null

    fun setListener(listener: PatrolDistanceInterface?) {
        mListener = listener
    }

    /**
     * Handles one fix, in three cases: the first point, a network fix, or an accurate fix. Each
     * recorded point is a five-element array [longitude, latitude, time, locationType, speed]
     * written to PatrolPointDao. Afterwards, while patrolling with at least 30 recorded points, it
     * may start an upload.
     */
    fun run(location: LocationModel) {
        var mTotalDistanace: Float
        var abs_distance: Long = 0

        try {
            // Both flags are read again on every fix, so switching patrol or navigation on or off
            // takes effect from the next fix.
            _isPatrol = SharedUtils.getIsPatrolling(context)
            _isNavi = SharedUtils.getIsNavi(context)
            oldLocation = location
            // Incremented before the null check, so the final log line counts every call.
            xunjian_count++ //巡检操作记录：+1

            var checkLocation = checkLocation(location)
            YLog.writeLog("巡检：sp:${MyChromeWebClient.isXunjian} checkLocation :$checkLocation")

            if (!checkLocation) {
                val msg = " 位置信息不符合要求"
                YLog.writeLog(msg)
                Log.i(TAG, msg)
                return
            }
            // The notification is refreshed for every non-null fix, before any point filtering.
            createPatrolNotification()
            // xunjian_count was just incremented, so in practice this branch is taken when
            // location_prior is null, that is after start-up or after clearVariable.
            if (xunjian_count <= 0 || location_prior == null) {
                val time = System.currentTimeMillis()
                val coordinate = JSONArray()
                coordinate.add(location.longitude)
                coordinate.add(location.latitude)
                coordinate.add(time)
                coordinate.add(location.locationType)
                coordinate.add(location.speed)//速度

                location_prior = location

                // Only an accurate first fix seeds the GPS origin; a network first fix leaves it
                // null, so the accurate branch seeds it later.
                if (location.isAccuracyLoction) {
                    gps_location_last = location
                }

                recordCount++ //当前记录的条数： +1

                val msg = "巡检：记下点:$coordinate"
                YLog.writeLog(msg)
                Log.i(TAG, msg)

                // The time stored with the point is the current clock, not location.locationTime;
                // the interval checks below use locationTime instead.
                PointToDB(coordinate, time, "第一次")

                //巡检记录表同步
                if (_isPatrol) {
                    if (Utils.isSameDay(context)) {
                        val lastBeginTime = SharedUtils.getLastBeginTime(context)
                        val endTime = System.currentTimeMillis()
                        val span_time = if (lastBeginTime > 0) {
                            (Math.abs(endTime - lastBeginTime) / 1000).toInt()
                        } else {
                            0
                        }
                        // The first point writes or updates the record row with distance 0 and
                        // this fix as its path.
                        patrolRecordToDB(context, lastBeginTime, endTime, span_time, 0f,
                                DateUtils.getCurrentTime(), location.longitude.toString() + "," + location.latitude.toString(), 0)
                    } else {
                        val start_msg = "巡检：不在同一天，里程不入库"
                        YLog.writeLog(start_msg)
                    }
                }

                return
            }

            // Network fixes never add distance; one is recorded only after at least 15 minutes of
            // location time since the last recorded point, e.g. prior 10:00 and new 10:14 is
            // skipped, new 10:15 is stored.
            if (!location.isAccuracyLoction) { //网络定位

                // location_prior is never null here, since the first-point branch returned; the
                // absolute value also accepts fixes whose time is earlier than the prior one.
                val time_span = if (location_prior != null) Math.abs(location.locationTime - location_prior!!.locationTime) else 0L

                if (time_span >= POINT_RECORD_INTEVEL_NOT_ACCURACY) {
                    val time = System.currentTimeMillis()

                    val coordinate = JSONArray()
                    coordinate.add(location.longitude)
                    coordinate.add(location.latitude)
                    coordinate.add(time)
                    coordinate.add(location.locationType)
                    coordinate.add(location.speed)

                    val start_msg = "巡检：记下点:$coordinate"
                    YLog.writeLog(start_msg)
                    Log.i(TAG, start_msg)

                    recordCount++
                    location_prior = location

                    PointToDB(coordinate, time, "网络点满足最大间隔")

                    //巡检记录表同步
                    if (_isPatrol) {
                        if (Utils.isSameDay(context)) {
                            val lastBeginTime = SharedUtils.getLastBeginTime(context)
                            val span_time = if (lastBeginTime > 0) {
                                (Math.abs(time - lastBeginTime) / 1000).toInt()
                            } else {
                                0
                            }
                            // Only the end time and span of the record row for lastBeginTime and
                            // the stored patrol date change here; the distance column is left as
                            // it is.
                            val rowCount = PatrolRecordDao.getInstance(context).updateEtTime(lastBeginTime, time, span_time.toLong(), SharedUtils.get_Date_Patrol(context, ""))
                            if (rowCount) {
                                val msg = " 巡检：里程结束时间更新数据库 成功"
                                YLog.writeLog(msg)
                            } else {
                                val msg = " 巡检：里程结束时间更新数据库 失败"
                                YLog.writeLog(msg)
                            }
                        } else {
                            val msg = " 巡检：里程结束时间更新数据库 不在同一天"
                            YLog.writeLog(msg)
                        }
                    }
                }


            } else if (location.accuracy < ACCURACY_VALUE) {

                // Accurate fixes reach this branch only when their accuracy is below
                // ACCURACY_VALUE, 21 by default or a larger value from setAccuracy.
                var distance = 0.0
                if (gps_location_last != null) {
                    if (gps_location_last!!.isAccuracyLoction && location.isAccuracyLoction) {
                        // distance is in meters from Location.distanceBetween on the raw
                        // coordinates, while abs_distance holds the milliseconds between the two
                        // fixes.
                        distance = getDistanceFromGPS(gps_location_last!!.rawLatitude, gps_location_last!!.rawLongitude,
                                location.rawLatitude, location.rawLongitude)
                        abs_distance = Math.abs(location.locationTime - gps_location_last!!.locationTime)
                    } else {
                        abs_distance = 0
                    }
                } else {
                    // The first accurate fix becomes the origin with both gaps 0, so it fails both
                    // tests below and is not stored as a point by itself.
                    gps_location_last = location
                    YLog.writeLog("巡检:gps 第一次记下gps 类型的点")
                    abs_distance = 0
                }

                mTotalDistanace = 0f
                try {
                    // If reading the stored distance throws, counting restarts from 0 for this
                    // fix.
                    mTotalDistanace = SharedUtils.getPatrolDistance(context)
                } catch (e: Exception) {
                }
                YLog.writeLog("巡检：gps 时间间隔=" + DateUtils.format(abs_distance)
                        + " 距离 " + distance + " 定位类型:" + location.locationType
                        + " mTotalDistanace: " + mTotalDistanace)

                // A point is recorded after 5 minutes or 8 meters, whichever comes first, e.g. 1
                // minute and 12 m records it, 4 minutes and 3 m does not.
                if (abs_distance >= POINT_RECORD_INTEVEL_ACCURACY || distance >= POINT_BETWEEN_DISTANCE) {

                    // The step adds to the mileage only when it is under 200 m and under 10
                    // minutes; e.g. 250 m in 1 minute is still recorded as a point but adds no
                    // distance.
                    if (distance < GPS_MAX_DISTANCE_INTERVEL && abs_distance < GPS_MAX_TIME_INTERVEL) {//过滤高速
                        // Example: a stored total of 1200 m plus a step of 15.5 m gives 1215.5 m,
                        // sent to the listener as 1.2155 km.
                        mTotalDistanace = mTotalDistanace + distance.toFloat()
                        if (_isPatrol) {
                            if (Utils.isSameDay(context)) {
                                val lastBeginTime = SharedUtils.getLastBeginTime(context)
                                val endTime = System.currentTimeMillis()
                                val time = if (lastBeginTime > 0) {
                                    (Math.abs(endTime - lastBeginTime) / 1000).toInt()
                                } else {
                                    0
                                }
                                patrolRecordToDB(context, lastBeginTime, endTime, time, mTotalDistanace, DateUtils.getCurrentTime(),
                                        location.longitude.toString() + "," + location.latitude.toString(), 0)
                                // The total is saved only while patrolling on the same day;
                                // otherwise the next fix reads the older saved value again.
                                SharedUtils.putPatrolDistance(context, mTotalDistanace)
                            } else {
                                val start_msg = "巡检：不在同一天，里程不入库"
                                YLog.writeLog(start_msg)
                            }


                        }

                        if (mListener != null) {
                            // The listener is told in kilometers, even when the total was not
                            // saved above.
                            mListener!!.onDistanceChanged(mTotalDistanace / 1000)
                        }
                    }

                    val time = System.currentTimeMillis()

                    val coordinate = JSONArray()
                    coordinate.add(location.longitude)
                    coordinate.add(location.latitude)
                    coordinate.add(time)
                    coordinate.add(location.locationType)
                    coordinate.add(location.speed)

                    val start_msg = "巡检：记下点:$coordinate"
                    YLog.writeLog(start_msg)
                    Log.i(TAG, start_msg)

                    recordCount++ //当前记录的条数： +1
                    location_prior = location

                    // Moving the origin here makes the next distance measured from this recorded
                    // point, not from the first one.
                    gps_location_last = location
                    // The empty string is only the label used in the insert log message.
                    PointToDB(coordinate, time, "")

                    //巡检记录表同步
                    if (_isPatrol) {
                        if (Utils.isSameDay(context)) {
                            val lastBeginTime = SharedUtils.getLastBeginTime(context)
                            val span_time = if (lastBeginTime > 0) {
                                (Math.abs(time - lastBeginTime) / 1000).toInt()
                            } else {
                                0
                            }
                            val rowCount = PatrolRecordDao.getInstance(context).updateEtTime(lastBeginTime, time, span_time.toLong(), SharedUtils.get_Date_Patrol(context, ""))
                            if (rowCount) {
                                val msg = "巡检：里程结束时间更新数据库 成功"
                                YLog.writeLog(msg)
                            } else {
                                val msg = "巡检：里程结束时间更新数据库 失败"
                                YLog.writeLog(msg)
                            }
                        } else {
                            val msg = "巡检：里程结束时间更新数据库 不在同一天"
                            YLog.writeLog(msg)
                        }
                    }
                }
            } else {
                // Accurate fixes at or above the accuracy threshold are dropped without touching
                // any state.
                val msg = "巡检：精度不符合要求"
                YLog.writeLog(msg)
                Log.i(TAG, msg)
            }

            //满足条件上报
            if (location_prior != null && _isPatrol && recordCount >= MAX_POINT) {
                // With 30 to 999 recorded points one request goes out, at most once every 3
                // minutes; from 1000 points on, pages of 800 go out instead.
                if (recordCount < MAX_POINT_UP_LIMIT) {//<1000 正常上报
                    val time_span = System.currentTimeMillis() - upload_time_last

                    YLog.writeLog("巡检：当前span:" + time_span + "是否有网:"
                            + Utils.isNetworkAvailable(context))
                    Log.i(TAG, "巡检：当前span:" + time_span + "是否有网:"
                            + Utils.isNetworkAvailable(context))
                    if (time_span >= UPLOAD_TIME_INTEVEL) {//UP_LOAD_TIME:3分钟

                        if (!TextUtils.isEmpty(SharedUtils.getUid(context))) {

                            // Reads page 1 with the page size set to recordCount, so one request
                            // holds up to as many pending rows as were recorded.
                            val coordinateArray = buildBatchUploadJson(1, recordCount)

                            val success = "巡检：上报开始:待上传的点" + coordinateArray
                            YLog.writeLog(success)
                            Log.i(TAG, success)

                            if (coordinateArray == null || coordinateArray.size <= 0) {
                                val isNull = "巡检：上报开始:从数据库中取到数据为空"
                                YLog.writeLog(isNull)
                                Log.i(TAG, isNull)
                            } else {
                                // The time is set before the request, so the 3-minute gap counts
                                // from sending; a failure keeps recordCount, and the next try
                                // comes after that gap.
                                upload_time_last = System.currentTimeMillis()

                                startHttpUpload(coordinateArray, object : IEndPatrol {
                                    override fun endPatrolSuccess() {
                                        // 上传成功，重置记录条数
                                        recordCount = 0
                                        val msg = "巡检：上报成功 移除 之后 $recordCount"
                                        YLog.writeLog(msg)
                                        Log.i(TAG, msg)
                                    }

                                    // A failed normal upload keeps recordCount and
                                    // upload_time_last unchanged.
                                    override fun endPatrolFail(errorMsg: String) {

                                    }
                                })
                            }
                        } else {
                            val sp_null = "巡检：上报开始:sp id=null"
                            YLog.writeLog(sp_null)
                        }
                    } else {
                        val time_unlegal = ("巡检：上报开始:不符合要求 size " + recordCount + " 距离上次上报时间间隔为："
                                + DateUtils.format(time_span))
                        YLog.writeLog(time_unlegal)
                    }
                } else {//>=1000 批量上传
                    val limitMsg = "巡检：上报: 点数达到上限 $recordCount"
                    YLog.writeLog(limitMsg)
                    Log.i(TAG, limitMsg)

                    // At the first batch batch_upload_time_last is 0, so the span is the whole
                    // epoch time and the page goes at once.
                    val batch_upload_time_span = System.currentTimeMillis() - batch_upload_time_last
                    if (batch_upload_time_span >= UPLOAD_TIME_INTEVEL) {
                        // Always page 1 with up to 800 rows.
                        val batchJsonArray = buildBatchUploadJson(1, UPLOAD_BATCH_PAGE_SIZE)
                        if (batchJsonArray != null && !batchJsonArray.isEmpty()) {
                            val uploadSize = batchJsonArray.size
                            val success = "巡检：上报批量:  " + batchJsonArray.size + " 个 " + batchJsonArray
                            YLog.writeLog(success)
                            Log.i(TAG, success)
                            batch_upload_time_last = System.currentTimeMillis()
                            startHttpUpload(batchJsonArray, object : IEndPatrol {
                                override fun endPatrolSuccess() {
                                    val msg = "巡检：上报批量:成功"
                                    YLog.writeLog(msg)
                                    batch_upload_time_last = 0
                                    // Example: 1700 recorded and 800 sent leaves 900, which is
                                    // below 1000, so the next upload takes the normal path; when
                                    // recordCount is 800 or less it keeps its value.
                                    if (recordCount > uploadSize) {
                                        recordCount = recordCount - uploadSize
                                    }

                                    Log.i(TAG, msg + uploadSize + " now：" + recordCount)
                                }

                                override fun endPatrolFail(errorMsg: String) {
                                    // After a failure the next batch waits the full 3 minutes.
                                    batch_upload_time_last = System.currentTimeMillis()
                                    val msg = "巡检：上报批量:失败"
                                    YLog.writeLog(msg)
                                    Log.i(TAG, msg)
                                }
                            })

                        } else {
                            val isNull = "巡检：上报批量:  从数据库中取到数据为空，"
                            YLog.writeLog(isNull)
                            Log.i(TAG, isNull)
                        }


                    } else {
                        val time_unlegal = ("巡检：上报批量: 上传间隔"
                                + DateUtils.format(batch_upload_time_span))
                        YLog.writeLog(time_unlegal)

                        Log.i(TAG, time_unlegal)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception ends this fix's handling; the finally block still logs the counters.
            e.printStackTrace()
        } finally {
            YLog.writeLog("巡检：次数" + xunjian_count + " 记下点的个数:" + recordCount)
            Log.i(TAG, "巡检：次数" + xunjian_count + " 记下点的个数:" + recordCount)
        }
    }

    //存数据库
    private fun PointToDB(coordinate: JSONArray, time: Long, msg: String) {
        // Flag stored with the point: 2 when navigating without patrolling, 0 in every other case.
        var isPassLine = 0
        if (!_isPatrol) {
            if (_isNavi) {
                isPassLine = 2
            }
        }
        // The DAO returns a boolean, used only for the log.
        val rowCount = PatrolPointDao.getInstance(context).insertData(context, coordinate, time, isPassLine)
        if (rowCount) {
            val success_msg = "巡检：插入数据库 成功 $msg"
            YLog.writeLog(success_msg)
            Log.i(TAG, success_msg)
        } else {
            val fail_msg = "巡检：插入数据库 失败 $msg"
            YLog.writeLog(fail_msg)
            Log.i(TAG, fail_msg)
        }
    }

    /**
     * Returns the DAO's insertOrUpdateData result; endPatrolUpload carries on with the mileage
     * post only when it is true.
     */
    private fun patrolRecordToDB(context: Context, lastBeginTime: Long, recordMillSeconds: Long, span_time: Int, num: Float,
                                 time: String, path: String?, isUpload: Int): Boolean {
        //插入数据库
        return PatrolRecordDao.getInstance(context).insertOrUpdateData(context, lastBeginTime, recordMillSeconds, span_time, num,
                time, path, isUpload)
    }

    /**
     * Posts the mileage rows of the given day as one patrol_record_batch JSON body and deletes
     * that day's rows only when the server answers ret 0; any other answer keeps them for a later
     * try.
     */
    private fun patrolDistanceUpload(day: String) {
        val logsList = PatrolRecordDao.getInstance(context).fetchLogs(context, day)
        if (logsList != null && logsList.size > 0) {
            try {
                val jsonArray = org.json.JSONArray()
                val jsonObject = org.json.JSONObject()
                jsonObject.put("type", "patrol_record_batch")
                for (bean in logsList) {
                    jsonArray.put(bean.toJson())
                }
                jsonObject.put("data", jsonArray)
                // Sent with unTimeCheck set to 1 alongside the data array.
                jsonObject.put("unTimeCheck", 1)

                YLog.writeLog("巡检>>:用户里程 上传 ： $jsonObject")
                HttpHelper.getInstance().postJsonStr(0, Contants.getHttpUrl(), jsonObject.toString(), object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        val msg = "巡检>>:用户里程结束： $result"
                        Log.i(TAG, msg)
                        try {
                            val obj = org.json.JSONObject(result)
                            if (obj.has("ret") && 0 == obj.getInt("ret")) {
                                val msg = "巡检>>:用户里程 上传 成功： $result"
                                YLog.writeLog(msg)
                                Log.i(TAG, "巡检>>:用户里程 上传 成功$result")
                                //删除本地记录
                                val rowCount = PatrolRecordDao.getInstance(context).deleteByDay(day)
                                if (rowCount) {
                                    val deleteMsg = "巡检>>:用户里程 数据库删除 成功"
                                    YLog.writeLog(deleteMsg)
                                    Log.i(TAG, deleteMsg)
                                } else {
                                    val deleteFailMsg = "巡检>>:用户里程 数据库删除 失败"
                                    YLog.writeLog(deleteFailMsg)
                                    Log.i(TAG, deleteFailMsg)
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()

                        }
                    }

                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("巡检>>:用户里程 上传 失败： $errorMsg")
                        Log.i(TAG, "巡检>>:用户里程 上传 失败： $errorMsg")
                        // Shows the failure text as a toast.
                        ToastUtils.showShort(context, errorMsg)
                    }
                })
            } catch (e: JSONException) {
                e.printStackTrace()
                YLog.writeLog("巡检>>:用户里程 上传 异常：$e")
            }

        } else {
            YLog.writeLog("巡检>>:用户里程 上传 ： 没有今天以前的数据 ")
        }
    }

    /**
     * Reads one page of point rows from PatrolPointDao; every caller passes page 1.
     */
    private fun buildBatchUploadJson(currentPage: Int, pageSize: Int): JSONArray? {
        Log.i(TAG, "batchUpload: 批量上传 currentPage=$currentPage")
        return PatrolPointDao.getInstance(context).fetchLogsByPage(currentPage, true, pageSize)
    }

    /**
     * Posts points as form type update_record with the stored uid. On ret 0 or 1, or with no ret
     * and message "ok" in any case, it marks rows in the sent time range as uploaded and then
     * calls endPatrolSuccess. Any other ret calls neither listener method.
     */
    fun startHttpUpload(uploadArray: JSONArray, listener: IEndPatrol?) {
        YLog.writeLog("巡检：上报开始:")

        val map = HashMap<String, Any>()
        map["type"] = "update_record"
        val uid = SharedUtils.getUid(context)
        map["id"] = uid
        map["option_source"] = "app"
        map["data"] = uploadArray

        // The array must hold at least one point, since the first and last elements are read
        // before any request.
        Log.i(TAG, "run: 获取第一个点：" + uploadArray.getJSONArray(0) + " 最后一个点："
                + uploadArray.getJSONArray(uploadArray.size - 1))
        // The range is taken from the sent array before posting, and the callback passes it to
        // updateDbStatus.
        val st_time = parsePointTime(uploadArray.getJSONArray(0))
        val et_time = parsePointTime(uploadArray.getJSONArray(uploadArray.size - 1))
        HttpHelper.getInstance().post(0, Contants.getHttpUrl(), map, object : ICallBack {
            override fun onSuccess(requstTag: Int, result: String) {
                var msg = "巡检：上报结束： $result"
                YLog.writeLog(msg)
                Log.i(TAG, msg)

                try {
                    val obj = org.json.JSONObject(result)
                    if (obj.has("ret")) {
                        val ret = obj.getInt("ret")
                        if (ret == 0 || ret == 1) {
                            updateDbStatus(context, st_time, et_time)
                            listener?.endPatrolSuccess()
                        }
                    } else {
                        if (obj.has("message")) {
                            val str_msg = obj.getString("message")
                            if (str_msg != null && str_msg.equals("ok", ignoreCase = true)) {
                                updateDbStatus(context, st_time, et_time)
                                listener?.endPatrolSuccess()
                            }
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A reply that is not valid JSON counts as a failure.
                    listener?.endPatrolFail(e.toString())
                }
            }

            override fun onFailure(requstTag: Int, errorMsg: String) {
                val msg = "巡检：上报失败： $errorMsg"
                YLog.writeLog(msg)
                Log.i(TAG, msg)

                listener?.endPatrolFail(errorMsg)
            }
        })
    }

    /**
     * 用户点击结束
     */
    fun endPatrolUpload(time: Long = System.currentTimeMillis(), listener: IEndPatrol?) {
        // Ends a patrol in two stages: mileage first, then points. When the stored flag says
        // mileage was already reported, it goes straight to the points, so a retry after a failed
        // point upload skips the mileage post. endPatrolUploadPoints sets the flag back to false
        // on success, ready for the next patrol.
        try {
            val isReportSuccess = SharedUtils.getPartolReportSuccess(context)
            YLog.writeLog("巡检>>:isReportSuccess $isReportSuccess")
            if (!isReportSuccess) {
                // On another day no final record is written and no mileage is posted here; only
                // the points are uploaded.
                if (Utils.isSameDay(context)) {
                    val lastBeginTime = SharedUtils.getLastBeginTime(context)
                    val span_time = if (lastBeginTime > 0) {
                        (Math.abs(time - lastBeginTime) / 1000).toInt()
                    } else {
                        0
                    }
                    // The path is the last fix handed to run, or null when none arrived since the
                    // object was created.
                    val path = if (oldLocation != null) {
                        oldLocation!!.longitude.toString() + "," + oldLocation!!.latitude.toString()
                    } else {
                        null
                    }
                    // Writes the final record row with the stored total distance before posting
                    // all rows.
                    val b = patrolRecordToDB(context, lastBeginTime, time, span_time, SharedUtils.getPatrolDistance(context),
                            DateUtils.getCurrentTime(), path, 0)

                    if (b) {
                        // 上报里程
                        val distanceArray = isHavePatrolMillageData()
                        // 获取记录的里程
                        if (distanceArray != null && distanceArray.length() > 0) {
                            val jsonObject = org.json.JSONObject()
                            jsonObject.put("type", "patrol_record_batch")
                            jsonObject.put("data", distanceArray)

                            HttpHelper.getInstance().postJsonStr(0, Contants.getHttpUrl(), jsonObject.toString(), object : ICallBack {
                                override fun onSuccess(requstTag: Int, result: String) {
                                    YLog.writeLog("巡检>>:用户点击结束： 里程" + result)
                                    try {
                                        val `object` = org.json.JSONObject(result)
                                        // A reply without ret calls neither listener method.
                                        if (`object`.has("ret")) {
                                            val code = `object`.getInt("ret")
                                            if (0 == code) {
                                                // 上传成功，将sp报里程的置为true
                                                SharedUtils.setPartolReportSuccess(context, true)

                                                //删除本地记录
                                                val b = PatrolRecordDao.getInstance(context).deleteAllLogs()
                                                if (b)
                                                    YLog.writeLog("巡检>>:用户点击结束： 里程  删除成功")
                                                else
                                                    YLog.writeLog("巡检>>:用户点击结束： 里程  删除失败")

                                                //上报点
                                                endPatrolUploadPoints(listener, time)
                                            } else {
                                                SharedUtils.setPartolReportSuccess(context, false)
                                                listener?.endPatrolFail(`object`.getString("message"))
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                        SharedUtils.setPartolReportSuccess(context, false)
                                        listener?.endPatrolFail("解析错误，请重试!")
                                    }

                                }

                                override fun onFailure(requstTag: Int, errorMsg: String) {
                                    YLog.writeLog("巡检>>:用户点击结束 上传 失败： $errorMsg")
                                    ToastUtils.showShort(context, errorMsg)
                                    SharedUtils.setPartolReportSuccess(context, false)
                                    listener?.endPatrolFail(errorMsg)
                                }
                            })
                        } else {
                            SharedUtils.setPartolReportSuccess(context, false)
                            listener?.endPatrolFail("结束时间小于开始时间")
                        }
                    } else {
                        YLog.writeLog("巡检>>结束里程：更新数据库失败 ")
                        listener?.endPatrolFail("结束里程：更新数据库失败")
                    }
                } else {
                    // 不在同一天
                    YLog.writeLog("巡检>>点击结束是上次记录： 直接上传坐标点")
                    endPatrolUploadPoints(listener, time)
                }
            } else {
                // 结束里程成功的情况,直接上传点
                endPatrolUploadPoints(listener, time)
            }
        } catch (e: Exception) {
            // Any exception fails the end and clears the flag, so the next attempt posts the
            // mileage again.
            listener?.endPatrolFail("上传失败")
            SharedUtils.setPartolReportSuccess(context, false)
            e.printStackTrace()
        }
    }

    /**
     * 点停留分析
     */
    suspend fun stayAnalyse(stayRadius: Int, stayTime: Int) {
        // For each stored point it computes a square of stayRadius around the point's own x and y,
        // truncated to Int; e.g. x 100.7 with radius 5 gives minX 95 and maxX 105.
        val coordinateList = PatrolPointDao.getInstance(context).fetchXYDataList()
        if (coordinateList != null) {
            coordinateList.forEachIndexed { index, pointBean ->
                if (pointBean != null) {
                    val createTime = pointBean.createTime
                    val minX = (pointBean.x - stayRadius).toInt()
                    val maxX = (pointBean.x + stayRadius).toInt()
                    val minY = (pointBean.y - stayRadius).toInt()
                    val maxY = (pointBean.y + stayRadius).toInt()
                    //在半径范围内

                    if (pointBean.x >= minX && pointBean.x <= maxX &&
                            pointBean.y >= minY && pointBean.y <= maxY
                    ) {


                    }
                }
            }
        }
    }

    /**
     * Uploads all pending points plus the last fix. On success it resets the report flag, calls
     * Utils.backToProlling with the end time, clears the state and calls endPatrolSuccess.
     */
    fun endPatrolUploadPoints(listener: IEndPatrol?, time: Long = System.currentTimeMillis()) {
        // 上传坐标点
        if (!Utils.isNetworkAvailable(context)) {
            // Without a network nothing is read or sent.
            listener?.endPatrolFail("请检查网络是否连接正常")
            return
        }
        //查的数据进行上传
        val jsonArray = JSONArray()
        val haveData = isHaveData()
        if (haveData != null && haveData.size > 0) {
            jsonArray.addAll(haveData)
        }
        if (oldLocation != null && checkLocation(oldLocation)) {
            val coordinate = JSONArray()
            coordinate.add(oldLocation!!.longitude)
            coordinate.add(oldLocation!!.latitude)
            // The final point gets the current time, not the fix's own location time.
            coordinate.add(System.currentTimeMillis())
            coordinate.add(oldLocation!!.locationType)
            coordinate.add(oldLocation!!.speed)
            //最后的位置一起上传
            jsonArray.add(coordinate)
        }

        // A single point, for example only the last fix, is not sent, and the end still counts as
        // a success below.
        if (jsonArray.size > 1) {

            // Under 1000 points they all go in one request, including the appended last fix.
            if (jsonArray.size < 1000) {
                // 点小于1000个
                YLog.writeLog("巡检>>:用户点击结束 待上传点： " + jsonArray.size + " 个 " + jsonArray)
                Log.i(TAG, "巡检>>:用户点击结束 待上传点： " + jsonArray.size + " 个 " + jsonArray)

                val map = HashMap<String, Any>()
                map["type"] = "update_record"
                val uid = SharedUtils.getUid(context)
                map["id"] = uid
                map["option_source"] = "app"
                map["data"] = jsonArray
                HttpHelper.getInstance().post(0, Contants.getHttpUrl(), map, object : ICallBack {
                    override fun onSuccess(requstTag: Int, result: String) {
                        YLog.writeLog("巡检>>:用户点击结束结果： $result")
                        Log.i(TAG, "巡检>>:用户点击结束结果： $result")


                        try {
                            val `object` = JSONObject(result)
                            val errorCode = `object`.getInt("ret")
                            // ret 0 and 1 are handled the same; the only extra step for 1 is a log
                            // of the sent array.
                            when (errorCode) {
                                0 -> {
                                    SharedUtils.setPartolReportSuccess(context, false)
                                    Utils.backToProlling(context, time)
                                    clearVariable()
                                    listener?.endPatrolSuccess()
                                }
                                1 -> {
                                    SharedUtils.setPartolReportSuccess(context, false)
                                    YLog.writeLog("巡检>>:用户点击结束 上传 errorCode： $jsonArray")
                                    Utils.backToProlling(context, time)
                                    clearVariable()
                                    listener?.endPatrolSuccess()
                                }
                                else -> {
                                    listener?.endPatrolFail(`object`.getString("message"))
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            listener?.endPatrolFail(e.toString())
                        }

                    }

                    override fun onFailure(requstTag: Int, errorMsg: String) {
                        YLog.writeLog("巡检>>:用户点击结束 上传 失败： $errorMsg")
                        ToastUtils.showShort(context, errorMsg)

                        listener?.endPatrolFail(errorMsg)
                    }
                })
            } else {
                // The pages hold the stored points only, rounded up: 1700 points give
                // (1700 + 799) / 800 = 3.
                UPLOAD_TOTAL_COUNT = (haveData!!.size + UPLOAD_BATCH_PAGE_SIZE - 1) / UPLOAD_BATCH_PAGE_SIZE
                YLog.writeLog("巡检>>:批量上传点,开始" + (1) + "次 个数：" + jsonArray.size)
                Log.i(TAG, "巡检>>:批量上传点,开始" + (1) + "次 个数：" + jsonArray.size)

                // The paged path reads its pages from the table only, so the appended last fix is
                // not sent here.
                val coordinateArray = buildBatchUploadJson(1, UPLOAD_BATCH_PAGE_SIZE)

                if (coordinateArray != null && coordinateArray.size > 0) {
                    val map = HashMap<String, Any>()
                    map["type"] = "update_record"
                    val uid = SharedUtils.getUid(context)
                    map["id"] = uid
                    map["option_source"] = "app"
                    map["data"] = coordinateArray

                    // These are vars because the shared callback reassigns them for each later
                    // page before reposting.
                    var st_time = parsePointTime(coordinateArray.getJSONArray(0))
                    var et_time = parsePointTime(coordinateArray.getJSONArray(coordinateArray.size - 1))
                    HttpHelper.getInstance().post(0, Contants.getHttpUrl(), map, object : ICallBack {
                        override fun onSuccess(requstTag: Int, result: String) {
                            try {
                                val `object` = JSONObject(result)
                                val errorCode = `object`.getInt("ret")
                                // ret 0 or 1 counts the page and marks its time range as uploaded
                                // before deciding on the next page.
                                if (errorCode == 0 || errorCode == 1) {
                                    UPLOAD_COUNT++

                                    updateDbStatus(context, st_time, et_time)
                                    YLog.writeLog("巡检>>:批量上传点成功:第几次:$UPLOAD_COUNT")
                                    Log.i(TAG, "巡检>>:批量上传点成功:第几次:$UPLOAD_COUNT")
                                    // A sent page is marked uploaded, so the next page is again
                                    // the first page of the points still pending. It is posted
                                    // with this same callback, until every page is done.
                                    if (UPLOAD_COUNT < UPLOAD_TOTAL_COUNT) {

                                        val batchJsonArray = buildBatchUploadJson(1, UPLOAD_BATCH_PAGE_SIZE)
                                        if (batchJsonArray != null && batchJsonArray.size > 0) {
                                            val map = HashMap<String, Any>()
                                            map["type"] = "update_record"
                                            val uid = SharedUtils.getUid(context)
                                            map["id"] = uid
                                            map["option_source"] = "app"
                                            map["data"] = batchJsonArray
                                            st_time = parsePointTime(batchJsonArray.getJSONArray(0))
                                            et_time = parsePointTime(batchJsonArray.getJSONArray(batchJsonArray.size - 1))

                                            YLog.writeLog("巡检>>:批量上传点,开始第 " + (UPLOAD_COUNT + 1) + " 次个数：" + batchJsonArray.size)
                                            Log.i(TAG, "巡检>>:批量上传点,开始第 " + (UPLOAD_COUNT + 1) + "  次个数：" + batchJsonArray.size)
                                            // Passing this reuses the same callback, so the
                                            // counters and the reassigned times carry over to the
                                            // next page.
                                            HttpHelper.getInstance().post(0, Contants.getHttpUrl(), map, this)
                                        } else {
                                            // When no page remains before the planned count is
                                            // reached, neither listener method is called and the
                                            // counters keep their values.
                                            YLog.writeLog("巡检>>:批量上传点,没有数据$UPLOAD_COUNT")
                                            Log.i(TAG, "巡检>>:批量上传点,没有数据$UPLOAD_COUNT")
                                        }
                                    } else if (UPLOAD_COUNT == UPLOAD_TOTAL_COUNT) {
                                        Log.i(TAG, "巡检>>:批量上传点,次数达到最大值$UPLOAD_COUNT")

                                        //最后一次，则回到轨迹模式
                                        UPLOAD_COUNT = 0
                                        UPLOAD_TOTAL_COUNT = 0
                                        SharedUtils.setPartolReportSuccess(context, false)
                                        Utils.backToProlling(context, time)
                                        clearVariable()
                                        listener?.endPatrolSuccess()
                                    }
                                } else {
                                    // Any other ret stops the chain, resets the counters and
                                    // reports the server message.
                                    UPLOAD_COUNT = 0
                                    UPLOAD_TOTAL_COUNT = 0
                                    listener?.endPatrolFail(`object`.getString("message"))
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                listener?.endPatrolFail(e.toString())
                            }

                        }

                        override fun onFailure(requstTag: Int, errorMsg: String) {
                            YLog.writeLog("巡检>>:批量上传点失败:第几次:$UPLOAD_COUNT")
                            Log.i(TAG, "巡检>>:批量上传点失败:第几次:$UPLOAD_COUNT")

                            // A transport failure stops the chain; the points not yet marked stay
                            // pending for a later attempt.
                            UPLOAD_COUNT = 0
                            UPLOAD_TOTAL_COUNT = 0

                            listener?.endPatrolFail("批量上传点失败:$UPLOAD_COUNT")
                        }
                    })
                } else {
                    // When the first page is empty, neither listener method is called.
                    YLog.writeLog("巡检>>:批量上传点$UPLOAD_COUNT")
                    Log.i(TAG, "巡检>>:批量上传点$UPLOAD_COUNT")
                }
            }
        } else {

            // 点不满足，也认为成功
            YLog.writeLog("巡检>>:用户点击结束 点数不满足要求")

            // Too few points still ends the patrol the same way as a successful upload.
            Utils.backToProlling(context, time)
            clearVariable()
            SharedUtils.setPartolReportSuccess(context, false)
            listener?.endPatrolSuccess()
        }
    }

    /**
     * 检测未上传的点
     */
    fun checkUnfinishUpload(listener: IEndPatrol?) {
        //检测 未完成上报的点
        val unifinishArray = JSONArray()
        // Collects every pending point: 2 to 999 are sent through startHttpUpload, 1000 or more
        // are left for the paged upload at the end with no listener call, and fewer than 2 count
        // as success. In every case the mileage upload for the current date runs afterwards.
        val haveData = isHaveData()
        if (haveData != null && haveData.size > 0) {
            unifinishArray.addAll(haveData)
        }

        if (unifinishArray.size > 1) {
            if (unifinishArray.size >= MAX_POINT_UP_LIMIT) {
                YLog.writeLog("检测 待上传点： " + unifinishArray.size + " 个,数据量过大，等到结束统一进行分批上传")
            } else {
                YLog.writeLog("检测 待上传点： " + unifinishArray.size + " 个 " + unifinishArray)
                startHttpUpload(unifinishArray, listener)
            }
        } else {
            YLog.writeLog("检测 待上传点 点数不满足要求")

            listener?.endPatrolSuccess()
        }
        checkUnfinishMillageUpload()
    }

    private fun checkUnfinishMillageUpload() {
        // Passes the current time string from DateUtils as the day key for fetchLogs and
        // deleteByDay.
        patrolDistanceUpload(DateUtils.getCurrentTime())
    }

    /**
     * Sets the upload status to 1 on point rows between st_time and et_time; the result is only
     * logged, and the caller's listener is called whatever it was.
     */
    private fun updateDbStatus(context: Context, st_time: Long, et_time: Long) {
        val affectColum = PatrolPointDao.getInstance(context).updateUploadStatus(1, st_time, et_time)
        if (affectColum > 0) {
            val msg = "巡检上报: 更新数据库成功$st_time : $et_time affectColum:$affectColum"
            YLog.writeLog(msg)
            Log.i(TAG, "巡检上报: 更新数据库成功")
        } else {
            val faillMsg = "巡检上报: 更新数据库失败" + st_time + " : " + et_time
            YLog.writeLog(faillMsg)
            Log.i(TAG, "巡检上报: 更新数据库失败")
        }
    }

    /**
     * Resets the per-patrol counters, last points, upload times and stored distance; oldLocation,
     * the page counters and the reminder keep their values.
     */
    fun clearVariable() {
        location_prior = null
        upload_time_last = 0
        xunjian_count = 0
        recordCount = 0
        gps_location_last = null
        batch_upload_time_last = 0
        SharedUtils.putPatrolDistance(context, 0f)
    }

    //两点的直线距离 ,精度误差较大
    fun getDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Uses the plain coordinate difference, so the result is in degrees, not meters; run uses
        // getDistanceFromGPS instead.
        return DistanceOfTwoPoints(lat1, lon1, lat2, lon2)
    }

    /**
     * Returns null when the DAO reports no rows, so callers check both null and size.
     */
    private fun isHaveData(): JSONArray? {
        val dao = PatrolPointDao.getInstance(context)
        var jsonArray: JSONArray? = null
        if (dao.dataIsExist()) {
            jsonArray = dao.fetchLogs(context, true, 0)
            if (jsonArray != null)
                YLog.writeLog("巡检：有数据" + jsonArray.size)
        } else {
            YLog.writeLog("巡检：无数据")
        }
        return jsonArray
    }

    /**
     * A non-null list gives an array even when it holds no rows, and endPatrolUpload then treats
     * the empty array as a failure.
     */
    private fun isHavePatrolMillageData(): org.json.JSONArray? {
        val logsList = PatrolRecordDao.getInstance(context).fetchAllLogs(context)
        var jsonArray: org.json.JSONArray? = null
        if (logsList != null) {
            jsonArray = org.json.JSONArray()
            for (bean in logsList) {
                if (bean != null)
                    jsonArray!!.put(bean.toJson())
            }
            YLog.writeLog("巡检：里程有数据$jsonArray")
            Log.i("PatrolRecord", "巡检：里程有数据$jsonArray")
        } else {
            Log.i("PatrolRecord", "巡检：里程无数据")
            YLog.writeLog("巡检：里程无数据")
        }
        return jsonArray
    }

    /**
     * Index 2 is the time that run writes into each point; arrays shorter than 3 give 0, and the
     * element is cast straight to Long.
     */
    fun parsePointTime(jsonPoint: JSONArray?): Long {
        if (jsonPoint != null && jsonPoint.size > 0 && jsonPoint.size >= 3) {
            return jsonPoint[2] as Long
        }
        return 0
    }

    /**
     * 里程通知栏  显示
     */
    private fun createPatrolNotification() {
        // Reads the patrol flag again instead of using the field, so the notification follows the
        // stored state even when called on its own.
        val _isPatrol = SharedUtils.getIsPatrolling(context)
        if (_isPatrol) {
            if (reminder == null) {
                // The Reminder is created once and reused for every later update.
                reminder = Reminder(context)
            }
            val lastBeginTime = SharedUtils.getLastBeginTime(context)
            var endTime = System.currentTimeMillis()
            YLog.writeLog("巡检开始时间：" + lastBeginTime + " " + DateUtils.getFormatTime(lastBeginTime))
            YLog.writeLog("巡检現在时间：" + DateUtils.getFormatTime(endTime))
            val span_str = DateUtils.format(System.currentTimeMillis() - lastBeginTime)
            val distance = SharedUtils.getPatrolDistance(context)
            // Meters are shown as kilometers with three decimals, e.g. 1500 m becomes "1.500".
            val str = String.format("%.3f", distance / 1000)
            YLog.writeLog("distance:$str span_str:$span_str")

            // A LocalBroadcastManager broadcast reaches receivers in this process only, carrying
            // the elapsed time and distance strings.
            val intent = Intent("quarelor.system.dlgk.com.arcgis_app.LOCK_SCREEN_UPDATE")
            intent.putExtra("time", span_str)
            intent.putExtra("distance", str)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            reminder!!.showCustom(str, span_str)
        }
    }

    /**
     * Returns true for any non-null location; no field of the fix is checked.
     */
    private fun checkLocation(location: LocationModel?): Boolean {
        return if (location != null) {
            true
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "PatrolUploadManager"

        const val LOCATION_INTERVAL = 60000

        /**
         * Record intervals in milliseconds: 5 minutes for accurate fixes, 15 minutes for network
         * fixes.
         */
        const val POINT_RECORD_INTEVEL_ACCURACY = 5 * 60 * 1000//精度正常情况下 5分钟
        const val POINT_RECORD_INTEVEL_NOT_ACCURACY = 15 * 60 * 1000 //15分钟,精度差的情况下

        /**
         * Minimum gap between two automatic uploads of the same kind, 3 minutes.
         */
        const val UPLOAD_TIME_INTEVEL = 3 * 60 * 1000

        /**
         * A step is added to the mileage only below both of these: 10 minutes and 200 meters.
         */
        const val GPS_MAX_TIME_INTERVEL = 10 * 60 * 1000
        const val GPS_MAX_DISTANCE_INTERVEL = 200
        /**
         * run starts uploading at 30 recorded points and switches to paged batches at 1000.
         */
        const val MAX_POINT = 30
        const val MAX_POINT_UP_LIMIT = 1000

        /**
         * Meters an accurate fix must move to be recorded before 5 minutes have passed.
         */
        const val POINT_BETWEEN_DISTANCE = 8

        /**
         * Rows per page for both batch paths.
         */
        private val UPLOAD_BATCH_PAGE_SIZE = 800// 每次分片上报800条
        /**
         * A shared var, so a setAccuracy call changes the accuracy threshold for the one instance.
         */
        var ACCURACY_VALUE = 21

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        @JvmStatic
        fun getInstance(context: Context): PatrolUploadManager {
            if (instance == null) {
                instance = PatrolUploadManager(context.applicationContext)
            }
            return instance!!
        }

        /**
         * @param lat1 纬度
         * @param lon1 经度
         * @param lat2
         * @param lon2
         * @return 距离(m)
         */
        @JvmStatic
        fun getDistanceFromGPS(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // If distanceBetween throws, results[0] stays 0, so the caller sees a distance of 0 m.
            val results = FloatArray(1)
            try {
                Location.distanceBetween(lat1, lon1, lat2, lon2, results)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return results[0].toDouble()
        }


        private var instance: PatrolUploadManager? = null

        /**
         * 两组坐标差的直线距离
         */
        fun DistanceOfTwoPoints(lat1: Double, lng1: Double, lat2: Double,
                                lng2: Double): Double {
            // Euclidean distance in degrees, e.g. a difference of 3 in latitude and 4 in longitude
            // gives 5.
            val a = Math.abs(lat2 - lat1)
            val b = Math.abs(lng2 - lng1)
            return Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0))
        }

        /***
         * 设置精度
         */
        fun setAccuracy(value: Int) {
            // Only values above 21 are taken; 21 or less is ignored, so the threshold can be
            // raised but never set below the default.
            if (value > 0 && value > 21) {
                run {
                    YLog.writeLog("设置 setAccuracy：$value")
                    ACCURACY_VALUE = value
                }
            }
        }
    }

}

/*
 * Lists recorded video files in a RecyclerView and reports row taps as an Rx stream of positions.
 * Each bound row reads one RecordVideoInfo from the inherited list and fills four TextViews: the
 * name, the start time, a duration label from getTimeLen and a size label from getFileSize. Taps
 * reach subscribers through clickItemObservableEmitter, which is set only when clickListener() is
 * subscribed.
 */
package com.belnovio.smarthome.module.camerav380

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.macrovideo.sdk.objects.RecordVideoInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.adapter.RefreshAdapter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class VideoAdapter(list: ArrayList<RecordVideoInfo>) : RefreshAdapter<RecordVideoInfo>(list) {
    override var setNullDateLayout: Int? = R.layout.adapter_list_null

    /**
     * Holds the emitter of the latest subscription to clickListener(). Each new subscribe replaces
     * it, and while it is null, taps are dropped.
     */
    var clickItemObservableEmitter: ObservableEmitter<Int>? = null

    override fun setMyEmptyLayout(itemView: View) {

    }

    fun clickListener(): Observable<Int> {
        return Observable.create { clickItemObservableEmitter = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return VideoViewHolder(LayoutInflater.from(parent!!.context).inflate(R.layout.adapter_video_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is VideoViewHolder) return
        holder.setLayout(position)
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setLayout(position: Int) {

            // Throws if the inherited list is null, and the position must lie within that list.
            val fileInfo = list!![position]
            val fileName = fileInfo.strFileName
            // The parts are joined without zero padding, so 9 h 5 min 3 s becomes 9点5分3秒.
            val startTime = "" + fileInfo.getuStartHour() + "点" + fileInfo.getuStartMin() + "分" + fileInfo.getuStartSec() + "秒"
            val fileTimeLength = getTimeLen(fileInfo)
            val fileSize = getFileSize(fileInfo)

            val vFileName = itemView.findViewById<TextView>(R.id.vFileName)
            vFileName.text = fileName

            val vStartTime = itemView.findViewById<TextView>(R.id.vStartTime)
            vStartTime.text = startTime

            val vTimeLength = itemView.findViewById<TextView>(R.id.vTimeLength)
            vTimeLength.text = fileTimeLength

            val vFileSize = itemView.findViewById<TextView>(R.id.vFileSize)
            vFileSize.text = fileSize

            fileInfo.getuFileTimeLen() //播放时长：秒

            // Emits the position captured at bind time, and each rebind replaces the listener.
            itemView.setOnClickListener { clickItemObservableEmitter?.onNext(position) }

        }

        fun getTimeLen(fileInfo: RecordVideoInfo): String {
            // Picks the largest unit the seconds reach: 5400 gives 1.5 hours, 90 gives 1.5
            // minutes, and 45 stays as whole seconds.
            return if (fileInfo.getuFileTimeLen() >= 3600) {
                "时长:" + String.format("%.1f", (fileInfo.getuFileTimeLen() / 3600.0)) + "时"
            } else if (fileInfo.getuFileTimeLen() >= 60) {
                "时长:" + String.format("%.1f", (fileInfo.getuFileTimeLen() / 60.0)) + "分"
            } else {
                "时长:" + String.format("%.0f", fileInfo.getuFileTimeLen().toDouble()) + "秒"
            }
        }

        fun getFileSize(fileInfo: RecordVideoInfo): String {
            // The MB branch starts above 1024000 bytes, which is below 1 MiB, so 1040000 bytes
            // shows as 0.99 MB through the two-decimal case. Sizes of 100 MB and up drop the
            // decimals.
            return if (fileInfo.getnFileSize() > 1024000) {
                val fDiskSize = fileInfo.getnFileSize() / (1024.0 * 1024.0)
                if (fDiskSize >= 100.0f) {
                    "大小:" + String.format("%.0f", fDiskSize) + " MB"
                } else if (fDiskSize >= 1.0f) {
                    "大小:" + String.format("%.1f", fDiskSize) + " MB"
                } else {
                    "大小:" + String.format("%.2f", fDiskSize) + " MB"
                }
            } else if (fileInfo.getnFileSize() > 1024) {
                // Sizes from 1025 to 1024000 bytes show as whole kilobytes, so 2048 gives 2 KB,
                // while 1024 and below stay in bytes.
                val fDiskSize = fileInfo.getnFileSize() / 1024.0
                "大小:" + String.format("%.0f", fDiskSize) + " KB"
            } else {
                "大小:" + fileInfo.getnFileSize() + " B"
            }
        }
    }
}

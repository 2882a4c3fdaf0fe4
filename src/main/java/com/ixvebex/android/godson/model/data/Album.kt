package com.ixvebex.android.godson.model.data

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

/**
 * @param idN {Long, ID number}
 * @param sepId
 * @param timestamp {Long, 创建时间}
 * @param title {相册名}
 * @param startDate {起始日期}
 * @param endDate {结束日期}
 * @param isAdmin {是否是管理员}
 * @param sepName {公司名}
 * @param uploadAuth {上传权限}
 * @param categoryNumber {分类数量}
 */
class Album(var idN: Long = 0, var sepId: Long = 0) : LitePalSupport() {
    /**
     * This is set when the object is constructed, not passed in by the caller.
     */
    val timestamp = System.currentTimeMillis()
    var title: String = ""
    var startDate: Long = 0
    var endDate: Long = 0
    var sepName: String = ""
    var uploadAuth: Int = 0

    var categoryNumber: Int = 0

    /**
     * Ignored columns are not persisted, so isAdmin and both AI retouch fields live only in
     * memory.
     */
    @Column(
        ignore = true
    )
    var isAdmin: Int = 0

    /**
     * 以下两个字段为AI修图用
     */
    @Column(
        ignore = true
    )
    /**
     * -1 is the starting value before any AI retouch state is assigned.
     */
    var aiRetouchState = -1

    @Column(
        ignore = true
    )
    var aiRetouchEndTime: Long? = null

    override fun toString(): String {
        return "Album(idN='$idN', sepId='$sepId', timestamp=$timestamp, title='$title', startDate=$startDate, endDate=$endDate, sepName='$sepName', uploadAuth=$uploadAuth, categoryNumber=$categoryNumber, isAdmin=$isAdmin, aiRetouchState=$aiRetouchState, aiRetouchEndTime=$aiRetouchEndTime)"
    }

    /**
     * Both flags mean "yes" as 1, compared against isAdmin and uploadAuth.
     */
    companion object {
        /**
         * 是否是管理员
         */
        const val IS_ADMIN = 1

        /**
         * 是否拥有上传权限
         */
        const val HAS_UPLOAD_PERMISSION = 1
    }


}

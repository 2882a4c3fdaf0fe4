/*
 * Mutable set of five image counts, one overall and one for each upload state. Each count defaults
 * to zero, so callers pass only the counts they have.
 */
package com.ixvebex.android.godson.model.data

class ImageListCategoryCounter{

    var allCounter: Int
    var unuploadCounter: Int
    var uploadingCounter: Int
    var uploadedCounter: Int
    var failedCounter: Int

    constructor(
            allCounter: Int = 0,
            unuploadCounter: Int = 0,
            uploadingCounter: Int = 0,
            uploadedCounter: Int = 0,
            failedCounter: Int = 0

    ) {
        this.allCounter = allCounter
        this.unuploadCounter = unuploadCounter
        this.uploadingCounter = uploadingCounter
        this.uploadedCounter = uploadedCounter
        this.failedCounter = failedCounter
    }
}

/*
 * LitePal-backed record for a cache tag: a fixed tag string with an editable display string and
 * description, plus creation and update times. By default those times come from
 * System.currentTimeMillis. Only updateDetail changes the editable fields, and it refreshes
 * updateTime in the same call. The tag and createTime never change after construction.
 */
package com.ixvebex.android.godson.core.infrastructure;

import org.litepal.crud.LitePalSupport;

public class CacheTagRecord extends LitePalSupport {
    private long id;

    private final String tag;

    private String displayString;

    private String description;

    private final long createTime;
    private long updateTime;


    public CacheTagRecord() {
        // Every string starts empty and both times are taken at construction.
        this("", "", "");
    }

    public CacheTagRecord(String tag, String displayString, String description) {
        // currentTimeMillis is read twice, so createTime and updateTime can differ by a
        // millisecond.
        this(tag, displayString, description, System.currentTimeMillis(),
                System.currentTimeMillis());
    }

    public CacheTagRecord(String tag, String displayString, String description, long createTime,
                          long updateTime) {
        this.tag = tag;
        this.displayString = displayString;
        this.description = description;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Overwrites both editable fields, including with null, and stamps the current time.
     */
    public void updateDetail(String displayString, String description) {
        this.displayString = displayString;
        this.description = description;
        this.updateTime = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getDescription() {
        return description;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "CacheTagRecord{" +
                "id=" + id +
                ", tag='" + tag + '\'' +
                ", displayString='" + displayString + '\'' +
                ", description='" + description + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}

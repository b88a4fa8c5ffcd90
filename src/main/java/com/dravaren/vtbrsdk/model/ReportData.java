/*
 * Two plain beans with getters and setters and no logic. ReportData holds a trajectory id and a
 * list of ReportBean entries. Each entry names an entity, an index within it with its type, a page
 * type, a record time string and a total time. The list is stored and returned as given, so
 * callers share the same instance.
 */
package com.dravaren.vtbrsdk.model;

import java.util.List;

/**
 * Reading trajectory reported by BehaviorTracker: one ReportBean per page (indexType 0) or
 * finger frame (indexType 1) read, with its read time in seconds.
 */
public class ReportData {
    private String trajectoryId;
    /**
     * Null until setList is called; no empty list is created here.
     */
    private List<ReportBean> list;

    public String getTrajectoryId() {
        return trajectoryId;
    }

    public void setTrajectoryId(String trajectoryId) {
        this.trajectoryId = trajectoryId;
    }

    public List<ReportBean> getList() {
        return list;
    }

    public void setList(List<ReportBean> list) {
        this.list = list;
    }

    /**
     * Static, so a ReportBean can be built without a ReportData.
     */
    public static class ReportBean {
        private int entityId;
        private int entityType;
        private int indexId;
        private int indexType;
        private int pageType;
        /**
         * Kept as text; no format is checked here.
         */
        private String recordTime;
        /**
         * An int, so read time is held in whole seconds.
         */
        private int totalTime;

        public int getEntityId() {
            return entityId;
        }

        public void setEntityId(int entityId) {
            this.entityId = entityId;
        }

        public int getEntityType() {
            return entityType;
        }

        public void setEntityType(int entityType) {
            this.entityType = entityType;
        }

        public int getIndexId() {
            return indexId;
        }

        public void setIndexId(int indexId) {
            this.indexId = indexId;
        }

        public int getIndexType() {
            return indexType;
        }

        public void setIndexType(int indexType) {
            this.indexType = indexType;
        }

        public int getPageType() {
            return pageType;
        }

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }
    }
}

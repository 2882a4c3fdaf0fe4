// Stand-in for the Aliyun SLS producer's LogProducerConfig, written for this project: the settings
// are kept and not used, as nothing is sent (see LogProducerClient).
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    public int packetLogBytes;
    public int packetLogCount;
    public int packetTimeout;
    public int maxBufferLimit;
    public int sendThreadCount;
    public int persistent;
    public String persistentFilePath;
    public int persistentForceFlush;
    public int persistentMaxFileCount;
    public int persistentMaxFileSize;
    public int persistentMaxLogCount;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret) {
    }
}

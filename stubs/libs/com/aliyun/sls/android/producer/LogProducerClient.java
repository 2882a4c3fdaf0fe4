// Stand-in for the Aliyun SLS producer's LogProducerClient, written for this project: there is no
// log service, so added logs are dropped.
package com.aliyun.sls.android.producer;

public class LogProducerClient {
    public LogProducerClient(LogProducerConfig config) {
    }

    public void addLog(Log log, int flush) {
    }
}

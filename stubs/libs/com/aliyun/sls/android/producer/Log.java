// Stand-in for the Aliyun SLS producer's Log, written for this project: a log record; as nothing
// is sent (see LogProducerClient), its fields are not kept.
package com.aliyun.sls.android.producer;

public class Log {
    public void putContent(String key, String value) {
    }
}

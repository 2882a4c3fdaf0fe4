// Stand-in for Tiny's FileResult, written for this project: the outcome of a compression to a file.
package com.zxy.tiny.common;

public class FileResult {
    public boolean success;
    public String outfile;
    public Throwable throwable;
}

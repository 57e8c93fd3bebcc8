package com.obmerex.shuffle.log;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * 供动态修改日志输出文件的工具类：
 * 1. setLogFileName(String fileName) 修改 CMISAppender 的日志输出文件
 * 2. defaultFileName 存储 CMISAppender 当前的日志输出文件
 * 3. defaultPath 存储该日志文件所在的目录
 */
public class LoggerUtil {
    /**
     * defaultPath's initializer reads defaultFileName, and static fields are initialized in
     * textual order, so this declaration must stay above defaultPath.
     */
    public static final String defaultFileName =
            getFileNameByAppendName("CMISAppender");
    public static final String defaultPath = getDefaultPath();

    /**
     * 返回根日志器中指定名称的文件输出器所使用的日志文件，
     * 返回字符串形如：/logs/cmis.log
     */
    private static String getFileNameByAppendName(String appendName) {
        String fileName = null;
        Logger logger = Logger.getLogger(LoggerUtil.class);
        if (logger != null) {
            // The cast assumes that the root-logger appender with this name is a FileAppender. The
            // result is null when the root logger has no appender of that name.
            FileAppender appender = (FileAppender) Logger.getRootLogger()
                    .getAppender(appendName);
            if (appender != null) {
                fileName = appender.getFile();
            }
        }
        return fileName;
    }

    /**
     * 返回默认日志文件所在的目录，
     * 返回字符串形如：/logs
     */
    private static String getDefaultPath() {
        String path = "";
        if (defaultFileName != null) {
            // Keeps everything before the last '/', e.g. "/logs/cmis.log" gives "/logs". The path
            // stays "" when no default file is known or the name contains no '/'.
            int slash = defaultFileName.lastIndexOf("/");
            if (slash >= 0) {
                path = defaultFileName.substring(0, slash);
            }
        }
        return path;
    }

    public static synchronized Appender getAppenderByAppendName(String appendName) {
        Appender appender = null;
        Logger logger = Logger.getLogger(LoggerUtil.class);
        if (logger != null) {
            appender = Logger.getRootLogger().getAppender(appendName);
        }
        return appender;
    }

    /**
     * 将 CMISAppender 的日志输出位置改为 fileName 所指向的位置，并立即生效。
     */
    public static synchronized void setLogFileName(String fileName) {
        // A null fileName is ignored. So is a CMISAppender that is missing or is not a
        // FileAppender.
        if (fileName != null) {
            Appender appender = getAppenderByAppendName("CMISAppender");
            if (appender != null && appender instanceof FileAppender) {
                FileAppender fAppender = (FileAppender) appender;
                fAppender.setFile(fileName);
                // setFile only records the new name. activateOptions reopens the appender on that
                // file, so output moves there at once.
                fAppender.activateOptions();
            }
        }
    }
}

/*
 * Cache proxy variant of the dumper. It takes the collector URLs and the upload-disabled switch
 * from CacheProxyConfiguration, and it uses the current log file's folder as the local payload
 * folder. getLogFilesImpl lists the cacheproxy and oasys log files in that folder, sorts them
 * newest first and keeps at most logFileCount of them, a value each uploader in CacheProxyDumper
 * sets through setLogFileCount.
 */
package org.synorel.ibt.delivery.cacheproxy.client.logging;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.client.collector.DumperImpl;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DumperImplCacheProxy  extends DumperImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(DumperImplCacheProxy.class);

    /**
     * Defaults to 1, meaning the single newest file, until setLogFileCount is called.
     */
    private int logFileCount = 1;

    @Override
    protected String getServletUrl()
    {
        return CacheProxyConfiguration.getCollectorServletURL();
    }

    @Override
    protected String getCommFrameworkUrl()
    {
        return CacheProxyConfiguration.getCollectorCommFrameworkURL();
    }

    @Override
    protected boolean isUploadDisabled()
    {
        return CacheProxyConfiguration.isUploadDisabled();
    }

    @Override
    protected File getLocalPayloadDir()
    {
        return IbtLogUtil.getCurrentLogFile().getParentFile();
    }

    @Override
    public File[] getLogFilesImpl()
    {
        ArrayList<File> filesToUpload=new ArrayList<File>();
        try
        {
            File logFolder=IbtLogUtil.getCurrentLogFile().getParentFile();

            File[] list = logFolder.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    // A name must start with "cacheproxy" or "oasys" and end in ".log" or ".slog";
                    // e.g. "cacheproxy.2.log" and "oasys.slog" pass, while "cacheproxy.txt" and
                    // "server.log" do not.
                    if (!name.startsWith("cacheproxy")
                        && !name.startsWith("oasys"))
                    {
                        return false;
                    }
                    return   (name.endsWith(".log") || name.endsWith(".slog"));
                }
            });


            LOG.debug("getLogFilesImpl(): logFileCount = {}", logFileCount);
            if (list != null && list.length > 0)
            {
                ArrayList<File> logList=new ArrayList<File>();

                for (File file : list)
                {
                    logList.add(file);
                }

                // Newest first: returning 1 when o2 is newer places o2 ahead of o1.
                Collections.sort(logList,new Comparator<File>()
                    {
                        public int compare(File o1, File o2)
                        {
                            if(o2.lastModified()>o1.lastModified())
                            {
                                return 1;
                            }
                            else
                            {
                                return -1;
                            }
                        }
                    });

                int count =0;
                Iterator<File> iter=logList.iterator();

                // Keeps the logFileCount newest files, e.g. the two newest when the count is 2.
                while (iter.hasNext() && count < logFileCount)
                {
                    File file=iter.next();

                    LOG.debug("getLogFilesImpl(): file to be uploaded  = {}", file.getName());
                    filesToUpload.add(file);
                    count++;
                }
            }
        }
        catch (RuntimeException e)
        {
            // Any RuntimeException while locating or listing the folder leaves the list empty, so
            // an empty array is returned.
            LOG.warn("Logging is not going to a file, so no log files to upload");
        }
        return filesToUpload.toArray(new File[filesToUpload.size()]);
    }

    public void setLogFileCount(int logFileCount)
    {
        // Counts below 1 are raised to 1, so 0 or -5 still send the newest file.
        if (logFileCount < 1)
            logFileCount = 1;
        this.logFileCount = logFileCount;
    }

}

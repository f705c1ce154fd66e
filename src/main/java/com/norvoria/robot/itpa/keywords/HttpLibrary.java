/*
 * Provides a keyword that reports the HTTP status code a URL returns, for checking whether a
 * service responds.
 */
package com.norvoria.robot.itpa.keywords;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robotframework.javalib.annotation.Autowired;
import org.robotframework.javalib.annotation.RobotKeyword;
import org.robotframework.javalib.annotation.RobotKeywords;

@RobotKeywords
public class HttpLibrary
{
    public static final String ROBOT_LIBRARY_SCOPE = "GLOBAL";

    @Autowired
    protected Logging logging;

    @RobotKeyword
    public int httpGetStatus(String strUrl)
    {
        logging.debug("Check url status, url = " + strUrl);
        // Any IOException, including a malformed URL or a refused connection, is logged as a
        // warning and becomes -1 instead of failing the keyword.
        try
        {
            URL url = new URL(strUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.connect();
            int status = urlConn.getResponseCode();
            urlConn.disconnect();
            return status;
        }
        catch (IOException e)
        {
            logging.warn(e.getMessage());
        }

        return -1;
    }
}

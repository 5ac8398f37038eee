/*
 * Posts a JSON-serialized note image request to the "/getimageurl" path under a configured base
 * URL, using HTTP Basic credentials, and parses the JSON reply into a response object. Each
 * attempt opens its own connection and releases it in the finally block. A failure at any step
 * triggers an immediate retry, up to a fixed limit, before a single generic exception is thrown.
 */
package org.synorel.ibt.delivery.server.model.cache;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt2.note.kaltura.vo.NoteImageResponse;
import org.synorel.ibt2.note.kaltura.vo.NoteImageServiceRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NoteImageRestClient is the rest client that is used for getting the note image url
 * 
 */
public class NoteImageRestClient
{
    private static final Logger logger = LoggerFactory.getLogger(NoteImageRestClient.class);

    private String restUrl;
    private String userId;
    private String passwd;

    public NoteImageRestClient(String restUrl, String userId, String passwd)
    {
        this.restUrl = restUrl;
        this.userId = userId;
        this.passwd = passwd;
    }

    public NoteImageResponse getImage(NoteImageServiceRequest request) throws Exception
    {
        // Counts retries after the first attempt. With the limit of 3, up to four requests are
        // sent in all, with no delay between them.
        int retryCount = 0;
        while(true)
        {
            OutputStream os = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            BufferedReader br = null;
            try
            {
                URL url = new URL(restUrl + "/getimageurl");

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Only the connect phase is bounded, at 30000 milliseconds.
                conn.setConnectTimeout(30000); // set timeout
                conn.setUseCaches(false);
                setUsernamePassword(conn, userId, passwd);

                Gson gson = new Gson();
                String requestBody = gson.toJson(request);
                os = conn.getOutputStream();
                // The body is encoded with the platform default charset.
                os.write(requestBody.getBytes());
                os.flush();

                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));

                return gson.fromJson(br, NoteImageResponse.class);
            }
            catch(Exception ex)
            {
                logger.error("NoteImageRestClient: Error in get note image: ", ex);
                logger.error("NoteImageRestClient: Error in get note image: " + ex.getMessage());
                // Attempts 1 through 3 fail over to another try. The fourth failure throws an
                // exception that carries no cause, so the details exist only in the log lines
                // above.
                if(retryCount < 3)
                {
                    retryCount++;
                    continue;
                }
                else
                {
                    throw new Exception("NoteImageRestClient: Error in get note image");
                }
            }
            finally
            {
                // Runs after every attempt, including a successful return and a continue. A close
                // error is only logged, so it never masks the result or the retry.
                try
                {
                    if(br != null)
                    {
                        br.close();
                    }
                    if(is != null)
                    {
                        is.close();
                    }
                    if(conn != null)
                    {
                        conn.disconnect();
                    }
                }
                catch(Exception ex)
                {
                    logger.info("NoteImageRestClient: error in closing", ex);
                }
            }
        }
    }

    private URLConnection setUsernamePassword(URLConnection urlConnection, String username, String password) throws IOException
    {
        // Builds the Basic scheme value from the base64 of "user:password". For example, "a:b"
        // becomes "Basic YTpi".
        String authString = username + ":" + password;
        String authStringEnc = new String(Base64.encodeBase64String(authString.getBytes()));
        urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
        return urlConnection;
    }
}

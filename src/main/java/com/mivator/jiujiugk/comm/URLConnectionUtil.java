/*
 * Wraps HttpURLConnection for blocking HTTP calls. get and post send a request, read the whole
 * body as text, and report the status and body to a RequestHandler. uploadDataAndFile sends a
 * multipart/form-data body made of text parts and one file part, and getInputStream hands back the
 * raw response stream. Callbacks run on the calling thread before the method returns. Thrown
 * failures are reported through OnError with ERRO_CONNECTION or UPLOAD_IMAGE_FILEERROR instead of
 * propagating. getUrlFormatString and uploadDataAndFile share one boundary string, and it must
 * stay the same in both.
 */
package com.mivator.jiujiugk.comm;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class URLConnectionUtil {

    /**
     * Code that get and post give to OnError when any exception is thrown, paired with the
     * exception's toString() text instead of a response body.
     */
    public static final int ERRO_CONNECTION=0x4fe;

    /**
     * Get请求，通过handler返回数据
     *
     * @param urlPath URL地址
     * @param handler 结果回调
     */

    public static void get(String urlPath, RequestHandler handler) {
        // Held outside the try so the finally block can disconnect it; if the URL is malformed it
        // stays null and nothing is disconnected.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            StringBuffer responseString = new StringBuffer();
            // getInputStream sends the request and throws IOException for error statuses of 400
            // and above, so such responses reach the catch block and are reported with
            // ERRO_CONNECTION rather than their own status.
            InputStreamReader isReader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(isReader);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so each line is re-ended with \n; a body
                // "a\r\nb" becomes "a\nb\n".
                responseString.append(str).append("\n");
            }
            bufferedReader.close();
            String str_response = responseString.toString();
            // Only 200 counts as success; another 2xx status such as 201 goes to OnError with its
            // status and body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                handler.OnSuccess(connection.getResponseCode(), str_response);
            } else {
                handler.OnError(connection.getResponseCode(), str_response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.OnError(ERRO_CONNECTION,e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void post(String urlPath, Map params,RequestHandler handler) {
        HttpURLConnection connection = null;
        try {
            // The body is the key=value string from getUrlFromatParams, turned into bytes in the
            // platform default charset.
            String data = getUrlFromatParams(params);
            InputStream is = new ByteArrayInputStream(data.getBytes());
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5 * 1000);
            // Must be set before getOutputStream, which opens the request body; the form bytes are
            // then copied through a 1024-byte buffer.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            // Reading the response completes the request; as in get, an error status makes
            // getInputStream throw into the catch block.
            InputStream responseStream = connection.getInputStream();
            String responseStr = getResponseString(responseStream);
            responseStream.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                handler.OnSuccess(connection.getResponseCode(), responseStr);
            } else {
                handler.OnError(connection.getResponseCode(), responseStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.OnError(ERRO_CONNECTION,e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, with neither side encoded. i counts the
     * separators written and stops below size-1, so no & follows the last entry. Example: {a=1,
     * b=2} gives "a=1&b=2" in the map's iteration order; an empty map gives an empty string.
     */
    public static String getUrlFromatParams(Map<String, String> map) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (Map.Entry<String, String> me : map.entrySet()) {
            buffer.append(me.getKey() + "=" + me.getValue());
            if (i < map.size() - 1) {
                buffer.append("&");
                i++;
            }
        }
        return buffer.toString();
    }

    /**
     * Reads is to its end, ending each line with \n, and leaves closing the stream to the caller.
     * If an IOException occurs mid-read, it is printed and the text read so far is returned.
     */
    public static String getResponseString(InputStream is) {
        StringBuffer responseStr = new StringBuffer();
        InputStreamReader isReader = new InputStreamReader(is);
        BufferedReader bReader = new BufferedReader(isReader);
        String strBuffer;
        try {
            while ((strBuffer = bReader.readLine()) != null) {
                responseStr.append(strBuffer).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseStr.toString();
    }

    /**
     * 获取服务端的文件流，失败时返回null
     *
     * @param urlPath
     * @return
     */
    public static InputStream getInputStream(String urlPath) {
        // Returns the live response stream only for status 200, and null for any other status or
        // any exception. The connection is not disconnected here, so the caller owns the returned
        // stream and must close it.
        InputStream inputStream = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5 * 1000);
            // getResponseCode sends the request and reads the status line, so the body stream is
            // taken only once the status is known.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public static final String UPLOAD_IMAGE_CODE = "code";
    public static final String UPLOAD_IMAGE_RESPONSE = "response";
    public static final int UPLOAD_IMAGE_MSG = 0x120;
    /**
     * Code that uploadDataAndFile gives to OnError, with a fixed failure text, when anything in it
     * throws.
     */
    public static final int UPLOAD_IMAGE_FILEERROR = 0x121;


    /**
     * Callbacks receive the HTTP status and the body text. OnSuccess is called only for status
     * 200; OnError gets either another status or one of this class's own error codes.
     */
    public interface RequestHandler {
        void OnError(int code, String response);

        void OnSuccess(int code, String response);
    }

    /**
     * The body is written in this order: one part per params entry from getUrlFormatString, the
     * file part headed with field name hytupian and the given fileName, the file bytes, CRLF, and
     * the closing --boundary-- line. The file is opened first, so a missing file fails before any
     * connection is made.
     */
    public static void uploadDataAndFile(String urlPath, Map<String, String> params, File file, String fileName, RequestHandler handler) {
        String end = "\r\n";
        String twoHyphens = "--";
        // Must equal BOUNDARY in getUrlFormatString, because the text parts and this file part are
        // split by the same boundary that is declared in Content-Type.
        String boundary = "***********";
        FileInputStream is = null;
        try {
            // 建立URL链接
            is = new FileInputStream(file);
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows up to three minutes for reads, which covers waiting for the response after
            // the upload, and ten seconds to connect.
            conn.setReadTimeout(3 * 60 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 设定请求的方法为"POST"，默认是GET
            conn.setRequestMethod("POST");
            // 设置一些通用的请求属性
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // 设置文件的头字段
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // 将请求写入流中，先写入参数
            OutputStream outStream = new BufferedOutputStream(conn.getOutputStream());
            outStream.write(getUrlFormatString(params).getBytes());

            // 头部文件
            StringBuffer sb = new StringBuffer("");
            sb.append(twoHyphens).append(boundary).append(end);

            // 文件字段的描述
            sb.append("Content-Disposition:form-data; name=" + "\"" + "hytupian"
                    + "\"" + "; filename=" + "\"" + fileName + "\"" + end);

            // The blank line ends the part headers; the file bytes follow right after it.
            sb.append(end);
            outStream.write(sb.toString().getBytes());

            // 然后写入文件
            byte[] buffer = new byte[2048];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // CRLF ends the file content before the closing boundary line.
            outStream.write(end.getBytes());
            // 关闭流
            is.close();

            // 写入结束分隔线
            outStream.write((twoHyphens + boundary + twoHyphens + end).getBytes());
            // Flushing pushes the buffered bytes out before getInputStream waits for the response.
            outStream.flush();
            //获取返回
            InputStream responseStream = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(responseStream,"utf-8");
            // Only the first response line is read; an empty body gives null as result.
            String result = new BufferedReader(reader).readLine();
            outStream.close();
            responseStream.close();
            int res = conn.getResponseCode();
            if(res==HttpURLConnection.HTTP_OK){
                handler.OnSuccess(res,result);
            }else{
                handler.OnError(res,result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.OnError(UPLOAD_IMAGE_FILEERROR,"图片上传失败");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one multipart part per entry: a --boundary line, a Content-Disposition header naming
     * the key, plain-text UTF-8 headers, a blank line, then the value and CRLF. No closing
     * boundary is added, so the caller must append the remaining parts and the terminator. An
     * empty map yields an empty string.
     */
    public static String getUrlFormatString(Map<String, String> params) {
        String LINEND = "\r\n";
        String PREFIX = "--";
        String BOUNDARY = "***********";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINEND);
            sb.append("Content-Disposition:form-data; name=\""
                    + entry.getKey() + "\"" + LINEND);
            sb.append("Content-Type:text/plain; charset=utf-8" + LINEND);
            sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
            sb.append(LINEND);
            sb.append(entry.getValue());
            sb.append(LINEND);
        }
        return sb.toString();
    }
}

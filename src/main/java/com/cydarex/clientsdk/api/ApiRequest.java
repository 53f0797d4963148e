/*
 * Sends a JSON body by HTTP POST and turns every outcome into a Result, so callers never see an
 * exception. postJson serialises the parameters, writes them, reads the whole reply through
 * readStream and parses it with the given type token into Result<T>. Failures are folded into the
 * Result itself: code -1 for a non-200 status or any I/O error, and -2 when a 200 body cannot be
 * parsed, with code and message logged through SdkLog.
 */
package com.cydarex.clientsdk.api;

import com.cydarex.clientsdk.bean.Result;
import com.cydarex.clientsdk.util.SdkLog;
import com.cydarex.json.GenericType;
import com.cydarex.json.JsonParams;
import com.cydarex.json.JsonParser;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ApiRequest {

    // reads the whole stream as a single token
    private static String readStream(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so next() yields everything up to
        // the end of the stream as one token; an empty stream has no token and gives "". Scanner
        // built this way decodes with the platform default charset.
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    protected static <T> Result<T> postJson(String url, JsonParams paramPostings, GenericType<Result<T>> tr) {
        Result<T> rsp;

        try {

            // Content-Length must count bytes, not chars: a parameter holding "é" is one char but
            // two UTF-8 bytes.
            byte[] data = paramPostings.toJson().getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // 7000 ms limits only the connect phase, not reading the reply.
            connection.setConnectTimeout(7000);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as failure and the
            // error body becomes the message.
            if (responseCode != 200) {
                InputStream errorStream = new BufferedInputStream(connection.getErrorStream());

                rsp=new Result<T>();
                rsp.setCode(-1);
                rsp.setMsg(readStream(errorStream));
                SdkLog.logf("response failed,code=%d,msg=%s",rsp.getCode(),rsp.getMsg());

            } else {
                InputStream responseStream = new BufferedInputStream(connection.getInputStream());
                String value = readStream(responseStream);

                try{
                    // A parse failure gets its own code, -2, so a reachable server with an
                    // unreadable body can be told apart from a transport failure.
                    rsp = JsonParser.parse(value,tr);
                }
                catch(Exception e)
                {
                    SdkLog.logException(e);

                    rsp=new Result<T>();
                    rsp.setCode(-2);
                    rsp.setMsg(e.getLocalizedMessage());
                    SdkLog.logf("response failed,code=%d,msg=%s",rsp.getCode(),rsp.getMsg());
                }
            }

        } catch (Exception e){
            // Covers URL, connect, write and read errors, including any thrown while reading the
            // error body; all are reported as -1.
            SdkLog.logException(e);

            rsp=new Result<T>();
            rsp.setCode(-1);
            rsp.setMsg(e.getLocalizedMessage());
            SdkLog.logf("response failed,code=%d,msg=%s",rsp.getCode(),rsp.getMsg());
        }

        return rsp;
    }
}

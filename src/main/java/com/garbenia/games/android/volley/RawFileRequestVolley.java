package com.garbenia.games.android.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * GET of a raw file. The reply's bytes and the server's date for them (Last-Modified) go to the
 * handler on the network thread; the handler itself is then delivered to the listener.
 */
public class RawFileRequestVolley extends Request<RawFileHandler> {

    private final RawFileHandler handler;
    private final Response.Listener<RawFileHandler> listener;

    public RawFileRequestVolley(String url, RawFileHandler handler, Response.Listener<RawFileHandler> listener,
                                Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.handler = handler;
        this.listener = listener;
        // The handler keeps the file; a second copy in Volley's cache is not needed.
        setShouldCache(false);
    }

    @Override
    protected Response<RawFileHandler> parseNetworkResponse(NetworkResponse response) {
        // A 304 without a cache entry comes with no data: the local file stays as it is.
        if (response.data != null) {
            if (!handler.createFile(parseDate(response.headers.get("Last-Modified")), response.data)) {
                return Response.error(new VolleyError("Could not store the downloaded file"));
            }
        }
        return Response.success(handler, null);
    }

    @Override
    protected void deliverResponse(RawFileHandler response) {
        listener.onResponse(response);
    }

    /**
     * An HTTP date such as "Tue, 15 Nov 1994 08:12:31 GMT" in epoch milliseconds; null when absent
     * or not a date.
     */
    static Long parseDate(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            return ZonedDateTime.parse(httpDate, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}

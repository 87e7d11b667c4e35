/*
 * Builds a multipart/form-data HTTP body for Volley and hands back the raw NetworkResponse.
 * getBody writes one part per entry of getParams(), then one part per DataPart from getByteData(),
 * each opened by a boundary line, and ends with the closing boundary. getBodyContentType announces
 * that same boundary in the header. parseNetworkResponse passes the response on as it is, and
 * deliverResponse hands it to the listener given to the constructor.
 */
package com.dorrilor.networks;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data request: the text parts come from getParams(), the files from
 * getByteData(), both overridden by the caller.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Set once when the request object is built, so the header from getBodyContentType and every
     * delimiter written by getBody use the same value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, two header lines, a blank line, the
                    // value as UTF-8 bytes, then CRLF; for key "name" and value "Bob" that is
                    // --boundary, Content-Disposition with name="name", the text/plain header, an
                    // empty line and Bob.
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd);
                    // String.valueOf turns a null value into the text "null" instead of throwing.
                    dos.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                    dos.writeBytes(lineEnd);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + lineEnd);
                    // A null or blank type leaves out the part's Content-Type header, so only the
                    // Content-Disposition line comes before the content.
                    if (part.getType() != null && !part.getType().trim().isEmpty()) {
                        dos.writeBytes("Content-Type: " + part.getType() + lineEnd);
                    }
                    dos.writeBytes(lineEnd);
                    dos.write(part.getContent());
                    dos.writeBytes(lineEnd);
                }
            }
            // The closing delimiter has "--" both before and after the boundary; it is written
            // even when both maps are null or empty, giving a body of just this line.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when writing throws IOException; null is then returned in place of a body.
        return null;
    }

    /**
     * The files to send, keyed by form field name. Overridden by the caller.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null, as here, makes getBody write no file parts.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Wraps the response unchanged, with a cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the form field name comes from the map key in getByteData, while the
     * constructor's name is written as the filename and mimeType as the optional Content-Type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data, String mimeType) {
            fileName = name;
            content = data;
            type = mimeType;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            return type;
        }
    }
}

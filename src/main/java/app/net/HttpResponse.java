/*
 * Holds the outcome of one HTTP exchange: either the body text read eagerly from a connection, or
 * an exception from a failed request; getJson parses the body lazily.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

	private String body = null;
	private JSONObject json = null;
    private Exception exception = null;

	HttpResponse(Exception exception) {
        this.exception = exception;
	}

    public HttpResponse(){}

	/**
	 * Reads the whole body at once because callers disconnect right after constructing this; a
	 * null connection yields an empty body and no exception.
	 */
	HttpResponse(HttpURLConnection urlConnection) {

        InputStream in = null;

		try {
            if (urlConnection != null) {

                ByteArrayOutputStream bo = new ByteArrayOutputStream();

                // Any status outside 2xx reads the error stream, so the body holds the error
                // text.
                if (urlConnection.getResponseCode() / 100 == 2) {
                    in = urlConnection.getInputStream();
                    if (in != null) {
                        IoUtils.copy(in, bo);
                    }
                } else {
                    in = urlConnection.getErrorStream();
                    if (in != null) {
                        IoUtils.copy(in, bo);
                    }
                }

                // The bytes are decoded as UTF-8 whatever the response declares.
                this.body = bo.toString("UTF-8");

                IoUtils.closeOutputStream(bo);
            } else {
                this.body = "";
            }
		} catch (IOException e) {
			this.body = "";
			this.exception = e;
			e.printStackTrace();
		}
	}

	public String getBody() {
		return this.body;
	}


    // may return null
	public JSONObject getJson() throws JSONException {

        JSONObject jsonObject = null;
		// A successful parse is cached. A failed parse throws JSONException and is tried again on
		// the next call, and a null body from the exception or no-argument constructor returns
		// null.
		if(json == null) {
            if (body != null) {

                String jsonString = body.trim();
                jsonObject = new JSONObject(jsonString);
                json = jsonObject;
            }
		}
		
		return json;
	}

    public Exception getException(){
        return  this.exception;
    }
}

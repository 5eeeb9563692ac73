/*
 * Subclass of the library's HttpRequest, so that the get, post and put factories hand back this
 * type. The superclass's own static factories return the library type instead.
 */
package uk.co.cyterex.premierleague.network;

/**
 * The app's HTTP request: com.github.kevinsawicki's HttpRequest, with factories that return this
 * type.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) {
        super(url, method);
    }

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, METHOD_GET);
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, METHOD_POST);
    }

    public static HttpRequest put(CharSequence url) {
        return new HttpRequest(url, METHOD_PUT);
    }
}

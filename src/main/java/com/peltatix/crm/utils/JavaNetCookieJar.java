/*
 * Bridges OkHttp's cookie handling to a java.net.CookieHandler, which is its only state. Cookies
 * from a response go to the handler's put as Set-Cookie header strings. For a request, the Cookie
 * and Cookie2 lines the handler's get returns are parsed back into OkHttp cookies. Handler IO
 * errors are printed, and on load they yield no cookies.
 */
package com.peltatix.crm.utils;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp keep its cookies in a java.net.CookieHandler (such as a CookieManager), so every
 * client built over the same handler sends the same session.
 */
public class JavaNetCookieJar implements CookieJar {

    private final CookieHandler cookieHandler;

    public JavaNetCookieJar(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> headers = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Cookie.toString gives the Set-Cookie form, name=value with its attributes, so the
            // handler can read expiry, path and domain as from a real response.
            headers.add(cookie.toString());
        }
        try {
            cookieHandler.put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            // An empty request-header map is passed, so the handler answers only from what it
            // stored for this URI.
            headers = cookieHandler.get(url.uri(), new HashMap<String, List<String>>());
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(entry.getKey()) && !"Cookie2".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                // A Cookie header is "name=value; name2=value2".
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    // A pair without '=' is a name with an empty value. Names starting with $ are
                    // attributes such as $Path, not cookies.
                    String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                    if (name.isEmpty() || name.startsWith("$")) {
                        continue;
                    }
                    String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
                    // Requiring length over 1 keeps a lone quote from being stripped; "\"abc\""
                    // becomes abc.
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    // The header carries no attributes, so each cookie gets only its name, value
                    // and the request host.
                    cookies.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
                }
            }
        }
        return cookies;
    }
}

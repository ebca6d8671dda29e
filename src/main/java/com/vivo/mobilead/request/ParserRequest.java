/*
 * Buffers a 200 answer's whole body in memory, decodes it as UTF-8 and gives the text to the
 * parser passed in, whose result or RequestException becomes the request's own. The params map is
 * stored and returned as given, with no copy.
 */
package com.vivo.mobilead.request;

import com.vivo.mobilead.parser.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A request whose answer is text, turned into a result by its parser.
 */
public class ParserRequest<T> extends BaseRequest<T> {
    private final Map<String, String> params;
    private final ResponseParser<T> parser;

    public ParserRequest(int method, String url, Map<String, String> params, ResponseListener listener,
                         ResponseParser<T> parser) {
        super(method, url, listener);
        this.params = params;
        this.parser = parser;
    }

    @Override
    public T parseNetworkResponse(NetworkResponse networkResponse) throws RequestException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // copyStream closes only the buffer and leaves the answer's stream open; a read
            // failure partway becomes 102.
            RequestUtils.copyStream(networkResponse.inputStream, body);
            // A RequestException from the parser is not an IOException, so it passes through this
            // catch unchanged.
            return parser.parse(body.toString("UTF-8"));
        } catch (IOException e) {
            throw new RequestException(102);
        }
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}

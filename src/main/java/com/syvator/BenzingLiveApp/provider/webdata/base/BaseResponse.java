/*
 * A response whose data is just the result code kept by Response; parse reads nothing from the
 * stream, so any body the server sends is ignored.
 */
package com.syvator.BenzingLiveApp.provider.webdata.base;

import com.syvator.BenzingLiveApp.csslib.Response;
import com.syvator.BenzingLiveApp.csslib.ResponseHeader;

import java.io.InputStream;

public class BaseResponse extends Response<Integer> {

    public BaseResponse(int statusCode, String data, ResponseHeader header) {
        super(statusCode, data, header);
    }

    public BaseResponse(ResponseHeader header) {
        super(header);
    }

    @Override
    public Integer getResponseData() {
        return getResultCode();
    }

    @Override
    public void parse(InputStream dataStream) {}
}

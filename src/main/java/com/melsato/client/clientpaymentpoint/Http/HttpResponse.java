package com.melsato.client.clientpaymentpoint.Http;

/**
 * HTTP result class
 */
public class HttpResponse {
    public int code;
    public String body;
}

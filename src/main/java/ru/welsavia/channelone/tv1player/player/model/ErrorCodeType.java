/*
 * Pairs each error category with a fixed integer code, readable through the public errorCode field
 * or getErrorCode; mainContentError reports receive one.
 */
package ru.welsavia.channelone.tv1player.player.model;

public enum ErrorCodeType {
    LS(6000),
    API0NW(1000),
    API0DE(1100),
    API1UN(1200),
    API1NW(2000),
    API1DE(2100),
    API1EM(2200),
    API2RE(3000),
    API2PE(3100),
    UN(0),
    PTB(-2);

    public final int errorCode;

    ErrorCodeType(int _rawValue) {
        errorCode = _rawValue;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}

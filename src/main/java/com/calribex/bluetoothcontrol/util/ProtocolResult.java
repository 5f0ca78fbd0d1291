/*
 * Holds the outcome of building or parsing a protocol frame: a success flag, an error message and
 * a data string. CommandCodec puts the full frame in data from buildCommand, and command plus
 * payload from parseResponse.
 */
package com.calribex.bluetoothcontrol.util;

public class ProtocolResult {
    private boolean success;
    private String errorMessage;
    private String data;

    public ProtocolResult() {

    }

    public ProtocolResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

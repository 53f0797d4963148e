/*
 * Holds a response's status code and body string; both are set only by the constructor and never
 * changed afterwards.
 */
package com.cydarex.qkliveInteract.net;

public class ApiResponse {
    private int responseCode;
    private String result;

    public boolean canEqual(Object other) {
        return other instanceof ApiResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApiResponse)) return false;
        ApiResponse other = (ApiResponse) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass narrows it.
        if (!other.canEqual(this)) return false;
        if (this.getResponseCode() != other.getResponseCode()) return false;
        Object thisResult = this.getResult();
        Object otherResult = other.getResult();
        // Two null results count as equal; otherwise String equality decides.
        if (thisResult == null ? otherResult != null : !thisResult.equals(otherResult)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For example, code 200 with a null result gives (1*59+200)*59+0 = 15281.
        int PRIME = 59;
        int hash = 1;
        hash = hash * PRIME + this.getResponseCode();
        Object thisResult = this.getResult();
        hash = hash * PRIME + (thisResult == null ? 0 : thisResult.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "Response(responseCode=" + this.getResponseCode() + ", result=" + this.getResult() + ")";
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getResult() {
        return this.result;
    }

    public ApiResponse(int responseCode, String result) {
        this.responseCode = responseCode;
        this.result = result;
    }
}

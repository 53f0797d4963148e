package com.cydarex.qkliveInteract.net;

/**
 * The fields are set only in the constructor and have no setters, so an instance never changes.
 */
public class ApiResponse {
    private int responseCode;
    private String result;

    /**
     * A subclass can override this to refuse equality with the base class, which keeps equals
     * symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof ApiResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApiResponse)) return false;
        ApiResponse other = (ApiResponse) o;
        // Both sides must agree via canEqual, so a subclass that narrows equality is respected in
        // either direction.
        if (!other.canEqual((Object) this)) return false;
        if (this.getResponseCode() != other.getResponseCode()) return false;
        Object this$result = this.getResult();
        Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash combines the code and the result with a multiplier of 59. A null result adds 0,
        // which matches equals treating two nulls as equal.
        int PRIME = 59;
        int result1 = 1;
        result1 = result1 * PRIME + this.getResponseCode();
        Object $result = this.getResult();
        result1 = result1 * PRIME + ($result == null ? 0 : $result.hashCode());
        return result1;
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

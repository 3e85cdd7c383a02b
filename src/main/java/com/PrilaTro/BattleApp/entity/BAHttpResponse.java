/*
 * Carries a server reply's message, share id and public flag, and formats them as three labelled
 * lines for display or logging.
 */
package com.PrilaTro.BattleApp.entity;

import com.google.gson.annotations.SerializedName;

public class BAHttpResponse {
    private String message;
    private String shareId;
    /**
     * The JSON key is "public", which Java cannot use as a field name, so Gson maps that key onto
     * this field.
     */
    @SerializedName("public")
    private boolean isPublic;

    public String getMessage() {
        return message;
    }

    public String getShareId() {
        return shareId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Builds "message: …", "shareId: …" and "isPublic:…" on separate lines; null fields print as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("message: ")
                .append(message)
                .append("\n")
                .append("shareId: ")
                .append(shareId)
                .append("\n")
                .append("isPublic:")
                .append(isPublic);

        return sb.toString();
    }
}

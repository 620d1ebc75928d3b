/*
 * Gson model of a reply whose response object carries a status string and a msg text. Nothing here
 * interprets the status value.
 */
package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

public class RemoveBlockMembersResponse {

    @SerializedName("response")
    public Response response;

    public Response getResponse() {
        return response;
    }

    public class Response {
        @SerializedName("status")
        public String status;

        @SerializedName("msg")
        public String msg;

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

    }
}

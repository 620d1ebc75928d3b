package in.mivinor.messages.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the create-group and add-members calls. Its fields sit under the "response" key.
 */
public class CreateGroupResponse {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CreateGroupResponse{response=" + response + "}";
    }

    public class Response {
        @SerializedName("status")
        private String status;

        @SerializedName("msg")
        private String msg;

        @SerializedName("firestore_group_id")
        private String groupIdFirestore;

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public String getGroupIdFirestore() {
            return groupIdFirestore;
        }

        @Override
        public String toString() {
            return "status=" + status + ", msg=" + msg + ", firestore_group_id=" + groupIdFirestore;
        }
    }
}

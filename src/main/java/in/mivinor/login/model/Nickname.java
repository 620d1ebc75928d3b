/*
 * Maps the nickname-availability reply. Gson fills the status, the message and the response_data
 * list by their serialized names, and the getters only read them back because the class has no
 * setters.
 */
package in.mivinor.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Nickname {

        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("msg")
        private String msg;
        /**
         * Stays null when the reply has no response_data key.
         */
        @Expose
        @SerializedName("response_data")
        private List<String> responseData = null;

        public String getStatus() {
                return status;
        }

        public String getMsg() {
                return msg;
        }

        public List<String> getResponseData() {
                return responseData;
        }

        @Override
        public String toString() {
                return "Nickname{" +
                        "status='" + status + '\'' +
                        ", msg='" + msg + '\'' +
                        ", responseData=" + responseData +
                        '}';
        }
}
